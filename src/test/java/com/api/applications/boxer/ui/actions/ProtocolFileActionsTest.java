/*
 * Runs the File menu's protocol actions and the protocol editor cards on one shared main window,
 * then checks the current protocol, the window's access state and the saved files. Each test that
 * can open a modal dialog sets the volatile answer fields before invoking the action. The watcher
 * thread takes each value once and resets it to null, so a value left set could answer a later
 * test's dialog. Most tests start with File > New so that they work on a fresh current protocol.
 * Recursive helpers find buttons by text and find password fields, tables and file choosers by
 * type anywhere in a component tree.
 */
package com.api.applications.boxer.ui.actions;

import static org.junit.Assert.*;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Exclude;
import com.api.applications.boxer.data.protocoldesign.ExcludeMutable;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.managers.PasswordManager;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.ui.components.userdefined.SaveConfirmWithDetailsDialog;
import com.api.applications.boxer.ui.components.userdefined.TargetTypeComboBoxModel;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.protocoleditor.DescriptionCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup.FieldSetupModel;
import com.api.ui.components.ComboBoxItem;
import com.api.ui.components.ComboBoxTableCellEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The File menu's protocol actions on the main window of an imager application connected to the
 * emulator. Modal dialogs are answered by a watcher: a file chooser approves the file set in
 * s_ChooserFile, a password dialog gets s_Password, any other dialog is closed.
 */
public class ProtocolFileActionsTest
{
	private static BoxerAppWindow s_Window;
	/**
	 * Written by the test thread and read and cleared by the watcher thread, hence volatile; null
	 * means a file chooser is left showing.
	 */
	private static volatile File s_ChooserFile;
	/**
	 * The watcher loop runs while this is true; setting it false ends the loop after the current
	 * pass and sleep.
	 */
	private static volatile boolean s_Watching;
	/**
	 * Taken by the watcher only for a dialog without a file chooser that has exactly one password
	 * field.
	 */
	private static volatile String s_Password;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestImagerApplication.start();
		TestImagerApplication.connectInstrument();
		// Started before the window opens, so any modal dialog shown while it opens is already
		// answered.
		_watchDialogs();
		s_Window = TestImagerApplication.openMainWindow();
	}

	@AfterClass
	public static void tearDown()
	{
		s_Watching = false;
		TestImagerApplication.restore();
	}

	/**
	 * File > New, File > Save As writes the protocol to the chosen file, which joins the File
	 * menu's recent files; after another New, that recent-file item opens it back as the current
	 * protocol.
	 */
	@Test
	public void saveAsFileOpensBackFromRecentFiles() throws Exception
	{
		// A new temporary directory each time, so the target file does not exist before the save.
		File target = new File(Files.createTempDirectory("protocols").toFile(), "MyAssay.xaqp");
		BoxerActions actions = BoxerActions.getSharedInstance(s_Window);
		SwingUtilities.invokeAndWait(() -> actions.getNewProtocolFileAction().actionPerformed(null));
		// Set just before Save As so the watcher approves this file in the chooser that the action
		// opens.
		s_ChooserFile = target;
		SwingUtilities.invokeAndWait(() -> actions.getSaveProtocolFileAsAction().actionPerformed(null));
		assertTrue(target.length() > 0);
		SwingUtilities.invokeAndWait(() -> actions.getNewProtocolFileAction().actionPerformed(null));
		// After New, the current protocol has no file yet.
		assertNull(ProtocolConfig.getCurrentProtocol().getFileP());

		// Menu 0 is searched, including its popup items; the most recently used file is expected
		// as entry "1:".
		JMenuItem recent = _find(s_Window.getJMenuBar().getMenu(0), "1: MyAssay.xaqp");
		SwingUtilities.invokeAndWait(recent::doClick);
		AcquisitionProtocol opened = ProtocolConfig.getCurrentProtocol();
		assertEquals("MyAssay", opened.getNameP());
		assertEquals(target.getAbsoluteFile(), opened.getFileP().getAbsoluteFile());
	}

	/** Ticking "Acquire time series" in the Time Series card turns on the protocol's time series. */
	@Test
	public void timeSeriesCardEditLandsInProtocol() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> BoxerActions.getSharedInstance(s_Window).getNewProtocolFileAction().actionPerformed(null));
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		assertFalse(protocol.getPlateMap().getTimeSchedule().isEnabled());
		// retrieveProtocolInfoFromGui copies the card's state into the protocol; the assertion
		// relies on it, since the click alone changes only the check box.
		JCheckBox box = _find(BoxerAppWindow.getProtocolEditorWizardUI().getTimeSeriesCardPanel(), "Acquire time series");
		SwingUtilities.invokeAndWait(() -> {
			box.doClick();
			BoxerAppWindow.getProtocolEditorWizardUI().retrieveProtocolInfoFromGui();
		});
		assertTrue(ProtocolConfig.getCurrentProtocol().getPlateMap().getTimeSchedule().isEnabled());
		// The edit must also mark the protocol as changed.
		assertTrue(protocol.hasChangeCode());
	}

	/**
	 * Lowering the field count from 4 to 2 drops the exclude of field 3 in well A1, so A1 is not
	 * left excluded as a whole.
	 */
	@Test
	public void fewerFieldsDropExcludeOfRemovedField() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> BoxerActions.getSharedInstance(s_Window).getNewProtocolFileAction().actionPerformed(null));
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		SwingUtilities.invokeAndWait(() -> {
			// The count is 4 first so that field 3 exists when its exclude is added. Dropping to 2
			// keeps fields 1 and 2 only, so the exclude for field 3 must go and the set ends
			// empty.
			FieldSetupModel.getInstance().setCurrentNumFields(4);
			ExcludeMutable exclude = new ExcludeMutable(protocol);
			exclude.setRow(1);
			exclude.setCol(1);
			exclude.setFields(Arrays.asList(3));
			protocol.getPlateMap().getAcquisitionMap().setExcludes(new HashSet<Exclude>(Arrays.asList(exclude)));
			FieldSetupModel.getInstance().setCurrentNumFields(2);
		});
		assertTrue(protocol.getPlateMap().getAcquisitionMap().getExcludes().isEmpty());
	}

	/**
	 * A password typed in the Protocol Info card and saved with File > Save restricts the protocol
	 * when it is opened again; Access Protocol with that password lifts the restriction.
	 */
	@Test
	public void savedPasswordRestrictsOpenedProtocolUntilAccessed() throws Exception
	{
		File target = new File(Files.createTempDirectory("protocols").toFile(), "Locked.xaqp");
		BoxerActions actions = BoxerActions.getSharedInstance(s_Window);
		SwingUtilities.invokeAndWait(() -> actions.getNewProtocolFileAction().actionPerformed(null));
		s_ChooserFile = target;
		SwingUtilities.invokeAndWait(() -> actions.getSaveProtocolFileAsAction().actionPerformed(null));
		SwingUtilities.invokeAndWait(() -> {
			// Every password field in the card gets the same text, so any confirming field matches
			// the first.
			for (JPasswordField field : _passwordFields(BoxerAppWindow.getProtocolEditorWizardUI().getDescriptionCardPanel()))
			{
				field.setText("secret");
			}
			// Plain Save writes to the file already chosen by Save As, so no chooser answer is
			// needed.
			actions.getSaveProtocolFileAction().actionPerformed(null);
		});
		SwingUtilities.invokeAndWait(() -> actions.getNewProtocolFileAction().actionPerformed(null));
		// The two-argument constructor opens the given path directly, without a chooser.
		SwingUtilities.invokeAndWait(() -> new OpenProtocolFileAction(s_Window, target.getPath()).actionPerformed(null));
		assertEquals("Locked", ProtocolConfig.getCurrentProtocol().getNameP());
		assertTrue(s_Window.getAccessState().isPasswordRestricted());
		// Set only now, so the watcher types it into the access dialog opened next and not into an
		// earlier dialog.
		s_Password = "secret";
		SwingUtilities.invokeAndWait(() -> actions.getAccessProtocolAction().actionPerformed(null));
		assertTrue(s_Window.getAccessState().isUnrestricted());
	}

	/**
	 * Opening a protocol file that cannot be read, as a robot does by name, reports failure
	 * rather than a protocol loaded.
	 */
	@Test
	public void unreadableProtocolFileIsNotReportedOpened() throws Exception
	{
		File broken = new File(Files.createTempDirectory("protocols").toFile(), "Broken.xaqp");
		// The file holds plain text that is not a protocol.
		Files.write(broken.toPath(), "not a protocol".getBytes());
		BoxerActions actions = BoxerActions.getSharedInstance(s_Window);
		SwingUtilities.invokeAndWait(() -> actions.getNewProtocolFileAction().actionPerformed(null));
		// If the action shows a chooser, the watcher approves this other file; the value is reset
		// after the call so it cannot answer a later chooser.
		s_ChooserFile = new File(broken.getParentFile(), "Current.xaqp");
		boolean[] opened = { true };
		SwingUtilities.invokeAndWait(() -> {
			// Clearing the change codes leaves no pending edits in the current protocol before the
			// open.
			ProtocolConfig.getCurrentProtocol().clearChangeCodes();
			// The result starts as true, so the assertion passes only when the call really
			// returned false.
			opened[0] = new OpenProtocolFileAction(s_Window).openingProtocolAction(broken.getPath());
		});
		s_ChooserFile = null;
		assertFalse(opened[0]);
	}

	/**
	 * Escape on the question whether to save the changed protocol answers Cancel, as closing the
	 * dialog does, so exiting, New or Open does not go on without saving.
	 */
	@Test
	public void escapeOnSaveQuestionCancels() throws Exception
	{
		// The general watcher would dispose the dialog itself; stopping it and sleeping 300 ms,
		// longer than its 100 ms poll, lets its loop end first.
		s_Watching = false;
		Thread.sleep(300);
		try
		{
			// A one-shot thread polls until a JDialog is showing, posts an Escape key press to its
			// root pane on the event thread, then ends. As a daemon it cannot keep the JVM alive
			// if no dialog appears.
			Thread escape = new Thread(() -> {
				while (true)
				{
					for (Window w : Window.getWindows())
					{
						if (w instanceof JDialog && w.isShowing())
						{
							Component pane = ((JDialog)w).getRootPane();
							SwingUtilities.invokeLater(() -> pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED,
								System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
							return;
						}
					}
					Thread.yield();
				}
			});
			escape.setDaemon(true);
			escape.start();
			int[] answer = new int[1];
			// The modal dialog blocks inside invokeAndWait while Swing keeps dispatching events,
			// so the posted Escape reaches it and showDialog returns the answer.
			SwingUtilities.invokeAndWait(() -> answer[0] = SaveConfirmWithDetailsDialog.showDialog(s_Window, "Save Protocol",
				"Save the current protocol before exiting?", "Changed", JOptionPane.YES_NO_CANCEL_OPTION));
			assertEquals(JOptionPane.CANCEL_OPTION, answer[0]);
		}
		finally
		{
			// The general watcher is restarted whatever the outcome, for the tests that follow.
			_watchDialogs();
		}
	}

	/** Loading and storing the Image Processing card keeps a DIC absorption factor of 0.29. */
	@Test
	public void imageProcessingCardKeepsDICAbsorptionFactor() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> BoxerActions.getSharedInstance(s_Window).getNewProtocolFileAction().actionPerformed(null));
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		// Set directly on the protocol, then loaded into the card and stored back; the float 0.29
		// must come through within 0.001.
		protocol.getCombining().getPhaseImage().setDICAbsorptionFactor(0.29f);
		SwingUtilities.invokeAndWait(() -> {
			BoxerAppWindow.getProtocolEditorWizardUI().getImageProcessingCardPanel().updateGuiInfoFromProtocol();
			BoxerAppWindow.getProtocolEditorWizardUI().getImageProcessingCardPanel().retrieveProtocolInfoFromGui();
		});
		assertEquals(0.29f, protocol.getCombining().getPhaseImage().getDICAbsorptionFactor(), 0.001f);
	}

	/** Ticking "Export Image Stack to CellProfiler" in the Acquisition Options card turns on the protocol's CellProfiler export. */
	@Test
	public void acquisitionOptionsCardCellProfilerEditLandsInProtocol() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> BoxerActions.getSharedInstance(s_Window).getNewProtocolFileAction().actionPerformed(null));
		JCheckBox box = _find(BoxerAppWindow.getProtocolEditorWizardUI().getAcquisitionOptionCardPanel(), "Export Image Stack to CellProfiler");
		assertNotNull(box);
		SwingUtilities.invokeAndWait(() -> {
			// setSelected fires no action event; the retrieve call reads the box's state and
			// copies it into the protocol.
			box.setSelected(true);
			BoxerAppWindow.getProtocolEditorWizardUI().getAcquisitionOptionCardPanel().retrieveProtocolInfoFromGui();
		});
		assertTrue(ProtocolConfig.getCurrentProtocol().getOutput().shouldSaveAsCellProfiler());
	}

	/**
	 * The restriction fields refreshed once more for a protocol with a password, the Protocol Info
	 * card's edits committed (as the name field does when it loses focus) keep that password.
	 */
	@Test
	public void refreshedRestrictionFieldsKeepProtocolPassword() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> BoxerActions.getSharedInstance(s_Window).getNewProtocolFileAction().actionPerformed(null));
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		DescriptionCardPanel card = BoxerAppWindow.getProtocolEditorWizardUI().getDescriptionCardPanel();
		SwingUtilities.invokeAndWait(() -> {
			// Password, verify password and the PasswordManager fingerprint are all set, as for a
			// protocol with a saved password. The card is then loaded, its restriction fields
			// refreshed once more and its edits stored back.
			protocol.setPassword("secret");
			protocol.setVerifyPassword("secret");
			protocol.setEncryptedPassword(PasswordManager.getSharedInstance().getProtocolPasswordFingerPrint("secret"));
			card.updateGuiInfoFromProtocol();
			card.updateRestrictionFields();
			card.retrieveProtocolInfoFromGui();
		});
		assertEquals("secret", protocol.getPassword());
	}

	/** Unlocking the Protocol Info card fills in the protocol's own password, which is no edit of the password. */
	@Test
	public void unlockingProtocolInfoCardIsNoPasswordEdit() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> BoxerActions.getSharedInstance(s_Window).getNewProtocolFileAction().actionPerformed(null));
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		DescriptionCardPanel card = BoxerAppWindow.getProtocolEditorWizardUI().getDescriptionCardPanel();
		boolean[] modified = { true };
		SwingUtilities.invokeAndWait(() -> {
			protocol.setPassword("secret");
			protocol.setVerifyPassword("secret");
			card.updateGuiInfoFromProtocol();
			card.unlockUI();
			// Read inside the same event-thread task, right after the unlock. It starts as true so
			// that only a false result passes.
			modified[0] = card.isPasswordModified();
		});
		assertFalse(modified[0]);
	}

	/** A target type picked in the Microscopy card's Target column becomes the channel's target type. */
	@Test
	public void microscopyTargetPickLandsInChannel() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> BoxerActions.getSharedInstance(s_Window).getNewProtocolFileAction().actionPerformed(null));
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		SwingUtilities.invokeAndWait(() -> {
			// The target column is found as the one whose editor is a ComboBoxTableCellEditor over
			// a TargetTypeComboBoxModel. Row 0 is selected so the pick applies to the first
			// channel, which the assertion reads through getWavelengths().get(0).
			for (JTable table : _components(BoxerAppWindow.getProtocolEditorWizardUI().getMicroscopyCardPanel(), JTable.class))
			{
				for (int col = 0; col < table.getColumnCount(); col++)
				{
					TableCellEditor editor = table.getColumnModel().getColumn(col).getCellEditor();
					if (editor instanceof ComboBoxTableCellEditor && ((ComboBoxTableCellEditor)editor).getModel() instanceof TargetTypeComboBoxModel)
					{
						ComboBoxTableCellEditor combo = (ComboBoxTableCellEditor)editor;
						table.setRowSelectionInterval(0, 0);
						((TargetTypeComboBoxModel)combo.getModel()).addElement(new ComboBoxItem("Nuclei", true));
						((TargetTypeComboBoxModel)combo.getModel()).addElement(new ComboBoxItem("Cells", true));
						combo.setSelectedItem("Cells");
					}
				}
			}
		});
		assertEquals("Cells", protocol.getWavelengths().get(0).getTargetType());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Component> List<T> _components(Container container, Class<T> type)
	{
		List<T> found = new Vector<>();
		for (Component c : container.getComponents())
		{
			if (type.isInstance(c))
			{
				found.add((T)c);
			}
			if (c instanceof Container)
			{
				found.addAll(_components((Container)c, type));
			}
		}
		return found;
	}

	/**
	 * Depth-first like _components, but it does not look inside a password field it has found. The
	 * watcher uses the count to pick dialogs with exactly one field.
	 */
	private static List<JPasswordField> _passwordFields(Container container)
	{
		List<JPasswordField> fields = new Vector<>();
		for (Component c : container.getComponents())
		{
			if (c instanceof JPasswordField)
			{
				fields.add((JPasswordField)c);
			}
			else if (c instanceof Container)
			{
				fields.addAll(_passwordFields((Container)c));
			}
		}
		return fields;
	}

	@SuppressWarnings("unchecked")
	public static <T extends AbstractButton> T _find(Container container, String text)
	{
		Component[] children = (container instanceof JMenu) ? ((JMenu)container).getMenuComponents() : container.getComponents();
		for (Component c : children)
		{
			if (c instanceof AbstractButton && text.equals(((AbstractButton)c).getText()))
			{
				return (T)c;
			}
			T found = (c instanceof Container) ? _find((Container)c, text) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	private static void _watchDialogs()
	{
		s_Watching = true;
		// Each pass looks at every showing JDialog. A chooser with a pending file gets it and is
		// approved. A dialog without a chooser, with a pending password and exactly one password
		// field, gets the password, and postActionEvent fires the field's action as Enter would.
		// Any other dialog without a chooser is disposed. Each answer clears its field before it
		// is posted, so a later pass cannot give it twice. All changes go through invokeLater onto
		// the event thread.
		Thread watcher = new Thread(() -> {
			while (s_Watching)
			{
				for (Window w : Window.getWindows())
				{
					if (w instanceof JDialog && w.isShowing())
					{
						JDialog dialog = (JDialog)w;
						JFileChooser chooser = _find(dialog);
						File file = s_ChooserFile;
						if (chooser != null && file != null)
						{
							s_ChooserFile = null;
							SwingUtilities.invokeLater(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
						}
						else if (chooser == null && s_Password != null && _passwordFields(dialog).size() == 1)
						{
							String password = s_Password;
							s_Password = null;
							SwingUtilities.invokeLater(() -> {
								JPasswordField field = _passwordFields(dialog).get(0);
								field.setText(password);
								field.postActionEvent();
							});
						}
						else if (chooser == null)
						{
							SwingUtilities.invokeLater(dialog::dispose);
						}
					}
				}
				try
				{
					// 100 ms between passes; an interrupt ends the watcher.
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		});
		watcher.setDaemon(true);
		watcher.start();
	}

	/**
	 * Returns the first JFileChooser found depth-first under the container, or null if there is
	 * none.
	 */
	private static JFileChooser _find(Container container)
	{
		for (Component c : container.getComponents())
		{
			JFileChooser chooser = (c instanceof JFileChooser) ? (JFileChooser)c : (c instanceof Container) ? _find((Container)c) : null;
			if (chooser != null)
			{
				return chooser;
			}
		}
		return null;
	}
}
