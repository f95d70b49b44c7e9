/*
 * Drives the shared Plate/Slide Manager dialog of one main window, opened once for the whole
 * class, and checks what its refresh events do to PlateConfig, the current protocol and the plate
 * combo boxes. Each test writes plate files with _savePlate and announces them through _manager,
 * which runs refresh on the event thread and waits for it. The test then reads the results,
 * finding the combo boxes with _lists. The protocol's plate is kept before every test and looked
 * up again by name afterwards, once the test plate's file is deleted and the configuration
 * reloaded.
 */
package com.api.applications.boxer.ui.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.api.applications.boxer.config.devicemanager.DeviceWrapper;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.xml.XmlWriter;
import com.api.applications.boxer.events.DeviceManagerEvent;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.ui.actions.ProtocolFileActionsTest;
import com.api.applications.boxer.ui.components.userdefined.PlatesAndSlidesComboBox;
import com.api.applications.boxer.ui.dialogs.devicemanager.NewPlateDialog;
import com.api.applications.boxer.ui.frames.devicemanager.DeviceManagerDialog;
import com.api.icsconnector.data.WellInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The plate/slide lists of the Setup screen (dashboard and Plate/Slide card) follow the plate
 * definitions of the Plate/Slide Manager, on the main window of an imager application connected
 * to the emulator. A plate is saved into the user's plate folder as the manager's Save As does.
 */
public class DeviceManagerPlateListsTest
{
	/**
	 * Plate name and file stem of the test plate; deletePlate removes NAME.xplt after every test.
	 */
	private static final String NAME = "My Test Plate";
	/**
	 * Main window opened once in setUp; the manager dialog and the combo-box search both start
	 * from it.
	 */
	private static BoxerAppWindow s_Window;
	/**
	 * Plate of the current protocol before each test; only its name is used when the protocol is
	 * put back.
	 */
	private IDevice m_ProtocolDevice;

	/**
	 * Start, connect and window opening run in this order once for all tests, so every test shares
	 * the same application state.
	 */
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestImagerApplication.start();
		TestImagerApplication.connectInstrument();
		s_Window = TestImagerApplication.openMainWindow();
	}

	@AfterClass
	public static void tearDown()
	{
		TestImagerApplication.restore();
	}

	@Before
	public void keepProtocolDevice()
	{
		m_ProtocolDevice = ProtocolConfig.getCurrentProtocol().getDevice();
	}

	@After
	public void deletePlate() throws Exception
	{
		// Runs after every test, failed ones included, so a plate left by one test does not reach
		// the next; delete() just returns false when no NAME file was saved.
		new File(PlateConfig.getUserRepositoryPath(), NAME + ".xplt").delete();
		PlateConfig.loadConfig();
		_manager(null, DeviceManagerEvent.DME_PLATE_REMOVED);
		// The kept device is looked up again by name in the reloaded definitions, so the protocol
		// gets the current object for that plate.
		SwingUtilities.invokeAndWait(() -> ProtocolConfig.getCurrentProtocol().setPlate(PlateConfig.getPlates().get(m_ProtocolDevice.getName())));
	}

	@Test
	public void newPlateIsListedAtOnce() throws Exception
	{
		// One plate with a 1000 µm bottom, written and announced as added.
		_manager(_savePlate(NAME, 1000), DeviceManagerEvent.DME_PLATE_ADDED);

		List<PlatesAndSlidesComboBox> lists = _lists(s_Window, new ArrayList<PlatesAndSlidesComboBox>());
		// Exactly two combo boxes: the dashboard's and the Plate/Slide card's.
		assertEquals(2, lists.size());
		for (PlatesAndSlidesComboBox list : lists)
		{
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < list.getItemCount(); i++)
			{
				// Items are compared by trimmed text, so spaces around a displayed name do not
				// hide it.
				names.add(list.getItemAt(i).toString().trim());
			}
			// The full name list is the failure message.
			assertTrue(names.toString(), names.contains(NAME));
		}
	}

	/** The protocol's plate edited in the manager: the protocol and the lists take the new definition. */
	@Test
	public void editedProtocolPlateIsTakenOver() throws Exception
	{
		_manager(_savePlate(NAME, 1000), DeviceManagerEvent.DME_PLATE_ADDED);
		// Makes the new plate the protocol's own before editing it, so the edit below concerns the
		// protocol's plate.
		SwingUtilities.invokeAndWait(() -> ProtocolConfig.getCurrentProtocol().setPlate(PlateConfig.getPlates().get(NAME)));

		// Rewrites the same file with 900 µm in place of 1000 and announces an edit.
		_manager(_savePlate(NAME, 900), DeviceManagerEvent.DME_PLATE_EDITED);
		Plate edited = PlateConfig.getPlates().get(NAME);
		assertEquals(900, edited.getBottomThickness_um(), 0);
		// assertSame: the protocol must hold the very Plate now in PlateConfig, not an equal copy
		// or the object from before the edit.
		assertSame(edited, ProtocolConfig.getCurrentProtocol().getDevice());
		for (PlatesAndSlidesComboBox list : _lists(s_Window, new ArrayList<PlatesAndSlidesComboBox>()))
		{
			// Each combo box selection wraps that same object too.
			assertSame(edited, ((DeviceWrapper)list.getSelectedItem()).getDevice());
		}
	}

	/**
	 * A protocol opened from its file holds its own plate, whose well map is built at opening:
	 * deleting another plate in the manager leaves the protocol on its plate.
	 */
	@Test
	public void openedProtocolKeepsPlateWhenAnotherIsDeleted() throws Exception
	{
		File plate = _savePlate(NAME, 1000);
		_manager(plate, DeviceManagerEvent.DME_PLATE_ADDED);
		_manager(_savePlate("Other Plate", 1000), DeviceManagerEvent.DME_PLATE_ADDED);
		File protocol = File.createTempFile("Opened", ".xaqp");
		// The protocol is written with NAME's plate read from its file, then moved back to the
		// kept plate before loading, so after loadFile its plate can only have come from the
		// protocol file.
		ProtocolConfig.getCurrentProtocol().setPlate(PlateConfig.readPlate(plate, false));
		ProtocolConfig.writeFile(ProtocolConfig.getCurrentProtocol(), protocol, null);
		ProtocolConfig.getCurrentProtocol().setPlate(m_ProtocolDevice);
		ProtocolConfig.loadFile(protocol);

		// Deletion as the manager does it: file removed, entry removed from the dialog's map, then
		// the removal event.
		new File(PlateConfig.getUserRepositoryPath(), "Other Plate.xplt").delete();
		DeviceManagerDialog.getSharedInstance(s_Window).removePlateFromMap("Other Plate");
		_manager(null, DeviceManagerEvent.DME_PLATE_REMOVED);
		// Compared by name, because the opened protocol holds its own Plate object.
		assertEquals(NAME, ProtocolConfig.getCurrentProtocol().getDevice().getName());
	}

	/** Closing the "Confirm Update" prompt, as with No, keeps the customized copy of a factory plate. */
	@Test
	public void closedUpdatePromptKeepsCustomizedPlate() throws Exception
	{
		File factory = PlateConfig.asApplicationFile(new File("Standard 96 well plate.xplt"));
		Plate plate = PlateConfig.readPlate(factory, false);
		// The customized copy has the factory plate's name but a bottom 100 µm thicker, and is
		// written to the user folder, so the two definitions differ.
		File custom = _savePlate(plate.getName(), plate.getBottomThickness_um() + 100);
		try
		{
			NewPlateDialog[] dialog = new NewPlateDialog[1];
			// The dialog is built on the event thread; the one-element array carries it out of the
			// lambda.
			SwingUtilities.invokeAndWait(() -> dialog[0] = new NewPlateDialog(DeviceManagerDialog.getSharedInstance(s_Window), false, plate));
			JButton apply = ProtocolFileActionsTest._find(dialog[0], "Apply");
			// invokeLater, not invokeAndWait: the Apply click may open the prompt from inside the
			// event thread, and the test thread must stay free to look for it.
			SwingUtilities.invokeLater(apply::doClick);
			Window prompt = null;
			// Polls the showing windows every 100 ms, up to 100 times (about 10 s), for a dialog
			// titled Confirm Update.
			for (int i = 0; i < 100 && prompt == null; i++, Thread.sleep(100))
			{
				for (Window window : Window.getWindows())
				{
					if (window instanceof JDialog && window.isShowing() && "Confirm Update".equals(((JDialog)window).getTitle()))
					{
						prompt = window;
					}
				}
			}
			// Effectively final copy for the lambda.
			Window closed = prompt;
			// WINDOW_CLOSING is what the window's close button sends, so the prompt goes away
			// without either answer being chosen.
			SwingUtilities.invokeAndWait(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
			SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
			// The custom file must still exist after the dialog is gone.
			assertTrue(custom.exists());
		}
		finally
		{
			// Removes the custom file even when an assertion fails, since deletePlate only removes
			// NAME's file.
			custom.delete();
		}
	}

	@Test
	public void wellsOfAPlateEditedToNoSpacingLieOneWellApart() throws Exception
	{
		// Works on a clone so the shared definition in PlateConfig keeps its spacing.
		Plate plate = (Plate)PlateConfig.getPlates().get("PE ViewPlate-96 6005182 96-well plate").clone();
		// Builds the well map before the spacing changes, so the test sees whether the edit
		// reaches a map already made.
		plate.getWellMap();
		plate.setWellSpacingHorizontal_MM(0);
		plate.setWellSpacingVertical_MM(0);
		double[] x = new double[2];
		// Keeps the X centres of columns 0 and 1 in row 0.
		for (WellInfo well : plate.getWellMap().values())
			if (well.getWellRow() == 0 && well.getWellCol() < 2)
				x[well.getWellCol()] = well.getNominalCenterPositionX_um();
		// With zero spacing, neighbouring centres differ by the well width alone; for example, a
		// width of 6.4 mm gives 6400 µm.
		assertEquals(plate.getWellParametersWidth_MM() * 1000, x[1] - x[0], 1e-6);
	}

	private static File _savePlate(String name, double bottomThickness_um)
	{
		// Copies the first plate in sorted order, so the saved plates share its layout and differ
		// only in name and bottom thickness.
		Plate plate = (Plate)PlateConfig.getSortedPlates().firstElement().clone();
		plate.setName(name);
		plate.setBottomThickness_um(bottomThickness_um);
		File file = new File(PlateConfig.getUserRepositoryPath(), name + ".xplt");
		XmlWriter xmlWriter = new XmlWriter();
		// A PlateList root with version 1.0 wrapping the single plate, written as name.xplt in the
		// user plate folder.
		xmlWriter.element("PlateList").attribute("version", "1.0").elementPlate(plate, false).end();
		xmlWriter.write(file);
		return file;
	}

	private static void _manager(File file, int eventID) throws Exception
	{
		// Runs refresh on the event thread and waits, so the caller's next reads see the finished
		// update; file is null for a removal.
		SwingUtilities.invokeAndWait(() -> DeviceManagerDialog.getSharedInstance(s_Window).refresh(file, eventID));
	}

	/**
	 * Depth-first over the component tree; a matching box is added without searching inside it,
	 * and the list passed in is filled and returned.
	 */
	private static List<PlatesAndSlidesComboBox> _lists(Container container, List<PlatesAndSlidesComboBox> lists)
	{
		for (Component component : container.getComponents())
		{
			if (component instanceof PlatesAndSlidesComboBox)
			{
				lists.add((PlatesAndSlidesComboBox)component);
			}
			else if (component instanceof Container)
			{
				_lists((Container)component, lists);
			}
		}
		return lists;
	}
}
