/*
 * Registers an empty lens map for the mounted lens, then uses the new-protocol action to get a
 * fresh protocol and makes its first channel a Cy3 excitation, Cy5 emission one. Two routes to
 * Signal Max are checked: calling the card's objective-change handler on a channel already set to
 * Signal Max, and choosing Signal Max in the table's image-type combo editor. Both routes expect
 * the channel's Z step to equal the lens's depth of field, computed from the camera's X pixel size
 * and the Cy5 emission filter wavelength. Tear-down removes the map entry and runs the
 * new-protocol action once more.
 */
package com.api.applications.boxer.ui.panels.protocoleditor;

import static org.junit.Assert.assertEquals;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.ui.actions.BoxerActions;
import com.api.applications.boxer.ui.components.userdefined.ImageTypeComboBoxModel;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.icsconnector.data.LensIdMap;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.ui.components.ComboBoxTableCellEditor;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The protocol editor's microscopy (channels) card on the main window of an imager application
 * connected to the emulator, with a lens map for the protocol's objective as the application
 * configurations have.
 */
public class MicroscopyCardPanelTest
{
	private static BoxerAppWindow s_Window;
	private static int s_LensId;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestImagerApplication.start();
		TestImagerApplication.connectInstrument();
		s_Window = TestImagerApplication.openMainWindow();
		// The lens id is kept so that tear-down removes exactly the map entry added here and the
		// expected value uses the same lens.
		s_LensId = ScanManager.getSharedInstance().getCurrentLens().getId();
		ScanManager.getSharedInstance().getLensIdMapList().put(s_LensId, new LensIdMap());
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		ScanManager.getSharedInstance().getLensIdMapList().remove(s_LensId);
		// The tests that follow get a new protocol, not the Signal Max channel
		SwingUtilities.invokeAndWait(() -> {
			ProtocolConfig.getCurrentProtocol().clearChangeCodes();
			BoxerActions.getSharedInstance(s_Window).getNewProtocolFileAction().actionPerformed(null);
		});
		TestImagerApplication.restore();
	}

	/** A new objective gives a Signal Max channel the depth of field at its emission filter (Cy3 | Cy5). */
	@Test
	public void objectiveChangeSetsSignalMaxZStepFromEmissionFilter() throws Exception
	{
		Wavelength channel = _newCy3Cy5Channel();
		channel.setImageModeName(ImageModeConfig.IMAGE_TYPE_SIGNAL_MAX_STR);
		// The handler is called directly on the event thread instead of switching the objective,
		// so only its effect on the existing channel is tested.
		SwingUtilities.invokeAndWait(() -> BoxerAppWindow.getProtocolEditorWizardUI().getMicroscopyCardPanel().objectiveSelectionChanged(true));
		assertEquals(_cy5DepthOfField(), channel.getZ_step_um(), 1e-9);
	}

	/** Choosing Signal Max for a Cy3 | Cy5 channel sets its Z step to the depth of field at Cy5. */
	@Test
	public void signalMaxChoiceSetsZStepFromEmissionFilter() throws Exception
	{
		Wavelength channel = _newCy3Cy5Channel();
		SwingUtilities.invokeAndWait(() -> {
			// Takes the first JTable found by a depth-first search of the card.
			JTable table = _find(BoxerAppWindow.getProtocolEditorWizardUI().getMicroscopyCardPanel(), JTable.class);
			// Checks every column for a combo editor backed by the image-type model. Row 0 is
			// selected first so the choice applies to the first row, matching the first channel
			// edited by the helper.
			for (int col = 0; col < table.getColumnCount(); col++)
			{
				TableCellEditor editor = table.getColumnModel().getColumn(col).getCellEditor();
				if (editor instanceof ComboBoxTableCellEditor && ((ComboBoxTableCellEditor)editor).getModel() instanceof ImageTypeComboBoxModel)
				{
					table.setRowSelectionInterval(0, 0);
					((ComboBoxTableCellEditor)editor).setSelectedItem(ImageModeConfig.IMAGE_TYPE_SIGNAL_MAX_STR);
				}
			}
		});
		assertEquals(ImageModeConfig.IMAGE_TYPE_SIGNAL_MAX_STR, channel.getImageModeName());
		assertEquals(_cy5DepthOfField(), channel.getZ_step_um(), 1e-9);
	}

	private static Wavelength _newCy3Cy5Channel() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			ProtocolConfig.getCurrentProtocol().clearChangeCodes();
			BoxerActions.getSharedInstance(s_Window).getNewProtocolFileAction().actionPerformed(null);
		});
		// The first channel of the protocol just created; its filters are set directly on the
		// object, not through the table.
		Wavelength channel = ProtocolConfig.getCurrentProtocol().getWavelengths().get(0);
		channel.setExFilterName("Cy3");
		channel.setEmFilterName("Cy5");
		return channel;
	}

	private static double _cy5DepthOfField()
	{
		ICScanner scanner = ICScanner.getSharedInstance();
		ICLen lens = scanner.getICLenList().getLensById(s_LensId);
		// Uses the Cy5 emission wavelength even though the excitation filter is Cy3, so a Z step
		// taken from the excitation filter would not match.
		return lens.getDepthOfField_um(scanner.getCamera().getPixelSizeX_um(), scanner.getFilterSet().getEmFilterWheel().getFilterByName("Cy5").getWaveLength_nm());
	}

	/**
	 * Depth-first, pre-order search that returns the first component of the given type, or null
	 * when there is none. A matching container is returned before its children are searched.
	 */
	private static <T extends Component> T _find(Container container, Class<T> type)
	{
		for (Component c : container.getComponents())
		{
			if (type.isInstance(c))
			{
				return type.cast(c);
			}
			// Components that are not containers end the descent along that branch.
			T found = (c instanceof Container) ? _find((Container)c, type) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}
}
