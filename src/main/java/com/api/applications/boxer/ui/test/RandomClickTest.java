/*
 * Exercises the Swing UI by clicking randomly chosen buttons. exec repeats m_NClicks times. Each
 * time it collects enabled, showing buttons from the first showing application-modal dialog, or
 * failing that from every window but the test dialog, then clicks one on the event thread. Before
 * each click a one-shot 500 ms ModalChecker timer is armed. If the click opens a modal dialog, the
 * timer fires inside that dialog's event loop, clicks one of its buttons and arms itself again.
 * _getWidgets builds the button lists by walking component trees.
 */
package com.api.applications.boxer.ui.test;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

class RandomClickTest implements IIncellTest {
    /**
     * Click count, reset to 1 by setArgs and replaced by the repeat property when present.
     */
    int m_NClicks = 1;
    int m_Count = 0;
    /**
     * Keys accumulate across setArgs calls, so an earlier repeat value persists unless a later
     * call overwrites it.
     */
    Properties m_Properties = new Properties();

    public RandomClickTest() {
        m_NClicks = 1;
    }

    /**
     * A repeat of 0 or less makes exec's loop run zero times.
     */
    public void setArgs(String sArgs) {
        try {
            m_Properties.load(new StringReader(sArgs));
        } catch (IOException e) {
            e.printStackTrace();
        }
        m_Count = 0;
        m_NClicks = 1;
        if(m_Properties.containsKey("repeat")) {
            m_NClicks = Integer.parseInt(m_Properties.getProperty("repeat"));
        }
    }

    public String toString() {
        return "Random Click";
    }

    public String getDescription() {
        return "<html><H2>Random Click</H2>"
            + "Tests the GUI by simulating random user clicks on components. Works building a list of components active on the GUI, randoming selecting one and simulting a click on it."
            + "<br><br><b>Properties:</b><br><TABLE>"
            + "<TR><TD><b>Parameter</b></TD><TD><b>Type</b></TD><TD><b>Description</B></TD><TD><b>Default</b><TD></TR>"
                + "<TR><TD>repeat</TD><TD>%d</TD><TD>" + "Number of times to repeat the click" + "</TD><TD>" + "1" + "</TD></TR>"
                + "</TABLE>";
    }

    /**
     * Runs on the caller's thread and hands each click to the event thread with invokeAndWait.
     * Called on the event dispatch thread, invokeAndWait throws an Error, which the Throwable
     * catch prints.
     */
    public void exec() {
        BoxerAppWindow.getSharedInstance();
        for (int ii = 1; ii <= m_NClicks; ii++) {
            Debug.info(String.format("TEST: RandomClick: call %d of %d", ii, m_NClicks));
            // now get a list of buttons
            boolean bFound = false;
            List<AbstractButton> buttons = new ArrayList<AbstractButton>();
            // Only the first showing application-modal dialog is searched, since its modality
            // blocks input to every other window.
            for(Window window : Window.getWindows()) {
                if ((window instanceof Dialog) &&
                        ((Dialog)window).getModalityType() == Dialog.ModalityType.APPLICATION_MODAL &&
                        ((Dialog)window).isShowing()) {
                    buttons.addAll(_getWidgets(window,AbstractButton.class));
                    bFound = true;
                    break;
                }
            }
            if(!bFound) {
                // Without such a dialog, every window contributes except a dialog titled Incell
                // Tests, which keeps the test's own dialog out of the pool.
                for(Window window : Window.getWindows()) {
                    if (!(window instanceof Dialog) || !(((Dialog)window).getTitle().equals("Incell Tests"))){
                                buttons.addAll(_getWidgets(window, AbstractButton.class));
                    }
                }
            }
            Debug.info(String.format("TEST: found %d visible buttons", buttons.size()));
            // If no enabled, showing button is found, the list is empty and this click is
            // skipped.
            if (buttons.isEmpty()) continue;
            final AbstractButton bb = buttons.get((int)(Math.random()*buttons.size()));
            String sText = bb.getText();
            // The tooltip is the fallback label; a button with neither text nor tooltip is not
            // clicked.
            if(sText == null || sText.isEmpty()) sText = bb.getToolTipText();
            if(sText != null) {
                try {
                    // The button and label travel through RunnableWithArgs and are read back
                    // inside run on the event thread.
                    SwingUtilities.invokeAndWait(new RunnableWithArgs(bb, sText) {
                        @Override
                        public void run() {
                            AbstractButton bb = (AbstractButton) getArgs()[0];
                            String sText = (String) getArgs()[1];
                            // Buttons labeled Microscope Mode, or with text containing Continuous
                            // Acquisition, Print or Exit, are left unclicked.
                            if (sText.equals("Microscope Mode")) return;
                            if (sText.contains("Continuous Acquisition")) return;
                            if (sText.contains("Print")) return;
                            if (sText.contains("Exit")) return;
                            Debug.info(String.format("TEST: clicking %s", sText));
                            // check to see if click causes modal dialog.
                            Timer modalChecker = new Timer(500,new ModalChecker());
                            modalChecker.setRepeats(false);
                            modalChecker.start();
                            bb.doClick();
                            modalChecker.stop();
                            Debug.info(String.format("TEST: finished clicking %s", sText));
                        }
                    });
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the event thread when the timer fires. It clicks a random enabled, showing button in
     * the first showing application-modal dialog and arms a new checker in case that click opens
     * another dialog. Unlike exec, it excludes no labels.
     */
    private class ModalChecker implements ActionListener {
        public ModalChecker() {
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            List<AbstractButton> buttons = new ArrayList<AbstractButton>();
            for(Window window : Window.getWindows()) {
                if ((window instanceof Dialog) &&
                        ((Dialog)window).getModalityType() == Dialog.ModalityType.APPLICATION_MODAL &&
                        ((Dialog)window).isShowing()) {
                    buttons.addAll(_getWidgets(window,AbstractButton.class));
                    // a modal dialog without buttons cannot be clicked away, so close it
                    if(buttons.size() == 0) {
                        ((Dialog) window).dispose();
                    }
                    break;
                }
            }
            if(buttons.size() > 0) {
                Debug.info(String.format("TEST: found %d visible buttons on modal dialog", buttons.size()));
                final AbstractButton bb = buttons.get((int)(Math.random()*buttons.size()));
                String sText = bb.getText();
                if(sText == null || sText.isEmpty()) sText = bb.getToolTipText();
                Debug.info(String.format("TEST: modal dialog clicking %s", sText));
                // check to see if click causes modal dialog.
                Timer modalChecker = new Timer(500,new ModalChecker());
                modalChecker.setRepeats(false);
                modalChecker.start();
                bb.doClick();
                Debug.info(String.format("TEST: finished modal dialog clicking %s", sText));
            } else {
                Debug.info("No buttons on modal dialog");
            }
        }
    }

    /**
     * Depth-first walk. A showing, enabled component of clazz is added and its children are not
     * searched; any other container is descended into. AbstractButton is itself a Container, so a
     * hidden or disabled button's children are still searched.
     */
    private <T> List<T> _getWidgets(java.awt.Container cont, Class<?> clazz){
        List<T> list = new ArrayList<T>();
        Component[] comps = cont.getComponents();
        for (Component cc : comps){
            if (clazz.isAssignableFrom(cc.getClass()) && cc.isShowing() && cc.isEnabled()){
                list.add((T)cc);
            }
            else if (cc instanceof java.awt.Container){
                list.addAll(_getWidgets((java.awt.Container) cc,clazz));
            }
        }
        return list;
    }
}
