/*
 * Displays the current acquisition protocol's channels as a selectable, reorderable list and turns
 * mouse gestures on a row into acquisition actions. The list model reads the channels straight
 * from the protocol it last received through protocol or polychroic events and refreshes on every
 * channel event, while the list keeps its single selection in step with the current channel held
 * by NonProtocolModel in both directions. Presses and releases are paired into single or double
 * clicks by timing and distance; a single click is delayed on a timer so that a double click can
 * cancel it. Drag and drop rotates the protocol's own wavelength list, renumbers it and broadcasts
 * a channels change, and a popup menu offers insert, edit and remove for the row under the
 * pointer.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.ChannelModifiedEvent;
import com.api.applications.boxer.events.ChannelsEvent;
import com.api.applications.boxer.events.CurrentChannelEvent;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PolychroicEvent;
import com.api.applications.boxer.listeners.ChannelModifiedListener;
import com.api.applications.boxer.listeners.ChannelsListener;
import com.api.applications.boxer.listeners.CurrentChannelListener;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.PolychroicListener;
import com.api.applications.boxer.ui.actions.MiniScanAction;
import com.api.applications.boxer.ui.actions.RemoveChannelAction;
import com.api.applications.boxer.ui.actions.SnapshotChannelAction;
import com.api.applications.boxer.ui.components.userdefined.ApertureSpinner;
import com.api.applications.boxer.ui.components.userdefined.ChannelFilterIcon;
import com.api.applications.boxer.ui.components.userdefined.UserDefinedWavelengthMenu;
import com.api.applications.boxer.ui.dialogs.ChannelEditDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Cursors;
import com.api.icsconnector.hardware.ICFilterSet;
import com.api.icsconnector.hardware.ICScanner;
import com.api.image.FiveDImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractListModel;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A JList which displays the channels defined for the current protocol and
 * manages the current channel. The currently selected item is drawn with the
 * selection color. Selecting an item sets it as the current channel. A single
 * click takes a snapshot of the channel, an Alt-click runs a mini scan, and a
 * Ctrl-click or double click starts focus digitization for the channel.
 * Channels can be reordered by drag and drop.
 */
public class ChannelList extends JList<Wavelength> implements ListSelectionListener,
        CurrentChannelListener, MouseListener, ChannelsListener {

    /**
     * Reorders channels within this list; drops are accepted only when the target component is a
     * ChannelList, and the flavor of the dragged data is checked later in importData.
     */
    private class ChannelTransferHandler extends TransferHandler {

        ChannelTransferHandler(String name) {
            super(name);
        }

        @Override
        public boolean canImport(TransferHandler.TransferSupport info) {
            if (info.getComponent() instanceof ChannelList) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Exports the single selected channel; any other component yields no transferable, so no
         * drag starts.
         */
        @Override
        public Transferable createTransferable(JComponent c) {
            if (!(c instanceof ChannelList)) {
                return null;
            }
            return new TransferData(((ChannelList) c).getSelectedValue());
        }

        /**
         * The reorder is done entirely in importData on the protocol's wavelength list, so the
         * source side has nothing to clean up after the drag.
         */
        @Override
        public void exportDone(JComponent source, Transferable data, int action) {
        }

        @Override
        public int getSourceActions(JComponent c) {
            return TransferHandler.COPY_OR_MOVE;
        }

        /**
         * Moves the dragged channel to the insertion point, renumbers every channel and announces
         * the change; a paste that is not a drop, unreadable data or data that is not a Wavelength
         * is refused with false.
         */
        @Override
        public boolean importData(TransferHandler.TransferSupport info) {
            Wavelength data = null;
            if (!info.isDrop()) {
                return false;
            }
            Transferable t = info.getTransferable();
            try {
                // The transferable advertises exactly one flavor, so the first one is the one to
                // ask for.
                Object obj = t.getTransferData(t.getTransferDataFlavors()[0]);
                if (!(obj instanceof Wavelength)) {
                    return false;
                }
                data = (Wavelength) obj;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (UnsupportedFlavorException e) {
                e.printStackTrace();
                return false;
            }

            // With DropMode.INSERT this index names the gap between rows, from 0 (above the first
            // row) up to the row count (below the last).
            int targetLocation = ChannelList.this.getDropLocation().getIndex();

            // The protocol's list is changed in place, so the new order is what the list model and
            // the protocol both see afterwards.
            ArrayList<Wavelength> wavelength_list = ProtocolConfig.getCurrentProtocol().getWavelengths();

            int dstIndex = targetLocation;

            int srcIndex = wavelength_list.indexOf(data);

            // A negative drop index is treated as the last position of the list.
            if (dstIndex < 0) {
                dstIndex = wavelength_list.size() - 1;
            }

            // Moving down: with [A,B,C,D], dragging A (0) into the gap before D (3) rotates
            // subList(0,3) [A,B,C] left by one into [B,C,A], giving [B,C,A,D]. Dropping in the gap
            // directly below the dragged row moves nothing.
            if (srcIndex < dstIndex) {
                java.util.Collections.rotate(wavelength_list.subList(srcIndex, dstIndex), -1);
            } else {
                // Moving up or staying: dragging D (3) into the gap before B (1) rotates
                // subList(1,4) [B,C,D] right by one into [D,B,C], giving [A,D,B,C]; when source
                // and target are equal the one-element sublist stays as it is.
                java.util.Collections.rotate(wavelength_list.subList(dstIndex, srcIndex + 1), 1);
            }

            // Each channel's stored index is rewritten to match its new position, so code that
            // looks channels up by index sees the new order.
            for (int i_wave = 0; i_wave < wavelength_list.size(); i_wave++) {
                wavelength_list.get(i_wave).setIndex(i_wave);
            }
            // This list and its model both listen for the channels event, so the rows are
            // repainted and the current channel is selected again at its new row.
            EventNotifier.getInstance().notifyChannelsChanged();

            return true;
        }
    }

    /**
     * Carries one Wavelength during a drag. It advertises a single flavor and returns the wrapped
     * channel whatever flavor is asked for.
     */
    private class TransferData implements Transferable {

        Wavelength mData = null;

        public TransferData(Wavelength data) {
            mData = data;
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            return mData;
        }

        public DataFlavor[] getTransferDataFlavors() {
            DataFlavor[] flavors = new DataFlavor[1];
            flavors[0] = DataFlavor.imageFlavor;
            return flavors;
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return DataFlavor.imageFlavor == flavor ? true : false;
        }
    }

    /**
     * The ListModel which is part of the JList. This propagates the underlying
     * item's changes directly to the JList, so the page does not have to be
     * refreshed when the list changes.
     */
    private class ChannelListModel extends AbstractListModel<Wavelength> implements CurrentProtocolListener, ChannelModifiedListener, ChannelsListener, PolychroicListener {

        /**
         * Null until a protocol or polychroic event from the current protocol arrives; until then
         * the list shows no rows.
         */
        private AcquisitionProtocol mProtocol = null;

        /**
         * The model registers itself for all four notifications, so it stays current for as long
         * as the notifier keeps it.
         */
        public ChannelListModel() {
            EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
            EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNEL_MODIFIED_PROPERTY, this);
            EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNELS_PROPERTY, this);
            EventNotifier.getInstance().addPropertyListener(EventNotifier.POLYCHROIC_PROPERTY, this);
        }

        /**
         * Rows are read from the protocol on every call rather than copied, so they always reflect
         * the protocol's present order.
         */
        @Override
        public Wavelength getElementAt(int index) {
            if (mProtocol != null) {
                return mProtocol.getWavelengths().get(index);
            }
            return null;
        }

        @Override
        public int getSize() {
            if (mProtocol != null) {
                return mProtocol.getWavelengths().size();
            }
            return 0;
        }

        /**
         * Only events from the current protocol switch the displayed protocol; the whole range is
         * marked changed because the number of rows may differ. With no rows the range is 0 to -1.
         */
        @Override
        public void protocolChange(CurrentProtocolEvent e) {
            if (e.isFromCurrentProtocol()) {
                mProtocol = e.getProtocol();
                fireContentsChanged(this, 0, getSize() - 1);
            }
        }

        /**
         * A polychroic change also replaces the protocol reference and redraws every row, because
         * each row's label compares its own polychroic with the protocol's.
         */
        @Override
        public void polychroicChange(PolychroicEvent e) {
            if (e.isFromCurrentProtocol()) {
                mProtocol = e.getProtocol();
                fireContentsChanged(this, 0, getSize() - 1);
            }
        }

        /**
         * Channel add, remove or reorder keeps the same protocol object and only redraws every
         * row.
         */
        @Override
        public void channelsChange(ChannelsEvent e) {
            if (e.isFromCurrentProtocol()) {
                fireContentsChanged(this, 0, getSize() - 1);
            }
        }

        @Override
        public void channelModified(ChannelModifiedEvent e) {
            if (e.isFromCurrentProtocol()) {
                fireContentsChanged(this, 0, getSize() - 1);
            }
        }
    }

    /**
     * One JLabel is reused to paint every row, so each call must set text, colors and font again;
     * any property left unset carries over from the row painted before.
     */
    private class ChannelRenderer extends JLabel implements ListCellRenderer<Wavelength> {

        /**
         * The channel of the last painted row; JList prepares the renderer for the hovered cell
         * before asking for its tooltip, so getToolTipText reads the row under the pointer.
         */
        private Wavelength mWavelength = null;

        @Override
        public Component getListCellRendererComponent(JList<? extends Wavelength> list, Wavelength value, int index, boolean isSelected, boolean cellHasFocus) {

            // Skips text and icon for a null value, while the colors below are still applied.
            if ((value instanceof Wavelength)) {
                mWavelength = value;
                String label = value.getLabel_Em();

                // check for polychroic mismatch
                AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
                // Appends the channel's polychroic name only when it is set, not empty and differs
                // from the protocol's; for example, label "Em1" with channel polychroic "P2"
                // against protocol polychroic "P1" shows "Em1 (P2)".
                if (protocol != null
                        && protocol.getPolychroic() != null
                        && mWavelength.getWave_polychroic() != null
                        && mWavelength.getWave_polychroic().getName() != null
                        && !mWavelength.getWave_polychroic().getName().isEmpty()
                        && !mWavelength.getWave_polychroic().getName().equals(protocol.getPolychroic().getName())) {
                    label += " (" + mWavelength.getWave_polychroic().getName() + ")";
                }
                setText(label);

                // Until the main window is ready no icon is built, so the label keeps whatever
                // icon an earlier row left on it.
                if (BoxerAppWindow.isReady()) {
                    // The filter wavelengths in nanometres are truncated to whole numbers before
                    // being mapped to display colors; the icon shows the excitation and emission
                    // colors side by side.
                    Color Ex_color = FiveDImage.wavelength2RGB((int) (mWavelength.getExFilterWavelength_nm()));
                    Color Em_color = FiveDImage.wavelength2RGB((int) (mWavelength.getEmFilterWavelength_nm()));
                    setIcon(new ChannelFilterIcon(Ex_color, Em_color));
                }
            }

            // Selected rows take the look-and-feel's selection colors; other rows take the plain
            // list background.
            if (isSelected) {
                setBackground(UIManager.getColor("List[Selected].textBackground"));
                setForeground(UIManager.getColor("List[Selected].textForeground"));
            } else {
                // The background is copied into a plain Color so its components can be offset
                // below.
                Color color = new Color(UIManager.getColor("List.background").getRGB());
                int darker = (index % 2) == 0 ? 0 : 0; // row shading offset; all rows use the same shade
                setBackground(new Color(color.getRed() - darker, color.getGreen() - darker, color.getBlue() - darker));
                setForeground(UIManager.getColor("foreground"));
            }

            setEnabled(list.isEnabled());
            setFont(list.getFont());
            // JLabel is not opaque by default, and without this the background color set above
            // would not be painted.
            setOpaque(true);
            return this;
        }

        /**
         * Adds 4 pixels of height to every row so the icons and text have room.
         */
        @Override
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            size.height += 4;
            return size;
        }

        /**
         * Builds an HTML table of the hovered channel's settings; the rows shown depend on the
         * channel's imaging mode and on whether the application is confocal.
         */
        @Override
        public String getToolTipText() {
            // Returned unchanged when no row has been painted yet.
            String toolTipHTML = "hello";
            if (mWavelength != null) {
                ICFilterSet filterSet = ICScanner.getSharedInstance().getFilterSet();
                String exFilterName = mWavelength.getExFilterName();
                String emFilterName = mWavelength.getEmFilterName();
                // The filter wheels' own tooltips come wrapped in html tags; those are stripped so
                // the fragments can sit inside cells of this one HTML table.
                String exFilterWheelToolTipHTML = filterSet.getExFilterWheel().getFilterByName(exFilterName).getToolTipsHtmlString().replace("<html>", "").replace("</html>", "");
                String emFilterWheelToolTipHTML = filterSet.getEmFilterWheel().getFilterByName(emFilterName).getToolTipsHtmlString().replace("<html>", "").replace("</html>", "");
                toolTipHTML = "<HTML><TABLE>";
                toolTipHTML += "<TR><TD align=\"right\">Name:</TD><TD>" + mWavelength.getLabel_Em() + "</TD></TR>";
                toolTipHTML += "<TR><TD align=\"right\">Excitation:</TD><TD>" + mWavelength.getExFilterName() + "</TD></TR>";
                toolTipHTML += "<TR><TD></TD><TD><small>" + exFilterWheelToolTipHTML + "</small></TD></TR>";
                toolTipHTML += "<TR><TD align=\"right\">Emission:</TD><TD>" + mWavelength.getEmFilterName() + "</TD></TR>";
                toolTipHTML += "<TR><TD></TD><TD><small>" + emFilterWheelToolTipHTML + "</small></TD></TR>";

                // polychroic, if one is defined for the channel
                if (mWavelength.getWave_polychroic() != null
                        && mWavelength.getWave_polychroic().getName() != null
                        && !mWavelength.getWave_polychroic().getName().isEmpty()) {
                    {
                        toolTipHTML += "<TR><TD align=\"right\">Polychroic:</TD><TD>" + mWavelength.getWave_polychroic().getName() + "</TD></TR>";
                    }
                }

                toolTipHTML += "<TR><TD align=\"right\">Target Type:</TD><TD>" + mWavelength.getTargetType() + "</TD></TR>";
                // Exposure is shown with five decimals, so 0.1 s reads "0.10000"; the focus offset
                // uses two.
                toolTipHTML += "<TR><TD align=\"right\">Exposure:</TD><TD>" + String.format("%.5f", mWavelength.getExposure_sec()) + "</TD></TR>";
                toolTipHTML += "<TR><TD align=\"right\">Focus Offset:</TD><TD>" + String.format("%.2f", mWavelength.getFocusOffset_um()) + "</TD></TR>";

                toolTipHTML += "<TR><TD align=\"right\">Imaging Mode:</TD><TD>" + mWavelength.getImageModeName() + "</TD></TR>";
                // Exactly one group of Z or averaging rows is chosen: the Z section for 2.5D,
                // slice count and step for either 3D mode, frames to average for 2D, and none when
                // the mode name matches none of these.
                if (ImageModeConfig.isMatchingAndValid(mWavelength.getImageModeName(), ImageModeConfig.IMAGE_TYPE_2_AND_HALF_D)) {
                    toolTipHTML += "<TR><TD align=\"right\">Z Section:</TD><TD>" + String.format("%.2f", mWavelength.getZ_section_um()) + "</TD></TR>";
                } else if (ImageModeConfig.isMatchingAndValid(mWavelength.getImageModeName(), ImageModeConfig.IMAGE_TYPE_3D) || ImageModeConfig.isMatchingAndValid(mWavelength.getImageModeName(), ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION)) {
                    toolTipHTML += "<TR><TD align=\"right\">Z Slices:</TD><TD>" + mWavelength.getNumZ_steps() + "</TD></TR>";
                    toolTipHTML += "<TR><TD align=\"right\">Z Step:</TD><TD>" + String.format("%.1f", mWavelength.getZ_step_um()) + "</TD></TR>";
                } else if (ImageModeConfig.isMatchingAndValid(mWavelength.getImageModeName(), ImageModeConfig.IMAGE_TYPE_2D)) {
                    toolTipHTML += "<TR><TD align=\"right\">Frames to Average:</TD><TD>" + mWavelength.getFramesToAvg() + "</TD></TR>";
                }

                // Aperture and laser rows appear only on a confocal system.
                if (BaseApplication.getInstance().isConfocal()) {
                    toolTipHTML += "<TR><TD align=\"right\">Open Aperture:</TD><TD>" + mWavelength.getOpenAperture() + "</TD></TR>";
                    if (!mWavelength.getOpenAperture()) {
                        // The aperture is converted from rows to Airy units using the lens
                        // currently selected in the protocol editor, not one stored with the
                        // channel.
                        int Lens = BoxerAppWindow.getProtocolEditorWizardUI().getObjectiveCardPanel().getSelectedLensId();
                        Double val = ApertureSpinner.rowsToAperture(mWavelength.getExFilterName(),
                                Lens,
                                mWavelength.getAperture_rows());
                        // For example a value of 1.234 with 5 rows reads "1.23 (5 rows)".
                        toolTipHTML += "<TR><TD align=\"right\">Aperture (AU):</TD><TD>" + String.format("%.2f (%d rows)", val, mWavelength.getAperture_rows()) + "</TD></TR>";
                    }
                    toolTipHTML += "<TR><TD align=\"right\">Laser Power:</TD><TD>" + mWavelength.getLaser_power_pct() + "</TD></TR>";
                }

                toolTipHTML += "</TABLE></HTML>";
            }

            return toolTipHTML;

        }
    }

    /**
     * Create a new <code>ChannelList</code>.
     */
    public ChannelList() {
        //Set the list model for the list
        super.setModel(new ChannelListModel());
        // The popup is built once here and refilled for each right-click by updateDefinedChannels.
        m_PopupMenu = new ChannelListPopupMenu();

        //Set the selection mode for this list
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        //Set the renderer for this list
        ListCellRenderer<Wavelength> renderer = new ChannelRenderer();
        // Single selection, set just above, keeps getSelectedValue meaning the one current
        // channel.
        setCellRenderer(renderer);

        //Add a mouse listener to handle changing selection
        addMouseListener(this);

        //Add Listener to the source list so we can see changes
        addListSelectionListener(this);

        //Set ability for vertical ordering of channels
        setTransferHandler(new ChannelTransferHandler("background"));
        setDragEnabled(true);
        // INSERT mode makes the drop location a gap between rows, which importData relies on.
        setDropMode(DropMode.INSERT);

        //Register for events of interest
        EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_CHANNEL_PROPERTY, this);
        // The list itself also listens for channel changes so it can reselect the current channel
        // after a reorder or removal.
        EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNELS_PROPERTY, this);
    }

    /**
     * Handle the channels changed event.
     *
     * @param e the channels event
     * @see ChannelsListener#channelsChange(ChannelsEvent)
     */
    @Override
    public void channelsChange(ChannelsEvent e) {
        // After a channels change the current channel may sit at a new row, so it is looked up
        // again from NonProtocolModel.
        _setCurrentChannel(NonProtocolModel.getInstance().getCurrentWavelength());
    }

    /**
     * Handle the current channel changed event.
     *
     * @param e the current channel event
     * @see CurrentChannelListener#currentChannelChange(CurrentChannelEvent)
     */
    @Override
    public void currentChannelChange(CurrentChannelEvent e) {
        _setCurrentChannel(e.getChannel());
    }

    /**
     * Set this channel selected.
     *
     * @param channel the channel to select
     */
    private void _setCurrentChannel(Wavelength channel) {
        //Set the list selection enabled for this channel
        ListModel model = this.getModel();
        // Matches by identity, not equality; if the channel is not in the list, the selection is
        // left as it was.
        for (int i = 0; i < model.getSize(); i++) {
            Wavelength chan = (Wavelength) model.getElementAt(i);

            if (chan == channel) {
                // Changing the selection fires valueChanged, which hands the same channel back to
                // NonProtocolModel.
                getSelectionModel().setSelectionInterval(i, i);
                break;
            }
        }
    }

    /**
     * The selection has changed. Interrogate the list model to find the new
     * selection and set the current channel on the channel model. This event
     * will handle both mouse clicks and key presses. However, if the mouse has
     * just clicked on an already selected item, this event is not triggered.
     *
     * @param e The selection event.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        //Get the selected list item
        Wavelength wave = this.getSelectedValue();

        // An empty selection is refused: the first row index in the event is selected again, so
        // one channel always stays selected while the list has rows.
        if (wave == null) {
            //Reset the selection to the first changed index
            getSelectionModel().setSelectionInterval(e.getFirstIndex(), e.getFirstIndex());
        } else {
            //Set the current channel to the selected one
            NonProtocolModel.getInstance().setCurrentWavelength(wave);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // clicks are handled in mousePressed and mouseReleased
    }

    /**
     * Time of the previous press in milliseconds, used to detect a double click.
     */
    private long m_MouseTime;
    /**
     * 1 or 2, the click count decided at the last press and acted on at release.
     */
    private int m_MouseClick;
    /**
     * Where the last press happened; the release is compared with it to reject drags.
     */
    private Point m_MousePoint = new Point(0, 0);
    /**
     * Holds the timer of the latest single click, so a following double click can cancel it.
     */
    private Timer m_ClickTimer;

    /**
     * The delayed action of a single click, run on the Timer's background thread once no second
     * click has cancelled it.
     */
    private class ClickTimerTask extends TimerTask {

        private MouseEvent m_Event;

        public ClickTimerTask(MouseEvent evt) {
            m_Event = evt;
            // The wait cursor is shown from scheduling until the task runs or is cancelled.
            BoxerAppWindow.getSharedInstance().setCursor(Cursors.WAIT_CURSOR);
        }

        @Override
        public boolean cancel() {
            BoxerAppWindow.getSharedInstance().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return super.cancel();
        }

        @Override
        public void run() {
            try {
                // Only the left button triggers an action, although the cursor is still reset in
                // the finally block.
                if (m_Event.getButton() != MouseEvent.BUTTON1) {
                    return;
                }

                int mod = m_Event.getModifiersEx();
                // Modifiers are compared exactly, so Alt alone runs a mini scan, Ctrl alone
                // digitizes focus, and any other combination, such as Alt with Shift, falls
                // through to a snapshot.
                if (mod == InputEvent.ALT_DOWN_MASK) {
                    MiniScanAction.exec();
                } else if (mod == InputEvent.CTRL_DOWN_MASK) {
                    AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
                    if (protocol == null) {
                        return;
                    }
                    // A current channel not found in the protocol gives a negative index and
                    // nothing is digitized.
                    int index = protocol.getWavelengthIndex(NonProtocolModel.getInstance().getCurrentWavelength());
                    if (index >= 0) {
                        BoxerAppWindow.getProtocolEditorWizardUI().getAutofocusCardPanel().digitize(index);
                    }
                } else {
                    // take a snapshot of the current channel
                    AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
                    if (protocol != null) {
                        // The snapshot is given the current channel's index in the protocol, which
                        // the selection has already made the clicked row.
                        SnapshotChannelAction.exec(protocol.getWavelengthIndex(NonProtocolModel.getInstance().getCurrentWavelength()));
                    }
                }
            } finally {
                BoxerAppWindow.getSharedInstance().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        }

    }

    /**
     * Acts on a click counted by mousePressed: 1 schedules the delayed single-click task, 2
     * cancels it and digitizes focus at once.
     */
    private void pMouseClicked(int mouseClick, MouseEvent e) {
        // take a snapshot of the current channel on single click
        // digitize focus if double click

        if (mouseClick == 1) {
            // trigger the single click event in 300 mSec to see if it turns into a double click

            m_ClickTimer = new Timer();
            // Each single click starts a new Timer, replacing the reference to the previous one;
            // the task fires 300 ms later unless a double click cancels it first.
            m_ClickTimer.schedule(new ClickTimerTask(e), 300);
        } else if (mouseClick == 2) {
            // A double click with any button other than the left one does nothing and leaves the
            // pending single-click task running.
            if (e.getButton() != MouseEvent.BUTTON1) {
                return;
            }
            // This cancels the whole timer, and with it the pending single-click task that the
            // first click scheduled. The task's own cancel is not called, so the cursor is reset here.
            m_ClickTimer.cancel();
            BoxerAppWindow.getSharedInstance().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            // Without a current protocol the double click only cancels the pending snapshot.
            AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
            if (protocol != null) {
                int index = protocol.getWavelengthIndex(NonProtocolModel.getInstance().getCurrentWavelength());
                if (index >= 0) {
                    // digitize focus for the current channel
                    BoxerAppWindow.getProtocolEditorWizardUI().getAutofocusCardPanel().digitize(index);
                }
            }
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Taking focus on hover lets keyboard navigation of the list work without a click first.
        requestFocus();
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // A disabled list ignores all presses, including popup triggers.
        if (!isEnabled()) {
            return;
        }
        // Popups are checked on both press and release because platforms differ in which of the
        // two events is the popup trigger.
        if (e.isPopupTrigger()) {
            int index = locationToIndex(e.getPoint());
            Rectangle r = getCellBounds(index, index);
            // locationToIndex returns the nearest row even for a point below the last one, so the
            // point is also checked against that row's bounds; outside it no channel is targeted.
            if (r == null || !r.contains(e.getPoint())) {
                index = -1;
            }
            Wavelength wavelength = index >= 0 ? getModel().getElementAt(index) : null;

            m_PopupMenu.updateDefinedChannels(wavelength, e.getLocationOnScreen());
            m_PopupMenu.show(e.getComponent(), e.getX(), e.getY());

        } else {
            // Two presses less than 250 ms apart count as a double click; for example presses at 0
            // ms and 180 ms give a count of 2, while 300 ms apart gives 1.
            m_MousePoint = e.getPoint();
            m_MouseClick = 1;
            if (System.currentTimeMillis() - m_MouseTime < 250) {
                m_MouseClick = 2;
            }
            m_MouseTime = System.currentTimeMillis();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        if (!isEnabled()) {
            return;
        }
        if (e.isPopupTrigger()) {
            int index = locationToIndex(e.getPoint());
            // An empty list has no row to target.
            if (getModel().getSize() <= 0) {
                index = -1;
            }
            if (getModel().getSize() > 0
                    && !getCellBounds(index, index)
                    .contains(e.getPoint())) {
                index = -1;
            }
            Wavelength wavelength = index >= 0 ? getModel().getElementAt(index) : null;

            m_PopupMenu.updateDefinedChannels(wavelength, e.getLocationOnScreen());
            m_PopupMenu.show(e.getComponent(), e.getX(), e.getY());

        } else {
            // fire the click only if the mouse has not moved much since it was pressed
            double d = Math.sqrt((e.getPoint().x - m_MousePoint.x) * (e.getPoint().x - m_MousePoint.x) + (e.getPoint().y - m_MousePoint.y) * (e.getPoint().y - m_MousePoint.y));
            // The click is dropped when the pointer moved 10 pixels or more, so a drag is not
            // taken as a click; moving by (6, 8) gives exactly 10 and is dropped.
            if (d < 10) {
                pMouseClicked(m_MouseClick, e);
            }
        }
    }

    /**
     * Context menu for a row: inserting a predefined channel is always offered, while edit and
     * remove are shown only when a channel was under the pointer.
     */
    public class ChannelListPopupMenu extends JPopupMenu {

        private JMenuItem m_EditItem;
        private JMenuItem m_DeleteItem;

        private UserDefinedWavelengthMenu m_PredefinedMenu;
        private Wavelength m_Wavelength = null;
        private Point m_Location = null;

        public ChannelListPopupMenu() {
            // The insert submenu starts with no channel and is told which one was right-clicked
            // each time the menu is prepared.
            m_PredefinedMenu = new UserDefinedWavelengthMenu("Insert Channel", null);
            add(m_PredefinedMenu);

            m_EditItem = new JMenuItem("Edit Channel");
            m_EditItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Opens the edit dialog for the right-clicked channel at the screen point of
                    // the click.
                    ChannelEditDialog dlg = new ChannelEditDialog(null, m_Wavelength);
                    dlg.setLocation(m_Location);
                    dlg.setTitle("Edit Channel " + (m_Wavelength.getName() == null ? "" : m_Wavelength.getName()));
                    dlg.refresh(m_Wavelength);
                    dlg.setVisible(true);
                }
            });
            add(m_EditItem);

            m_DeleteItem = new JMenuItem("Remove Channel");
            m_DeleteItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Removes the channel that was under the pointer when the menu was prepared.
                    RemoveChannelAction.exec(m_Wavelength);
                }
            });
            add(m_DeleteItem);
        }

        /**
         * Must be called before each show, so the actions use the right-clicked channel and screen
         * point; a null channel hides the edit and remove items.
         */
        public void updateDefinedChannels(Wavelength wavelength, Point loc) {
            m_Wavelength = wavelength;
            m_PredefinedMenu.setWavelength(wavelength);
            m_PredefinedMenu.updateDefinedChannels();
            m_Location = loc;

            boolean visible = m_Wavelength != null;
            m_DeleteItem.setVisible(visible);
            m_EditItem.setVisible(visible);
        }
    }

    /**
     * This initializer runs before the constructor body, so the constructor's assignment of the
     * popup is the value that remains.
     */
    private ChannelListPopupMenu m_PopupMenu = null;
}
