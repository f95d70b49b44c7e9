/*
 * Runs a save, new, load round trip on the shared app window and leaves the checking to
 * subclasses. exec calls setup on the calling thread. A SwingWorker then clicks Save, New and Load
 * in that order on the event thread, waits for each click and pauses 100 ms between them, and
 * calls teardown right after Load. Any exception from those steps is logged and reported in a
 * dialog when the worker finishes.
 */
package com.api.applications.boxer.ui.test;

import com.api.applications.boxer.ui.actions.NewProtocolFileAction;
import com.api.applications.boxer.ui.actions.OpenProtocolFileAction;
import com.api.applications.boxer.ui.actions.SaveProtocolFileAction;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public abstract class AbstractSaveRestoreTest implements IIncellTest {
   public abstract void setup();
   
   public abstract void teardown();

   public void exec() {
      // The buttons only wrap the actions so that doClick can fire them; they are never added to a
      // container.
      final JButton saveButton = new JButton(new SaveProtocolFileAction(BoxerAppWindow.getSharedInstance()));
      final JButton newButton = new JButton(new NewProtocolFileAction(BoxerAppWindow.getSharedInstance()));
      final JButton loadButton = new JButton(new OpenProtocolFileAction(BoxerAppWindow.getSharedInstance()));
      // setup runs before the worker starts, so a subclass can capture state before the Save
      // click.
      this.setup();
      SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

         protected Void doInBackground() throws Exception{
            Thread.currentThread().setName("AbstractSaveRestoreThread");
            // invokeAndWait runs the click on the event thread and blocks this background thread
            // until it returns, which keeps the three clicks in order.
            SwingUtilities.invokeAndWait(new Runnable() {
               public void run() {
                  saveButton.doClick();
               }
            });
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
               public void run() {
                  newButton.doClick();
               }
            });
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
               
               public void run() {
                  loadButton.doClick();
                  // This runs in the same event-thread task as the Load click, so it sees whatever
                  // state the action listeners left when doClick returned.
                  AbstractSaveRestoreTest.this.teardown();
               }
            });
            return null;
         }

         protected void done() {
            try {
               // get() rethrows a failure of a click or of teardown from doInBackground.
               get();
            } catch (Exception e) {
               Debug.warn(AbstractSaveRestoreTest.this, "Save/restore test failed", e);
               JOptionPane.showMessageDialog(null, "The save/restore test failed. See log file for details.");
            }
         }
      };
      // This returns at once; the clicks happen on the worker thread afterward.
      worker.execute();
   }
   
   public String getDescription() { return "<html>"
         + "<H2>Abstract Save/Restore Test</H2>"
         + "This is an abstract subclass"
         + "that clicks the Save button, then the New button then the Load button. It's designed to test saveing and "
         + "restoring a protocol.  The setup and teardown methods"
         + "are implemented by subclasses. The setup methods is typically used to save state information."
         + "The teardown method is used to test the restored information."; }

   
   public void setArgs(String args) {
   }
}
