/*
 * Drives a semi-manual test of the protocol editor's Fields card. exec shows that card and gathers
 * its named widgets into a map. Later, on the event thread, it builds nine subtests that share the
 * map and the fields of one Runnable, and hands them to IncellSubtestDriverPane, which runs the
 * first one at once. That first subtest fills the widget fields the others dereference. Each
 * configuring subtest clicks widgets and asks the user to confirm the diagram, then runs a
 * save/restore round that compares FieldSetupModel before and after. The last subtest re-shows the
 * dialog the first one hid.
 */
package com.api.applications.boxer.ui.test;

import com.api.applications.boxer.ui.actions.NewProtocolFileAction;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup.FieldSetupModel;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.framework.util.Debug;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class FieldSetupTest implements IIncellTest {
   int         m_Count = 0;
   Properties  m_Properties = new Properties();
   /**
    * Holds the dialog of the subtest driver pane. It is assigned inside the invokeLater task, so
    * it stays null until exec's queued work has run on the event thread.
    */
   JDialog      m_TestPaneDialog;
   /**
    * The launching dialog, which the Setup subtest hides and the Teardown subtest shows again.
    */
   private IncellTestDialog   m_Dlg;
   
   public FieldSetupTest(IncellTestDialog dlg) {
      m_Dlg = dlg;
   }
   
   /**
    * Parses args as java.util.Properties text (key=value lines) into m_Properties, which keeps
    * keys from earlier calls unless they are overwritten. A read failure is only printed. m_Count
    * is reset on every call.
    */
   public void setArgs(String args) {
      try {
         m_Properties.load(new StringReader(args));
      } catch (IOException e) {
         e.printStackTrace();
      }
      m_Count = 0;
   }
   
   public String toString() {
      return "Field Setup";
   }
   
   public String getDescription() { return "<html><H2>Field Setup</H2>"
         + "Tests the Fields card in the protocol editor. The test tries setting various"
         + "combination of properties, saves the protocol, reloads and verifies."
         + "The user is queried to verify the GUI state.";
   }

   public void exec() {
      Debug.info(String.format("TEST: Field Setup"));
      BoxerAppWindow.getProtocolEditorWizardUI().showWizardCard("Fields");
      // The map is filled once here and then read by every subtest, with keys such as
      // FieldSetupPanel.m_NumberButton. A key that was not found yields null from get.
      final   Map widgets = new HashMap();
      IncellTestUtils.findNamedWidgets(BoxerAppWindow.getProtocolEditorWizardUI().getFieldSetupCardPanel(), (HashMap) widgets);
      
      // Everything below runs later on the event thread, so exec returns before the subtests or
      // the driver dialog exist.
      SwingUtilities.invokeLater(new Runnable() {
         // These four are set by the Setup subtest and read by the later ones. They are null until
         // Setup runs, which the driver pane does for the first array entry while it is being
         // built.
         private JButton m_NewButton = null;
         private JComboBox m_TypeComboBox = null;
         BoxerNumberSpinner   m_ExclusionZoneSizeSpinner = null;
         JCheckBox            m_ExclusionCheckBox = null;
         public void run() {
            IIncellTest setupTest = new IIncellTest() {

               public String toString() { return "Setup"; }
               public String getDescription() { return "Setup the test"; }

               // Hides the launching dialog, then clicks New so the following subtests start from
               // a fresh protocol. The lookups only read the map built in exec, so their place
               // relative to the click does not change what they return.
               public void exec() {
                  m_Dlg.setVisible(false);
                  m_NewButton =  new JButton(new NewProtocolFileAction(BoxerAppWindow.getSharedInstance()));
                  m_TypeComboBox = (JComboBox) widgets.get("FieldSetupPanel.m_SpacingTypeComboBox");
                  m_NewButton.doClick();

                  m_ExclusionZoneSizeSpinner = (BoxerNumberSpinner) widgets.get("FieldSetupRandomizedPanel.m_ExclusionZoneSizeSpinner");
                  m_ExclusionCheckBox = (JCheckBox) widgets.get("FieldSetupRandomizedPanel.m_ExcludeCheckBox");
               }

               @Override
               public void setArgs(String args) {
               }
            };
            IIncellTest fieldIndexTest = new IIncellTest() {

               public String toString() { return "FieldIndex"; }
               public String getDescription() { return "Setup the index buttons"; }

               public void exec() {
                  AbstractButton indexButton = (AbstractButton) widgets.get("FieldSetupPanel.m_NumberButton");
                  // Clicks only when the button is not selected, so indexing ends ON whatever its
                  // starting state. The unconditional click after the first prompt then turns it
                  // OFF.
                  if (!indexButton.isSelected()) {
                     indexButton.doClick();
                  }
                  JOptionPane.showMessageDialog(null, "Verify field indexing is ON in the diagram");
                  indexButton = (AbstractButton)widgets.get("FieldSetupPanel.m_NumberButton");
                  indexButton.doClick();
                  JOptionPane.showMessageDialog(null, "Verify field indexing is OFF in the diagram");
                  // Two up-clicks, after which the prompt expects 3 fields. Later subtests never
                  // touch this spinner, and their prompts assume that same count.
                  BoxerNumberSpinner fieldSpinner = (BoxerNumberSpinner)widgets.get("FieldSetupRowColumnPanel.m_FieldSpinner");
                  fieldSpinner.doClickUp();
                  fieldSpinner.doClickUp();
                  JOptionPane.showMessageDialog(null, "Verify # fields = 3");
               }

               public void setArgs(String args) {
               }
            };
            IIncellTest fixedXyTest = new IIncellTest() {

               public String toString() { return "FixedXY"; }
               public String getDescription() { return "Test the Fixed Spacing options"; }

               public void exec() {
                  // The combo box is set by its item text, so this string must match one of its
                  // entries exactly.
                  m_TypeComboBox.setSelectedItem("Fixed Spacing");
                  AbstractButton spacingButton = (AbstractButton)widgets.get("FieldSetupFixedSpacingPanel.m_FixedSpacingRadioButton");
                  spacingButton.doClick();
                  BoxerNumberSpinner spinner = (BoxerNumberSpinner)widgets.get("FieldSetupFixedSpacingPanel.m_FieldSpacingXSpinner");
                  // Three up-clicks on X and two on Y; the prompt below expects these to give
                  // spacings of 300 and 200.
                  spinner.doClickUp();
                  spinner.doClickUp();
                  spinner.doClickUp();
                  spinner = (BoxerNumberSpinner)widgets.get("FieldSetupFixedSpacingPanel.m_FieldSpacingYSpinner");
                  spinner.doClickUp();
                  spinner.doClickUp();
                  spacingButton = (AbstractButton)widgets.get("AcquisitionButtonPanel.m_HorizontalSerpentineRadioButton");
                  spacingButton.doClick();
                  JOptionPane.showMessageDialog(null, "Verify 3-fields are shown; X-spacing is 300, Y-spacing is 200; Horiz-snake");
                  // The save/restore round is asynchronous: exec returns once its worker starts,
                  // and the comparison result appears in a later dialog.
                  new FieldSetupSaveRestoreTest("Verify the state was restored. (3 Fields; Fixed 300/200 spacing; Horizontal snake)",
                  "Fixed setup save/restore test failed.").exec();
               }

               public void setArgs(String args) {
               }
            };
            IIncellTest fixedOverlapTest = new IIncellTest() {

               public String toString() { return "FixedOverlap"; }
               public String getDescription() { return "Setup the fixed overlap options"; }

               public void exec() {
                  m_TypeComboBox.setSelectedItem("Fixed Spacing");
                  // Switches to overlap mode and clicks the percentage spinner up three times,
                  // which the prompt reads as 3%, then selects the vertical radio button.
                  AbstractButton overlapButton = (AbstractButton)widgets.get("FieldSetupFixedSpacingPanel.m_OverlapRadioButton");
                  overlapButton.doClick();
                  BoxerNumberSpinner spinner = (BoxerNumberSpinner)widgets.get("FieldSetupFixedSpacingPanel.m_FieldSpacingPercentageSpinner");
                  spinner.doClickUp();
                  spinner.doClickUp();
                  spinner.doClickUp();
                  AbstractButton verticalButton = (AbstractButton)widgets.get("AcquisitionButtonPanel.m_VerticalRadioButton");
                  verticalButton.doClick();
                  JOptionPane.showMessageDialog(null, "<HTML>Verify 3-fields are shown; overlap is 3%. <BR>X/Y spinners should also adjust. Vertical acquisition");
                  new FieldSetupSaveRestoreTest("Verify the state was restored. (3 Fields; Overlap 3%; Vertical)",
                  "Fixed setup save/restore test failed.").exec();
               }

               public void setArgs(String args) {
               }
            };
            IIncellTest randomCenterTest = new IIncellTest() {

               public String toString() { return "Randeom-Center"; }
               public String getDescription() { return "Setup the randomized options with a center exclusion zone"; }

               public void exec() {
                  m_TypeComboBox.setSelectedItem("Randomized Placement");
                  // Clicks only when the box is unchecked, so the exclusion zone is on whatever
                  // the previous subtest left.
                  if (!m_ExclusionCheckBox.isSelected()) {
                     m_ExclusionCheckBox.doClick();
                  }
                  AbstractButton centerButton = (AbstractButton) widgets.get("FieldSetupRandomizedPanel.m_CenterRadioButton");
                  centerButton.doClick();
                  // Three up-clicks, which the prompt expects to give an exclusion size of 300.
                  m_ExclusionZoneSizeSpinner.doClickUp();
                  m_ExclusionZoneSizeSpinner.doClickUp();
                  m_ExclusionZoneSizeSpinner.doClickUp();
                  AbstractButton randomizeButton = (AbstractButton)widgets.get("FieldSetupRandomizedPanel.m_RandomizeButton");
                  randomizeButton.doClick();
                  JOptionPane.showMessageDialog(null, "<HTML>Verify 3-fields are shown; Randomized. <BR>Center exclusion zone, size=300");
                  new FieldSetupSaveRestoreTest("Verify the state was restored. (3 Fields; Randomized. Center exclusion, size=300)",
                  "Randomized setup save/restore test failed.").exec();
               }

               public void setArgs(String args) {
               }
            };
            IIncellTest randomBorderTest = new IIncellTest() {

               public String toString() { return "Random-Border"; }
               public String getDescription() { return "Setup the random options with a border exclusion zone"; }

               public void exec() {
                  m_TypeComboBox.setSelectedItem("Randomized Placement");
                  if (!m_ExclusionCheckBox.isSelected()) {
                     m_ExclusionCheckBox.doClick();
                  }
                  AbstractButton borderButton = (AbstractButton) widgets.get("FieldSetupRandomizedPanel.m_BorderRadioButton");
                  borderButton.doClick();
                  // One step down from the 300 left by Random-Center gives the 200 the prompt
                  // expects, so this subtest depends on running after that one.
                  m_ExclusionZoneSizeSpinner.doClickDown();
                  AbstractButton randomizeButton = (AbstractButton)widgets.get("FieldSetupRandomizedPanel.m_RandomizeButton");
                  randomizeButton.doClick();
                  JOptionPane.showMessageDialog(null, "<HTML>Verify 3-fields are shown; Randomized. <BR>Border exclusion zone, size=200");
                  new FieldSetupSaveRestoreTest("Verify the state was restored. (3 Fields; Randomized. Border exclusion, size=200)",
                  "Randomized setup save/restore test failed.").exec();
               }

               public void setArgs(String args) {
               }
            };
            IIncellTest randomNoneTest = new IIncellTest() {

               public String toString() { return "Random-None"; }
               public String getDescription() { return "Test the random options without an exclusion zone"; }

               public void exec() {
                  m_TypeComboBox.setSelectedItem("Randomized Placement");
                  // The reverse guard: clicks only when the box is checked, so the run ends with
                  // no exclusion zone.
                  if (m_ExclusionCheckBox.isSelected()) {
                     m_ExclusionCheckBox.doClick();
                  }
                  AbstractButton randomizeButton = (AbstractButton)widgets.get("FieldSetupRandomizedPanel.m_RandomizeButton");
                  randomizeButton.doClick();
                  JOptionPane.showMessageDialog(null, "<HTML>Verify 3-fields are shown; Randomized. <BR>No exclusion zone");
                  new FieldSetupSaveRestoreTest("Verify the state was restored. (3 Fields; Randomized. No exclusion zone.)",
                  "Randomized setup save/restore test failed.").exec();
               }

               public void setArgs(String args) {
               }
            };
            IIncellTest customTest = new IIncellTest() {

               public String toString() { return "Custom Setup"; }
               public String getDescription() { return "Setup the custom options"; }

               public void exec() {
                  // Only switches the placement type; nothing else is changed before the
                  // save/restore round.
                  m_TypeComboBox.setSelectedItem("Custom Placement");
                  JOptionPane.showMessageDialog(null, "<HTML>Verify 3-fields are shown; Positions agree.");
                  new FieldSetupSaveRestoreTest("Verify the state was restored. (3 Fields; Custom.)",
                  "Custom setup save/restore test failed.").exec();
               }

               public void setArgs(String args) {
               }
            };
            
            IIncellTest teardownTest = new IIncellTest() {

               public String toString() { return "Teardown"; }
               public String getDescription() { return "End the test"; }

               // Re-shows the launching dialog that Setup hid. The driver pane's Cancel button
               // also runs this entry, because it is the last in the array.
               public void exec() {
                  m_Dlg.setVisible(true);
               }

               public void setArgs(String args) {
               }
            };
            // Order matters to the driver pane: index 0 runs as soon as the pane is built and the
            // last entry runs on Cancel, so Setup must stay first and Teardown last. Run All
            // executes the entries in this order.
            IIncellTest[] tests = new IIncellTest[] {
                  setupTest,
                  fieldIndexTest,
                  fixedXyTest,
                  fixedOverlapTest,
                  randomCenterTest,
                  randomBorderTest,
                  randomNoneTest,
                  customTest,
                  teardownTest
                  
            };
            // The pane's constructor runs Setup and shows the dialog before returning.
            IncellSubtestDriverPane pane = new IncellSubtestDriverPane(tests);
            m_TestPaneDialog = pane.getSubtestDialog();
         }
      });
   }
   
   /**
    * One save/restore round for a configuration. setup snapshots the live FieldSetupModel before
    * the Save, New and Load clicks. teardown compares the reloaded model with that snapshot
    * through equals and shows one of the two constructor messages.
    */
   private class FieldSetupSaveRestoreTest extends AbstractSaveRestoreTest {
      private FieldSetupModel m_SavedModel;
      private String       m_SuccessMsg;
      private String       m_FailMsg;
      public FieldSetupSaveRestoreTest(String successMsg, String failMsg) {
         m_SuccessMsg = successMsg;
         m_FailMsg = failMsg;
      }
      
      public void setup() {
         try {
            // The clone is a separate object from the instance returned by getInstance, so the
            // snapshot is held apart from the live model before the clicks.
            m_SavedModel = (FieldSetupModel) FieldSetupModel.getInstance().clone();
         } catch (CloneNotSupportedException e) {
            e.printStackTrace();
         }
      }

      public void teardown() {
         // This runs on the event thread right after the Load click, inside the worker's last
         // invokeAndWait task.
         if (!m_SavedModel.equals(FieldSetupModel.getInstance())) {
            JOptionPane.showMessageDialog(null, m_FailMsg);
         } else {
            JOptionPane.showMessageDialog(null, m_SuccessMsg);
         }
      }
   }
}
