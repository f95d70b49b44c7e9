/*
 * Helpers for automated UI testing that do nothing to widgets unless the application is in test
 * mode. setTestable names each Component held in an object's own declared fields as
 * "ClassName.fieldName". findNamedWidgets then walks a container tree and collects components by
 * name into a map, so automation can look up those widgets. saveRestoreTest clicks save, new and
 * open actions one after another from a background worker.
 */
package com.api.applications.boxer.ui.test;

import com.api.applications.boxer.ui.actions.NewProtocolFileAction;
import com.api.applications.boxer.ui.actions.OpenProtocolFileAction;
import com.api.applications.boxer.ui.actions.SaveProtocolFileAction;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Helpers for automated UI testing
 */
public class IncellTestUtils {

    /**
     * Find objects that are fields and name them for testing automation
     */
    public static void setTestable(Object targetThis) {
        // Outside test mode no names are assigned.
        if (!BaseApplication.isTestMode()) return;

        // Only fields declared by the runtime class are visited, not inherited ones; for example,
        // a field m_RunButton in IncellTestDialog would be named "IncellTestDialog.m_RunButton".
        Class cls = targetThis.getClass();

        for (Field f : cls.getDeclaredFields()) {
            // Making the field accessible lets private fields be read as well.
            f.setAccessible(true);
            try {
                // Null fields and non-component values fail the instanceof test and are left
                // alone.
                Object o = f.get(targetThis);
                if (o instanceof Component) {
                    ((Component) o).setName(cls.getSimpleName() + "." + f.getName());
                }
            }
            catch (Exception e) {
                // A field that cannot be read is logged and the loop moves on to the next field.
                Debug.debug("error");
            }
        }

    }

    /**
     * Fills the caller's map in place, depth first; when two components share a name, the one
     * found later overwrites the earlier entry.
     */
    public static void findNamedWidgets(Container parent, Map<String, Component> widgetMap) {
        if (!BaseApplication.isTestMode()) return;

        for (Component comp : parent.getComponents()) {
            if (comp.getName() != null) {
                widgetMap.put(comp.getName(), comp);
            }
            if (comp instanceof Container) {
                findNamedWidgets((Container) comp, widgetMap);
            }
        }
    }

    /**
     * Save -> new -> open
     */
    public static void saveRestoreTest() {

        // These buttons are never shown; they exist only so doClick can fire each action as a user
        // click would.
        final JButton saveButton = new JButton(new SaveProtocolFileAction(BoxerAppWindow.getSharedInstance()));
        final JButton newButton = new JButton(new NewProtocolFileAction(BoxerAppWindow.getSharedInstance()));
        final JButton loadButton = new JButton(new OpenProtocolFileAction(BoxerAppWindow.getSharedInstance()));

        // run in a background thread to allow interactions with the GUI
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {

                // doInBackground runs off the event thread, so it can block on invokeAndWait
                // without freezing the GUI.
                Thread.currentThread().setName("SaveRestoreThread");

                // invokeAndWait returns only after each click's handler has returned, so save
                // finishes before new starts and new before open.
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        saveButton.doClick();
                    }
                });

                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        newButton.doClick();
                    }
                });

                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        loadButton.doClick();
                    }
                });

                return null;
            }
        }.execute();

    }

}
