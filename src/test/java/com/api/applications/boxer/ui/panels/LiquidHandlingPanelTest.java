/*
 * Marks the liquid handling equipment available, clicks the panel's wash sanitize button on the
 * event thread, and waits for a dialog titled Confirmation. It then searches every live thread's
 * stack for JOptionPane.showConfirmDialog and checks that the thread found is the event thread
 * recorded during the click. Availability is set back to false in the finally block.
 */
package com.api.applications.boxer.ui.panels;

import static com.api.applications.boxer.ui.TestImagerApplication.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.icsconnector.hardware.ICScanner;

import java.awt.Window;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LiquidHandlingPanelTest
{
	@BeforeClass
	public static void startApplication() throws Exception
	{
		TestImagerApplication.start();
		TestImagerApplication.connectInstrument();
		TestImagerApplication.openMainWindow();
	}

	@AfterClass
	public static void stopApplication()
	{
		TestImagerApplication.restore();
	}

	/** Sanitize asks whether to air dry the tubing in a dialog shown on the event thread. */
	@Test
	public void sanitizeAsksOnTheEventThread() throws Exception
	{
		final BoxerAppWindow window = TestImagerApplication.openMainWindow();
		ICScanner.getSharedInstance().getICLiquidHandlingEquipment().setAvailable(true);
		try
		{
			final LiquidHandlingPanel[] panel = new LiquidHandlingPanel[1];
			final Thread[] eventThread = new Thread[1];
			SwingUtilities.invokeAndWait(() -> {
				// Records the event thread so it can be compared with the thread later found
				// inside showConfirmDialog.
				eventThread[0] = Thread.currentThread();
				panel[0] = new LiquidHandlingPanel(window);
				((JButton) field(panel[0], "m_WashSanitizeButton")).doClick();
			});

			JDialog confirmation = null;
			// Polls up to 200 times at 100 ms, about 20 s.
			for (int i = 0; i < 200 && confirmation == null; i++)
			{
				Thread.sleep(100);
				for (Window w : Window.getWindows())
				{
					if (w instanceof JDialog && w.isVisible() && "Confirmation".equals(((JDialog) w).getTitle()))
					{
						confirmation = (JDialog) w;
					}
				}
			}
			assertNotNull(confirmation);

			Thread asking = null;
			// getAllStackTraces takes a snapshot of every live thread. The last match found wins,
			// and asking stays null if no thread is inside showConfirmDialog.
			for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet())
			{
				for (StackTraceElement element : entry.getValue())
				{
					if (element.getClassName().equals(JOptionPane.class.getName()) && element.getMethodName().equals("showConfirmDialog"))
					{
						asking = entry.getKey();
					}
				}
			}
			final JDialog dialog = confirmation;
			// Hiding the modal dialog lets the pending showConfirmDialog call return. It is hidden
			// before the assertion so it is gone even when the assertion fails.
			SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
			assertEquals(eventThread[0], asking);
		}
		finally
		{
			ICScanner.getSharedInstance().getICLiquidHandlingEquipment().setAvailable(false);
		}
	}
}
