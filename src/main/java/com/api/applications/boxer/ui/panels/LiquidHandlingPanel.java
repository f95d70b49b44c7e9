/*
 * Builds the Swing panel that shows and drives the wash and reagent bottles of the scanner's
 * liquid handling equipment. Construction reads bottle volumes in microliters from the shared
 * equipment object and shows them in millilitres, in spinners, disabled text fields and vertical
 * percent bars. It then wires the buttons and, last of all, registers the panel as a scanner
 * listener. Set and Refill send a new volume straight from the button handler, while Pump, Prime
 * and Sanitize run their command sequences in a SwingWorker, bracketed by setScannerBusy, a
 * waiting dialog and setScannerAvailable. No handler writes the displays itself; they change only
 * when a liquid-handling value-changed event reaches ScannerStatusChanged, which recomputes the
 * spinner, field and bar for the bottle named in the event.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.dialogs.WaitingDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.framework.util.Debug;
import com.api.icsconnector.events.ICScannerEvent;
import com.api.icsconnector.events.ICScannerListener;
import com.api.icsconnector.hardware.ICLiquidHandlingEquipment;
import com.api.icsconnector.hardware.ICScanner;
import com.api.iwl.util.GuiUtil;
import com.api.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * This class creates the panels you interact with for controlling the ICLiquidHandlingEquipment
 */
public class LiquidHandlingPanel extends JPanel implements ICScannerListener
{
//Constants

    public final static int WASH_BOTTLE_MAX_VOLUME = 10000;
    /**
     * Upper bound, in millilitres, of the reagent initial-volume spinner; the wash spinner uses
     * the matching wash constant.
     */
    public final static int REAGENT_BOTTLE_MAX_VOLUME = 10000;
    /**
     * Scale of both progress bars, so a bar value is a whole percentage of the bottle's initial
     * volume. It also serves as the bars' pixel height in the size set during layout.
     */
    public final static int MAX_PROGRESS_BAR_VALUE = 100;

//Attributes

    private BoxerAppWindow m_MainFrame = null;
    /**
     * Holds the wash bottle's initial volume in whole millilitres. Set multiplies this value by
     * 1000 before sending it, and ScannerStatusChanged overwrites it whenever a wash value-changed
     * event arrives.
     */
    private BoxerNumberSpinner m_WashInitialVolumeSpinner = null;
    /**
     * Extra volume in millilitres for Sanitize, from 0 to 16. It starts at 0 and is not refreshed
     * from the equipment.
     */
    private BoxerNumberSpinner m_SanitizeVolumeSpinner = null;
    private BoxerNumberSpinner m_CompoundBottleInitialVolumeSpinner = null;
    /**
     * Display-only field for the wash bottle's current volume in millilitres. It is created
     * disabled and is written only by ScannerStatusChanged.
     */
    private JTextField m_WashCurrentVolumeTextField = null;
    private JTextField m_CompoundBottleCurrentVolumeTextField = null;
    // Wash bottle buttons
    private ActionButton m_WashSetButton = null;
    /**
     * Refill sends the configured standard wash volume rather than the spinner value, so it works
     * even if the spinner was never touched.
     */
    private ActionButton m_WashRefillButton = null;
    private ActionButton m_WashPumpButton = null;
    private ActionButton m_WashPrimeButton = null;
    private ActionButton m_WashSanitizeButton = null;
    // Reagent bottle buttons
    private ActionButton m_CompoundBottleSetButton = null;
    private ActionButton m_CompoundBottleRefillButton = null;
    private ActionButton m_CompoundBottlePumpButton = null;
    private ActionButton m_CompoundBottlePrimeButton = null;

    /**
     * Vertical bars showing current volume as a percentage of initial volume, each with range 0 to
     * MAX_PROGRESS_BAR_VALUE.
     */
    private JProgressBar m_WashProgressBar = null;
    private JProgressBar m_CompoundBottleProgressBar = null;
    /**
     * Taken once from the shared scanner during _init. Both _init and ScannerStatusChanged read
     * volumes from this object, which is why events can refresh the display without any query of
     * their own.
     */
    private ICLiquidHandlingEquipment m_LiquidHandlingEquipment = null;

    /**
     * Shared by the sanitize spinner and the Sanitize button, so editing this string changes both
     * tooltips.
     */
    private String m_SanitizeToolTip = "<HTML>Flush tubes and needle with fluid from the wash bottle.<BR>"
            + "Position the LH needle in the cleaning chamber.<BR>"
            + "Flush with 15ml of isopropanol to remove air bubbles and optimize pump performance.";

//Constructor

    public LiquidHandlingPanel(BoxerAppWindow a_MainFrame)
    {
        // Stored before _init runs, because every button handler reaches the scan manager, the
        // status line and the waiting dialogs through this frame.
        m_MainFrame = a_MainFrame;
        // All widgets, handlers, layout and the listener registration are created here, so the
        // panel is fully populated when the constructor returns.
        _init();
    }

//Methods

    private void _init()
    {
        // Locals are reused: the volume variables and l_Panel, l_BottleProgressPanel and
        // l_BottleInfoPanel are each reassigned for the second bottle or section, so each value is
        // consumed before the next assignment.
        int l_InitialVolume = 0;
        int l_CurrentVolume = 0;
        JPanel l_MainPanel = null;
        JPanel l_WashPanel = null;
        JPanel l_ReagentPanel = null;
        JPanel l_Panel = null;
        JPanel l_SanitizePanel = null;
        int l_Row = 0;
        JPanel l_BottleProgressPanel = null;
        JPanel l_BottleInfoPanel = null;
        CompoundBorder l_InsetBorder = null;
        Dimension l_ProgressBarDimension = null;

        //scanner
        m_LiquidHandlingEquipment = ICScanner.getSharedInstance().getICLiquidHandlingEquipment();

        // The outer panel holds only the main panel in its center; the wash section goes to the
        // main panel's center and the reagent section to its south.
        setBorder(GuiUtil.etchedBorder);
        setLayout(new BorderLayout());

        //-----Wash bottle spinners and text fields--------

        // initial volume
        l_InitialVolume = Math.round(m_LiquidHandlingEquipment.getWashBottleInitialVol_ul() / 1000.0F);
        // Microliters become millilitres with rounding, for example 9500 ul divides to 9.5 and
        // rounds to 10. Negative readings clamp to 0, for example -1600 ul rounds to -2 and then
        // becomes 0, keeping the value inside the spinner's lower bound.
        if ( l_InitialVolume < 0 ) l_InitialVolume = 0;
        // The model is built from the clamped start value, 0, WASH_BOTTLE_MAX_VOLUME and a step of
        // 1, so the spinner works in whole millilitres.
        BoxerSpinnerNumberModel l_WashSpinnerModel = new BoxerSpinnerNumberModel(l_InitialVolume,0,WASH_BOTTLE_MAX_VOLUME,1);
        m_WashInitialVolumeSpinner = new BoxerNumberSpinner(l_WashSpinnerModel);
        // Turned on for all three spinners; the handlers cast getValue straight to Integer and
        // multiply by 1000, so they rely on the spinner holding integer millilitres.
        m_WashInitialVolumeSpinner.enforceLimits(true);
        // Fixed 80-pixel width at the default widget height. Setting minimum, preferred and
        // maximum to the same size stops the layout managers from stretching or shrinking the
        // spinners.
        Dimension l_SpinnerDimension = new Dimension(80,UIUtility.getDefaultWidgetHeight());
        m_WashInitialVolumeSpinner.setMaximumSize(l_SpinnerDimension);
        m_WashInitialVolumeSpinner.setMinimumSize(l_SpinnerDimension);
        m_WashInitialVolumeSpinner.setPreferredSize(l_SpinnerDimension);
        m_WashInitialVolumeSpinner.setToolTipText("Initial volume of the wash source bottle in ml.");

        // Sanitize volume spinner
        BoxerSpinnerNumberModel l_SanitizeSpinnerModel = new BoxerSpinnerNumberModel(0, 0, 16, 1);
        // Range 0 to 16 in steps of 1, starting at 0. Sanitize converts the chosen millilitres to
        // microliters, so 16 becomes 16000.
        m_SanitizeVolumeSpinner = new BoxerNumberSpinner(l_SanitizeSpinnerModel);
        m_SanitizeVolumeSpinner.enforceLimits(true);
        m_SanitizeVolumeSpinner.setMaximumSize(l_SpinnerDimension);
        m_SanitizeVolumeSpinner.setMinimumSize(l_SpinnerDimension);
        m_SanitizeVolumeSpinner.setPreferredSize(l_SpinnerDimension);
        m_SanitizeVolumeSpinner.setToolTipText(m_SanitizeToolTip);

        // Reagent bottle initial volume spinner
        l_InitialVolume = Math.round(m_LiquidHandlingEquipment.getReagentBottleInitialVol_ul() / 1000.0F);
        // Same rounding and clamping as for the wash bottle, applied to the reagent reading.
        if ( l_InitialVolume < 0 ) l_InitialVolume = 0;
        BoxerSpinnerNumberModel l_CompoundB_SpinnerModel = new BoxerSpinnerNumberModel(
                l_InitialVolume,0,REAGENT_BOTTLE_MAX_VOLUME,1);
        m_CompoundBottleInitialVolumeSpinner = new BoxerNumberSpinner(l_CompoundB_SpinnerModel);
        m_CompoundBottleInitialVolumeSpinner.enforceLimits(true);
        m_CompoundBottleInitialVolumeSpinner.setMaximumSize(l_SpinnerDimension);
        m_CompoundBottleInitialVolumeSpinner.setMinimumSize(l_SpinnerDimension);
        m_CompoundBottleInitialVolumeSpinner.setPreferredSize(l_SpinnerDimension);
        m_CompoundBottleInitialVolumeSpinner.setToolTipText("Initial volume of the compound source bottle in ml.");

        // current volume
        l_CurrentVolume = Math.round(m_LiquidHandlingEquipment.getWashBottleCurrentVol_ul() / 1000.0F);
        if ( l_CurrentVolume < 0 ) l_CurrentVolume = 0;
        // Anonymous subclass whose getInsets replaces whatever insets the border would supply with
        // a fixed 18-pixel right gap, so right-aligned digits stay clear of the edge; the other
        // three sides get no inset at all.
        m_WashCurrentVolumeTextField = new JTextField(Integer.toString(l_CurrentVolume))
            // extra inset on the right side
            {
                // One Insets instance per field, returned on every call rather than allocating a
                // new one each time.
                private Insets inset = new Insets(0,0,0,18);
                
                @Override
                public Insets getInsets()
                {
                    return inset;
                };
            };
        m_WashCurrentVolumeTextField.setHorizontalAlignment(JTextField.RIGHT);
        // Disabled so the user cannot type a current volume. The value comes only from the
        // equipment, through ScannerStatusChanged.
        m_WashCurrentVolumeTextField.setEnabled(false);
        m_WashCurrentVolumeTextField.setToolTipText("Current volume of the wash source bottle in ml.");

        // Reagent bottle current volume
        l_CurrentVolume = Math.round(m_LiquidHandlingEquipment.getReagentBottleCurrentVol_ul() / 1000.0F);
        if ( l_CurrentVolume < 0 ) l_CurrentVolume = 0;
        m_CompoundBottleCurrentVolumeTextField = new JTextField(Integer.toString(l_CurrentVolume))
            // extra inset on the right side
            {
                private Insets inset = new Insets(0, 0, 0, 18);

                @Override
                public Insets getInsets()
                {
                    return inset;
                };
            };

        m_CompoundBottleCurrentVolumeTextField.setHorizontalAlignment(JTextField.RIGHT);
        m_CompoundBottleCurrentVolumeTextField.setEnabled(false);
        m_CompoundBottleCurrentVolumeTextField.setToolTipText("Current volume of the compound source bottle in ml.");

        //-----Wash bottle set, refill, pump, prime and sanitize button--------

        m_WashSetButton = new ActionButton("Set");
        m_WashSetButton.setToolTipText("Set the current volume of fluid in the wash bottle.");
        // Runs on the event dispatch thread with no worker, so both scanner commands block the UI
        // until they return, and the controls are not disabled around them.
        m_WashSetButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent a_Event)
                {
                    // Make sure we have a scanner that supports this
                    if ( ! m_MainFrame.getScanManager().scannerContainsLiquidHandlingEquipment() )
                        return;

                    // Save the wash initial volume to the scanner.
                    Object l_Object = m_WashInitialVolumeSpinner.getValue();
                    // Spinner value in millilitres becomes microliters before sending; for example
                    // 500 becomes 500000. A null value sends nothing.
                    if ( l_Object != null )
                    {
                        int l_Value = (((Integer)l_Object).intValue()) * 1000;
                        try
                        {
                            // The panel's fields are not written here. The new volume appears only
                            // if the scanner later reports a value-changed event for the wash
                            // bottle.
                            m_MainFrame.getScanManager().getICCommands().liquidHandlingSetValue(ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_WASH_BOTTLE, l_Value);
                            // Each volume change is followed by a get for the same bottle, passing
                            // true. The same pair is used after Set, Refill, Pump, Prime and
                            // Sanitize.
                            m_MainFrame.getScanManager().getICCommands().liquidHandlingGetValue(ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_WASH_BOTTLE,true);
                        }
                        catch (Exception e)
                        {
                            // Failures are only logged; nothing is shown to the user and the
                            // spinner keeps the edited value.
                            Debug.warn(this,"Unable to set wash bottle volume: " + e.getMessage());
                        }
                    }
                }
            });

        m_WashRefillButton = new ActionButton("Refill");
        m_WashRefillButton.setToolTipText("Reset the volume of the wash bottle to the standard volume.");
        m_WashRefillButton.addActionListener(
            new ActionListener()
            {
                // Same blocking, event-thread pattern as Set, but the volume comes from the
                // application configuration instead of the spinner.
                public void actionPerformed(ActionEvent a_Event)
                {
                    // Make sure we have a scanner that supports this
                    if ( ! m_MainFrame.getScanManager().scannerContainsLiquidHandlingEquipment() )
                        return;

                    // The outer try catches failures while reading the configured volume. The
                    // inner try catches failures of the scanner commands, so the two log messages
                    // tell the two causes apart.
                    try
                    {
                        // get the default amount from the boxer config file
                        int l_InitialMicroLiters = Math.round(
                            BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getWashBottleVol_ml() * 1000.0F);
                            
                        // The configured millilitres are rounded to whole microliters before
                        // sending; for example 250.5 ml becomes 250500.
                        try
                        {
                            // Save the wash initial volume to the scanner. The current volume should
                            // be returned.
                            m_MainFrame.getScanManager().getICCommands().liquidHandlingSetValue(ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_WASH_BOTTLE, l_InitialMicroLiters);
                            m_MainFrame.getScanManager().getICCommands().liquidHandlingGetValue(ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_WASH_BOTTLE,true);
                        }
                        catch (Exception e)
                        {
                            Debug.warn(this,"Unable to reset wash bottle volume: " + e.getMessage());
                        }
                    }
                    catch (Exception e)
                    {
                        Debug.warn(this,"Unable to run wash bottle refill: " + e.getMessage());
                    }
                }
            });

        m_WashPumpButton = new ActionButton("Pump");
        m_WashPumpButton.setToolTipText(
                "<HTML>Pump fluid from the wash bottle to the LH needle.<BR>"
                        + "Run the pump for the amount of time required to move fluid from the wash/reagent selection valve to the LH needle.<BR>"
                        + "Position the LH needle over the waste port.");
        m_WashPumpButton.addActionListener(
            new ActionListener()
            {
                // Wash pump. It checks equipment support on the event thread, then does all
                // scanner work in a SwingWorker so the UI stays responsive while the pump runs.
                public void actionPerformed(ActionEvent a_Event)
                {
                    // Make sure we have a scanner that supports this
                    if ( ! m_MainFrame.getScanManager().scannerContainsLiquidHandlingEquipment() )
                        return;

                    // Nothing reads the worker's result; doInBackground always returns null and
                    // reports outcomes through the status line and the log.
                    new SwingWorker<Void, Void>()
                    {
                        @Override
                        protected Void doInBackground() throws Exception
                        {
                            // Renames the pooled worker thread that runs this task, which
                            // identifies it in thread dumps and logs.
                            Thread.currentThread().setName("LiquidHandlinigInitBThread");

                            //set scanner busy
                            setScannerBusy();

                            //show waiting dialog
                            WaitingDialog l_WaitingDialog = m_MainFrame.displayWaitingDialog( "Pump in process..." , null );
                            //
                            try
                            {
                                //display message
                                m_MainFrame.displayStatus("Pumping fluid from the wash bottle...");
                                //
                                m_MainFrame.getScanManager().getICCommands().liquidHandlingMoveFlush();
                                // Each button's sequence first calls liquidHandlingMoveFlush, then
                                // the pump or prime command. Pump and both Prime buttons pass 0 as
                                // the volume argument, while Sanitize passes the spinner volume.
                                m_MainFrame.getScanManager().getICCommands().liquidHandlingPump(ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_WASH_BOTTLE, 0);
                                // Followed by a get for the same bottle, as after Set and Refill,
                                // so a successful pump is followed by the usual value read for
                                // that bottle.
                                m_MainFrame.getScanManager().getICCommands().liquidHandlingGetValue(ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_WASH_BOTTLE,true);
                                //display message
                                m_MainFrame.displayStatus("Finished pumping fluid from the wash bottle.");
                            }
                            catch (Exception e)
                            {
                                // The two-argument status form is used for errors, with a fixed
                                // message; the exception text goes only to the log on the next
                                // line.
                                m_MainFrame.displayStatus("Error","Pump failed");
                                //display message
                                Debug.warn(this,"Unable to pump: " + e.getMessage());
                            }

                            //dispose waiting dialog
                            l_WaitingDialog.dispose();

                            //set scanner available
                            setScannerAvailable();

                            // Disposing the dialog and re-enabling controls sit after the catch,
                            // so they run whether the commands succeed or throw an Exception.
                            return null;
                        }
                    }.execute();
                }
            });

        // Wash prime follows the same worker pattern as Pump, with liquidHandlingPrime in place of
        // liquidHandlingPump and 0 as its volume argument.
        m_WashPrimeButton = new ActionButton("Prime");
        m_WashPrimeButton.setToolTipText(
            "<HTML>Prime the fluid flow from the wash bottle.<BR>"
            + "Run the pump for the amount of time required to move fluid from the wash bottle to the LH needle.<BR>"
            + "Position the LH needle over the waste port.<BR>"
            + "<BR>"
            + "For best results, prime with isopropanol (>90%) to remove air bubbles and then flush with a bulk "
            + "reagent like water. If the pump has not been used for several days, a second priming may be needed.");
        m_WashPrimeButton.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent a_Event)
                    {
                        // Make sure we have a scanner that supports this
                        if ( ! m_MainFrame.getScanManager().scannerContainsLiquidHandlingEquipment() )
                            return;

                        new SwingWorker<Void, Void>()
                        {
                            @Override
                            protected Void doInBackground() throws Exception
                            {
                                Thread.currentThread().setName("LiquidHandlingWashThread");

                                //set scanner busy
                                setScannerBusy();

                                //show waiting dialog
                                WaitingDialog l_WaitingDialog = m_MainFrame.displayWaitingDialog( "Prime in process..." , null );
                                //
                                try
                                {
                                    //display message
                                    m_MainFrame.displayStatus("Priming the wash bottle fluid flow...");
                                    //
                                    m_MainFrame.getScanManager().getICCommands().liquidHandlingMoveFlush();
                                    m_MainFrame.getScanManager().getICCommands().liquidHandlingPrime(ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_WASH_BOTTLE, 0);
                                    m_MainFrame.getScanManager().getICCommands().liquidHandlingGetValue(ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_WASH_BOTTLE,true);
                                    //display message
                                    m_MainFrame.displayStatus("Finished priming the wash bottle fluid flow.");
                                }
                                catch (Exception e)
                                {
                                    m_MainFrame.displayStatus("Error","Priming failed");
                                    //display message
                                    Debug.warn(this,"Unable to prime: " + e.getMessage());
                                }

                                //dispose waiting dialog
                                l_WaitingDialog.dispose();

                                //set scanner available
                                setScannerAvailable();

                                return null;
                            }
                        }.execute();
                    }
                });

        m_WashSanitizeButton = new ActionButton("Sanitize");
        m_WashSanitizeButton.setToolTipText(m_SanitizeToolTip);
        m_WashSanitizeButton.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent a_Event)
                    {
                        // Make sure we have a scanner that supports this
                        if ( ! m_MainFrame.getScanManager().scannerContainsLiquidHandlingEquipment() )
                            return;

                        // Sanitize runs a fluid flush and then, only if the user agrees, a second
                        // flush with the same volume after the tube is disconnected. The worker
                        // stays blocked between the two while the user answers.
                        new SwingWorker<Void, Void>()
                        {
                            @Override
                            protected Void doInBackground() throws Exception
                            {
                                Thread.currentThread().setName("LiquidHandlingSanitizeThread");

                                //set scanner busy
                                setScannerBusy();

                                //show waiting dialog
                                WaitingDialog l_WaitingDialog = m_MainFrame.displayWaitingDialog("Sanitization in process...", null);
                                // Declared outside the try and assigned inside it, so the optional
                                // second flush reuses the exact microliter volume of the first.
                                int l_SanitizeVolMicroLiters = 0;

                                // Get the sanitize volume (in ml), convert it to microliters, and send the command to the scanner
                                try
                                {
                                    // The cast relies on the spinner holding an Integer. A null or
                                    // other type throws inside the try and is reported as a
                                    // sanitize failure.
                                    int l_SanitizeVol = ((Integer) m_SanitizeVolumeSpinner.getValue()).intValue();
                                    // Millilitres to microliters; for example 15 ml becomes 15000.
                                    // A spinner value of 0 sends 0 as the volume argument.
                                    l_SanitizeVolMicroLiters = l_SanitizeVol * 1000;

                                    // wash bottle sanitize
                                    m_MainFrame.displayStatus("Flushing tubes and needle with fluid from the wash bottle. Please wait...");
                                    m_MainFrame.getScanManager().getICCommands().liquidHandlingMoveFlush();
                                    // The fluid flush uses liquidHandlingPrime with the sanitize
                                    // volume, after moving to the flush position.
                                    m_MainFrame.getScanManager().getICCommands().liquidHandlingPrime(ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_WASH_BOTTLE, l_SanitizeVolMicroLiters);
                                    m_MainFrame.getScanManager().getICCommands().liquidHandlingGetValue(ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_WASH_BOTTLE,true);

                                    // user interaction
                                    l_WaitingDialog.dispose();

                                    // final sanitize with air
                                    final boolean[] l_Continue = { false };
                                    // This confirmation is shown on the event dispatch thread while
                                    // the worker waits. The air flush runs only if the user answers
                                    // Yes and then OK; any other choice skips it and still reports
                                    // completion.
                                    SwingUtilities.invokeAndWait(new Runnable()
                                    {
                                        // Runs on the event dispatch thread because invokeAndWait
                                        // was called from the worker. The one-element array lets
                                        // this anonymous Runnable hand the answer back, since it
                                        // can only capture effectively final locals.
                                        public void run()
                                        {
                                            // Both dialogs are modal and owned by this panel.
                                            // Closing either with the window control counts as a
                                            // refusal.
                                            int l_Confirm = JOptionPane.showConfirmDialog(LiquidHandlingPanel.this, "Air dry wash bottle tubing?", "Confirmation",
                                                    JOptionPane.YES_NO_OPTION);
                                            if (l_Confirm == JOptionPane.YES_OPTION)
                                            {
                                                int l_Response = JOptionPane.showConfirmDialog(LiquidHandlingPanel.this, "Disconnect wash bottle tube from wash bottle.\nPress OK to continue.", "Air Dry",
                                                        JOptionPane.OK_CANCEL_OPTION);
                                                if (l_Response == JOptionPane.OK_OPTION)
                                                {
                                                    l_Continue[0] = true;
                                                }
                                            }
                                        }
                                    });

                                    // Read only after invokeAndWait has returned, so the
                                    // Runnable's write is already complete.
                                    if (l_Continue[0])
                                    {
                                        // A fresh waiting dialog replaces the one disposed before
                                        // the questions, and it is assigned to the same variable.
                                        l_WaitingDialog = m_MainFrame.displayWaitingDialog("Flushing tubes and needle with air. Please wait...", null);
                                        m_MainFrame.getScanManager().getICCommands().liquidHandlingMoveFlush();
                                        // The air flush repeats the move-then-prime sequence for
                                        // the wash bottle with the same microliter volume as the
                                        // fluid flush.
                                        m_MainFrame.getScanManager().getICCommands().liquidHandlingPrime(ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_WASH_BOTTLE, l_SanitizeVolMicroLiters);
                                        m_MainFrame.getScanManager().getICCommands().liquidHandlingGetValue(ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_WASH_BOTTLE,true);
                                        l_WaitingDialog.dispose();
                                    }

                                    // Done with sanitizing
                                    m_MainFrame.displayStatus("Sanitization complete.");
                                }
                                catch (Exception e)
                                {
                                    // On failure the catch disposes whichever dialog the variable
                                    // last held, which depends on how far the sequence got.
                                    // setScannerAvailable after the catch still runs in both
                                    // outcomes.
                                    Debug.warn(this, "Unable to process sanitization: " + e.getMessage());
                                    m_MainFrame.displayStatus("Error","Sanitize failed");
                                    //
                                    if (l_WaitingDialog != null) l_WaitingDialog.dispose();
                                }

                                //set scanner available
                                setScannerAvailable();

                                return null;
                            }
                        }.execute();
                    }
                });

        //-----Reagent bottle set, refill, pump and prime button--------

        m_CompoundBottleSetButton = new ActionButton("Set");
        m_CompoundBottleSetButton.setToolTipText("Set the current volume of fluid in the reagent bottle.");
        m_CompoundBottleSetButton.addActionListener(new ActionListener()
        {
            // Reagent Set mirrors the wash Set handler, but addresses the reagent bottle and reads
            // the reagent spinner.
            public void actionPerformed(ActionEvent a_Event)
            {
                // Make sure we have a scanner that supports this
                if ( ! m_MainFrame.getScanManager().scannerContainsLiquidHandlingEquipment() )
                    return;

                // Save the compound initial volume to the scanner.
                Object l_Object = m_CompoundBottleInitialVolumeSpinner.getValue();
                if (l_Object != null)
                {
                    // Millilitres to microliters, for example 250 becomes 250000, then sent as the
                    // reagent bottle's volume.
                    int l_Value = (((Integer) l_Object).intValue()) * 1000;
                    try
                    {
                        m_MainFrame.getScanManager().getICCommands().liquidHandlingSetValue(ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_REAGENT_BOTTLE, l_Value);
                        m_MainFrame.getScanManager().getICCommands().liquidHandlingGetValue(ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_REAGENT_BOTTLE, true);
                    }
                    catch (Exception e)
                    {
                        Debug.warn(this, "Unable to set reagent bottle volume: " + e.getMessage());
                    }
                }
            }
        });

        m_CompoundBottleRefillButton = new ActionButton("Refill");
        m_CompoundBottleRefillButton.setToolTipText("Reset the volume of the reagent bottle to the standard volume.");
        m_CompoundBottleRefillButton.addActionListener(
            new ActionListener()
            {
                // Reagent Refill sends the configured standard reagent volume.
                public void actionPerformed(ActionEvent a_Event)
                {
                    // Make sure we have a scanner that supports this
                    if ( ! m_MainFrame.getScanManager().scannerContainsLiquidHandlingEquipment() )
                        return;

                    // A single try covers both the configuration read and the scanner commands, so
                    // either failure produces the same log message.
                    try
                    {
                        // get the initial volume from the configuration file and convert it to microliters
                        int l_InitialMicroLiters = Math.round(
                            BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getReagentBottleVol_ml() * 1000.0F);

                        // Save the reagent initial volume to the scanner. The current volume should
                        // be returned.
                        m_MainFrame.getScanManager().getICCommands().liquidHandlingSetValue(ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_REAGENT_BOTTLE, l_InitialMicroLiters);
                        m_MainFrame.getScanManager().getICCommands().liquidHandlingGetValue(ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_REAGENT_BOTTLE, true);
                    }
                    catch (Exception e)
                    {
                        Debug.warn(this,"Unable to run Refill: " + e.getMessage());
                    }
                }
            });

        // Reagent pump follows the same worker sequence as the wash Pump button, addressed to the
        // reagent bottle.
        m_CompoundBottlePumpButton = new ActionButton("Pump");
        m_CompoundBottlePumpButton.setToolTipText(
            "<HTML>Pump fluid from the reagent bottle to the LH needle.<BR>"
            + "Run the pump for the amount of time required to move fluid from the wash/reagent selection valve to the LH needle.<BR>"
            + "Position the LH needle over the waste port.");
        m_CompoundBottlePumpButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent a_Event)
                {
                    // Make sure we have a scanner that supports this
                    if ( ! m_MainFrame.getScanManager().scannerContainsLiquidHandlingEquipment() )
                        return;
                    
                    new SwingWorker<Void, Void>()
                    {
                        @Override
                        protected Void doInBackground() throws Exception
                        {
                            Thread.currentThread().setName("LiquidHandlingCompoundBottlePumpThread");

                            //set scanner busy
                            setScannerBusy();

                            //show waiting dialog
                            WaitingDialog l_WaitingDialog = m_MainFrame.displayWaitingDialog( "Pumping in process..." , null );

                            try
                            {
                                //display message
                                m_MainFrame.displayStatus("Pumping fluid from the reagent bottle...");
                                //
                                m_MainFrame.getScanManager().getICCommands().liquidHandlingMoveFlush();
                                m_MainFrame.getScanManager().getICCommands().liquidHandlingPump(ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_REAGENT_BOTTLE, 0);
                                m_MainFrame.getScanManager().getICCommands().liquidHandlingGetValue(ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_REAGENT_BOTTLE, true);
                                //display message
                                m_MainFrame.displayStatus("Finished pumping fluid from the reagent bottle.");
                            }
                            catch (Exception e)
                            {
                                m_MainFrame.displayStatus("Error","Pump failed");
                                //display message
                                Debug.warn(this,"Unable to pump: " + e.getMessage());
                            }

                            //dispose waiting dialog
                            l_WaitingDialog.dispose();

                            //set scanner available
                            setScannerAvailable();

                            return null;
                        }
                    }.execute();
                }
            });

        m_CompoundBottlePrimeButton = new ActionButton("Prime");
        m_CompoundBottlePrimeButton.setToolTipText(
            "<HTML>Prime the fluid flow from the reagent bottle.<BR>"
            + "Run the pump for the amount of time required to move fluid from the wash bottle to the LH needle.<BR>"
            + "Position the LH needle over the waste port.<BR>"
            + "<BR>"
            + "For best results, prime with isopropanol (>90%) to remove air bubbles and then flush with a bulk "
            + "reagent like water. If the pump has not been used for several days, a second priming may be needed.");
        m_CompoundBottlePrimeButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent a_Event)
                {
                    // Make sure we have a scanner that supports this
                    if ( ! m_MainFrame.getScanManager().scannerContainsLiquidHandlingEquipment() )
                        return;

                    new SwingWorker<Void, Void>()
                    {
                        @Override
                        protected Void doInBackground() throws Exception
                        {
                            Thread.currentThread().setName("LiquidHandlingCompoundBottlePrimeThread");

                            //set scanner busy
                            setScannerBusy();

                            //show waiting dialog
                            WaitingDialog l_WaitingDialog = m_MainFrame.displayWaitingDialog( "Priming in process..." , null );

                            try
                            {
                                //display message
                                m_MainFrame.displayStatus("Priming the fluid flow from the reagent bottle...");
                                //
                                m_MainFrame.getScanManager().getICCommands().liquidHandlingMoveFlush();
                                // Reagent prime passes 0 as the volume argument, like the wash
                                // Prime button.
                                m_MainFrame.getScanManager().getICCommands().liquidHandlingPrime(ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_REAGENT_BOTTLE, 0);
                                m_MainFrame.getScanManager().getICCommands().liquidHandlingGetValue(ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_REAGENT_BOTTLE,true);
                                //display message
                                m_MainFrame.displayStatus("Finished priming fluid flow from the reagent bottle.");
                            }
                            catch (Exception e)
                            {
                                // Unlike the other handlers, this status call puts the exception
                                // message in the second argument, so the user sees the cause text.
                                m_MainFrame.displayStatus("Priming failed", e.getMessage());
                                //display message
                                Debug.warn(this,"Unable to prime: " + e.getMessage());
                            }

                            //dispose waiting dialog
                            l_WaitingDialog.dispose();

                            //set scanner available
                            setScannerAvailable();

                            return null;
                        }
                    }.execute();
                }
            });

        //-----Wash bottle progress bar--------

        l_ProgressBarDimension = new Dimension(20,MAX_PROGRESS_BAR_VALUE);
        // Initial bar value as an integer percentage: (100 * current) / initial, truncated, so
        // 7500 ul of 10000 ul gives 75.
        int l_PercentFull = 0;
        // A zero initial volume leaves the bar at 0 and avoids a division by zero. A current
        // volume above the initial gives more than 100, which the bar's default range model pins
        // to its maximum.
        if ( m_LiquidHandlingEquipment.getWashBottleInitialVol_ul() != 0 )
            l_PercentFull = (MAX_PROGRESS_BAR_VALUE*m_LiquidHandlingEquipment.getWashBottleCurrentVol_ul())/m_LiquidHandlingEquipment.getWashBottleInitialVol_ul();
        // Vertical orientation, so the bar fills from the bottom.
        m_WashProgressBar = new JProgressBar(JProgressBar.VERTICAL,0,MAX_PROGRESS_BAR_VALUE);
        m_WashProgressBar.setValue(l_PercentFull);
        m_WashProgressBar.setPreferredSize(l_ProgressBarDimension);
        m_WashProgressBar.setMinimumSize(l_ProgressBarDimension);
        m_WashProgressBar.setMaximumSize(l_ProgressBarDimension);

        //-----Reagent bottle progress bar--------
        l_PercentFull = 0;
        // Same guarded percentage for the reagent bottle; the reagent bar itself is constructed on
        // the same line, after the calculation.
        if ( m_LiquidHandlingEquipment.getReagentBottleInitialVol_ul() != 0 )
            l_PercentFull = (MAX_PROGRESS_BAR_VALUE*m_LiquidHandlingEquipment.getReagentBottleCurrentVol_ul())/m_LiquidHandlingEquipment.getReagentBottleInitialVol_ul();        m_CompoundBottleProgressBar = new JProgressBar(JProgressBar.VERTICAL,0,MAX_PROGRESS_BAR_VALUE);
        // Values outside 0 to 100, such as a negative current volume, are clamped by the bar's
        // default model.
        m_CompoundBottleProgressBar.setValue(l_PercentFull);
        m_CompoundBottleProgressBar.setPreferredSize(l_ProgressBarDimension);
        m_CompoundBottleProgressBar.setMinimumSize(l_ProgressBarDimension);
        m_CompoundBottleProgressBar.setMaximumSize(l_ProgressBarDimension);

        //
        // Put together the layout
        //

        l_InsetBorder = new CompoundBorder(new EtchedBorder(), new EmptyBorder(20,0,20,0));

        //---Whole pane---
        // etched border
        l_MainPanel = new JPanel();
        // The wash section takes the center of this panel and the reagent section its south, so
        // extra height goes to the wash section.
        l_MainPanel.setBorder(GuiUtil.etchedBorder);
        l_MainPanel.setLayout(new BorderLayout());
        // Only child of this panel, added in the center so it fills all available space.
        add(l_MainPanel,BorderLayout.CENTER);

            //---Whole wash bottle pane---
            // title border
            // , center info and controls
            // |     progress bar
            // |     info and controls
            // , south more controls
            l_WashPanel = new JPanel();
            l_WashPanel.setLayout(new BorderLayout());
            l_WashPanel.setToolTipText("Wash bottle fluid control and settings.");
            l_WashPanel.setBorder(
                    BorderFactory.createCompoundBorder(
                            BorderFactory.createTitledBorder("Wash Bottle"),
                            BorderFactory.createEmptyBorder(2,2,2,2)));
            // The wash section is itself split: bottle info and controls in its center, the
            // sanitize controls in its south.
            l_MainPanel.add(l_WashPanel,BorderLayout.CENTER);

                //---Info and controls---
                // inset border
                // |     progress bar
                // |     info and controls
                l_Panel = new JPanel();
                l_Panel.setLayout(new BorderLayout());
                // The same border instance is given to both inner wash panels; its etched line
                // with 20 pixels above and below separates the info block from the sanitize block.
                l_Panel.setBorder(l_InsetBorder);
                l_WashPanel.add(l_Panel,BorderLayout.CENTER);

                    //---Progress bar---
                    // center progress bar
                    l_BottleProgressPanel = new JPanel();
                    // FlowLayout centers the fixed-size bar in the west strip; the bar is added
                    // before the layout is replaced, and the change does not remove it.
                    l_BottleProgressPanel.add(m_WashProgressBar);
                    l_BottleProgressPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
                    // The bar sits to the left of the grid of labels, spinners and buttons.
                    l_Panel.add(l_BottleProgressPanel,BorderLayout.WEST);

                    //---Info and controls---
                    // info
                    // controls
                    l_BottleInfoPanel = new JPanel();
                    // Grid columns are fixed across rows: 0 for labels, 1 for the spinner or
                    // field, 2 for the unit label, 3 for buttons. All weights are 0, so columns
                    // take their preferred widths.
                    l_BottleInfoPanel.setLayout(new GridBagLayout());
                    l_Panel.add(l_BottleInfoPanel,BorderLayout.CENTER);

                        //--Info---
                        // &nbsp;
                        // initial vol text                     spinner
                        //     current vol text                 text field
                        l_Row = 0;
                        JLabel l_InitialLabel = new JLabel("Initial Volume: ",SwingConstants.RIGHT);
                        l_InitialLabel.setToolTipText(
                            "<HTML>The initial volume of fluid in the wash bottle.<BR>"
                            + "Enter the correct value, or use the \"Refill\" button.");
                        // Row 0 holds the initial volume with Set; row 1 holds the current volume
                        // with Refill.
                        l_BottleInfoPanel.add(l_InitialLabel,new GridBagConstraints(0, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
                        l_BottleInfoPanel.add(m_WashInitialVolumeSpinner,new GridBagConstraints(1, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
                        l_BottleInfoPanel.add(new JLabel(" mL ",SwingConstants.LEFT),new GridBagConstraints(2, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
                        l_BottleInfoPanel.add(m_WashSetButton,new GridBagConstraints(3, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

                        l_Row++;
                        JLabel l_CurrentLabel = new JLabel("Current Volume: ",SwingConstants.RIGHT);
                        l_CurrentLabel.setToolTipText("The volume of fluid remaining in the wash bottle, as estimated from the initial volume and the amount of fluid pumped.");
                        l_BottleInfoPanel.add(l_CurrentLabel,new GridBagConstraints(0, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
                        l_BottleInfoPanel.add(m_WashCurrentVolumeTextField,new GridBagConstraints(1, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
                        l_BottleInfoPanel.add(new JLabel(" mL ",SwingConstants.LEFT),new GridBagConstraints(2, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
                        l_BottleInfoPanel.add(m_WashRefillButton,new GridBagConstraints(3, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

                        //--Controls---
                        // &nbsp;
                        // push button
                        // push button

                        l_Row++;
                        // Rows 2 and 3 fill only column 3, stacking Prime above Pump under Set and
                        // Refill.
                        l_BottleInfoPanel.add(m_WashPrimeButton,new GridBagConstraints(3, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

                        l_Row++;
                        l_BottleInfoPanel.add(m_WashPumpButton,new GridBagConstraints(3, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

                //---Sanitizer---
                // inset border
                // |     controls
                l_Panel = new JPanel();
                l_Panel.setLayout(new BorderLayout());
                l_Panel.setBorder(l_InsetBorder);
                // The sanitize block gets its own panel with the shared inset border, placed below
                // the info block.
                l_WashPanel.add(l_Panel,BorderLayout.SOUTH);

                    //--Controls ---
                    // sanitize volume text                   spinner
                    // &nbsp;
                    // sanitize push
                    l_SanitizePanel = new JPanel();
                    l_Panel.add(l_SanitizePanel,BorderLayout.SOUTH);
                    // A 40-pixel left margin indents the sanitize row relative to the section
                    // edge.
                    l_SanitizePanel.setBorder(new EmptyBorder(0,40,0,0));
                    l_SanitizePanel.setLayout(new GridBagLayout());

                    l_Row = 0;
                    JLabel l_SanitizeVolumeLabel = new JLabel("Sanitize Volume: ",SwingConstants.RIGHT);
                    l_SanitizeVolumeLabel.setToolTipText(
                        "<HTML>Volume of fluid (in addition to the priming volume) to use when flushing the tubes and the needle.<BR>"
                        + "Flush with 15ml of isopropanol to remove air bubbles and optimize pump performance.");
                    l_SanitizePanel.add(l_SanitizeVolumeLabel,new GridBagConstraints(0, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
                    l_SanitizePanel.add(m_SanitizeVolumeSpinner,new GridBagConstraints(1, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
                    l_SanitizePanel.add(new JLabel(" mL ",SwingConstants.LEFT),new GridBagConstraints(2, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
                    l_SanitizePanel.add(m_WashSanitizeButton,new GridBagConstraints(3, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

            //---Reagent bottle Pane---
            // title border
            // |     progress bar
            // |     info and controls
            l_ReagentPanel = new JPanel();
            l_ReagentPanel.setLayout(new BorderLayout());
            l_ReagentPanel.setToolTipText("Reagent bottle fluid control and settings.");
            l_ReagentPanel.setBorder(
                    BorderFactory.createCompoundBorder(
                            BorderFactory.createTitledBorder("Reagent Bottle"),
                            BorderFactory.createEmptyBorder(2,2,2,2)));
            // The reagent section has no sanitize block, so its bar and grid are added straight
            // into it.
            l_MainPanel.add(l_ReagentPanel,BorderLayout.SOUTH);

                //---Progress bar---
                // center progress bar
                l_BottleProgressPanel = new JPanel();
                l_BottleProgressPanel.add(m_CompoundBottleProgressBar);
                l_BottleProgressPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
                l_ReagentPanel.add(l_BottleProgressPanel,BorderLayout.WEST);

                //---Info and controls---
                // info
                // controls
                l_BottleInfoPanel = new JPanel();
                l_BottleInfoPanel.setLayout(new GridBagLayout());
                l_ReagentPanel.add(l_BottleInfoPanel,BorderLayout.CENTER);

                    //--Info---
                    // &nbsp;
                    // initial vol text                     spinner
                    //     current vol text                 text field

                    l_Row = 0;
                    l_InitialLabel = new JLabel("Initial Volume: ",SwingConstants.RIGHT);
                    l_InitialLabel.setToolTipText(
                        "<HTML>The initial volume of fluid in the reagent bottle.<BR>"
                        + "Enter the correct value, or use the \"Refill\" button.");
                    l_BottleInfoPanel.add(l_InitialLabel,new GridBagConstraints(0, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
                    l_BottleInfoPanel.add(m_CompoundBottleInitialVolumeSpinner,new GridBagConstraints(1, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
                    l_BottleInfoPanel.add(new JLabel(" mL ",SwingConstants.LEFT),new GridBagConstraints(2, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
                    l_BottleInfoPanel.add(m_CompoundBottleSetButton,new GridBagConstraints(3, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

                    l_Row++;
                    l_CurrentLabel = new JLabel("Current Volume: ",SwingConstants.RIGHT);
                    l_CurrentLabel.setToolTipText("The volume of fluid remaining in the reagent bottle, as estimated from the initial volume and the amount of fluid pumped.");
                    l_BottleInfoPanel.add(l_CurrentLabel,new GridBagConstraints(0, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
                    l_BottleInfoPanel.add(m_CompoundBottleCurrentVolumeTextField,new GridBagConstraints(1, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
                    l_BottleInfoPanel.add(new JLabel(" mL ",SwingConstants.LEFT),new GridBagConstraints(2, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
                    l_BottleInfoPanel.add(m_CompoundBottleRefillButton,new GridBagConstraints(3, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

                    //--Controls---
                    // &nbsp;
                    // push button
                    // push button

                    l_Row++;
                    l_BottleInfoPanel.add(m_CompoundBottlePrimeButton,new GridBagConstraints(3, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

                    l_Row++;
                    l_BottleInfoPanel.add(m_CompoundBottlePumpButton,new GridBagConstraints(3, l_Row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

            // Registered only after every widget exists, so an event arriving right away finds no
            // null fields. The panel registers once here and is never removed in this class.
            ICScanner.getSharedInstance().addScannerEventListener(this);
    }

    /**
     * ICScannerListener interface method
     */
    public void ScannerStatusChanged(ICScannerEvent a_Event)
    {
        // Only liquid-handling value-changed events are handled; every other event ID is ignored.
        if (a_Event.getEventID() == ICScannerEvent.EID_LIQUID_HANDLING_VALUE_CHANGED)
        {
            Object l_Object = a_Event.getSourceObject();
            if (l_Object != null)
            {
                // The event's source object must be an Integer bottle index. A null source is
                // skipped, and an index matching neither bottle changes nothing.
                int l_BottleIndex = ((Integer)l_Object).intValue();
                if ( l_BottleIndex == ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_WASH_BOTTLE )
                {
                    // progress bar
                    int l_PercentFull = 0;
                    // The same guarded truncating percentage as in _init, recomputed from the
                    // equipment's current values.
                    if ( m_LiquidHandlingEquipment.getWashBottleInitialVol_ul() != 0 )
                        l_PercentFull = (MAX_PROGRESS_BAR_VALUE*m_LiquidHandlingEquipment.getWashBottleCurrentVol_ul())/m_LiquidHandlingEquipment.getWashBottleInitialVol_ul();
                    m_WashProgressBar.setValue(l_PercentFull);

                    // initial volume
                    int l_InitialVolume = Math.round(m_LiquidHandlingEquipment.getWashBottleInitialVol_ul() / 1000.0F);
                    if (l_InitialVolume < 0) l_InitialVolume = 0;
                    // current volume
                    int l_CurrentVolume = Math.round(m_LiquidHandlingEquipment.getWashBottleCurrentVol_ul() / 1000.0F);
                    if (l_CurrentVolume < 0) l_CurrentVolume = 0;
                    //
                    m_WashInitialVolumeSpinner.setValue(new Integer(l_InitialVolume));
                    // Both displays are overwritten with rounded, clamped millilitres; a value
                    // typed in the spinner but not yet sent by Set is replaced.
                    m_WashCurrentVolumeTextField.setText("" + l_CurrentVolume);
                }
                else if ( l_BottleIndex == ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_REAGENT_BOTTLE )
                {
                    // The reagent branch mirrors the wash branch for the reagent bar, spinner and
                    // field.
                    int l_PercentFull = 0;
                    if ( m_LiquidHandlingEquipment.getReagentBottleInitialVol_ul() != 0 )
                        l_PercentFull = (MAX_PROGRESS_BAR_VALUE*m_LiquidHandlingEquipment.getReagentBottleCurrentVol_ul())/m_LiquidHandlingEquipment.getReagentBottleInitialVol_ul();
                    m_CompoundBottleProgressBar.setValue(l_PercentFull);

                    // initial volume
                    int l_InitialVolume = Math.round(m_LiquidHandlingEquipment.getReagentBottleInitialVol_ul() / 1000.0F);
                    if (l_InitialVolume < 0) l_InitialVolume = 0;

                    // current volume
                    int l_CurrentVolume = Math.round(m_LiquidHandlingEquipment.getReagentBottleCurrentVol_ul() / 1000.0F);
                    if (l_CurrentVolume < 0) l_CurrentVolume = 0;
                    //
                    m_CompoundBottleInitialVolumeSpinner.setValue(new Integer(l_InitialVolume));
                    m_CompoundBottleCurrentVolumeTextField.setText("" + l_CurrentVolume);
                }
            }
        }
    }

    /**
     * Re-enables the three spinners and all nine buttons; the text fields stay disabled. It
     * returns at once while the robotics server is active, so a worker finishing during robotic
     * control leaves the controls disabled.
     */
    public void setScannerAvailable()
    {
        // controls stay disabled while the robotics server is active
        if (RoboticsServerSocketManager.isActive()) return ;
        
        //set spinner
        m_WashInitialVolumeSpinner.setEnabled(true);
        m_SanitizeVolumeSpinner.setEnabled(true);
        m_CompoundBottleInitialVolumeSpinner.setEnabled(true);
        //
        //set buttons
        m_WashSetButton.setEnabled(true);
        m_WashRefillButton.setEnabled(true);
        m_WashPumpButton.setEnabled(true);
        m_WashPrimeButton.setEnabled(true);
        m_WashSanitizeButton.setEnabled(true);
        m_CompoundBottleSetButton.setEnabled(true);
        m_CompoundBottleRefillButton.setEnabled(true);
        m_CompoundBottlePumpButton.setEnabled(true);
        m_CompoundBottlePrimeButton.setEnabled(true);
    }

    /**
     * Disables the same controls that setScannerAvailable enables, with no robotics check. Each
     * worker calls it first and calls setScannerAvailable last.
     */
    public void setScannerBusy()
    {
        //set spinner
        m_WashInitialVolumeSpinner.setEnabled(false);
        m_SanitizeVolumeSpinner.setEnabled(false);
        m_CompoundBottleInitialVolumeSpinner.setEnabled(false);
        //
        //set buttons
        m_WashSetButton.setEnabled(false);
        m_WashRefillButton.setEnabled(false);
        m_WashPumpButton.setEnabled(false);
        m_WashPrimeButton.setEnabled(false);
        m_WashSanitizeButton.setEnabled(false);
        m_CompoundBottleSetButton.setEnabled(false);
        m_CompoundBottleRefillButton.setEnabled(false);
        m_CompoundBottlePumpButton.setEnabled(false);
        m_CompoundBottlePrimeButton.setEnabled(false);
    }
}
