/*
 * Builds a fixed toolbar for a device manager window with a split New button, whose drop-down
 * offers plate and slide templates, plus Open, Save As, Edit, Delete and Reset buttons. The
 * constructor fetches the shared DeviceManagerActions for the given frame, loads the icons, builds
 * the buttons and then wires each one to its action. refresh(partType) enables or disables four of
 * the buttons based on where PlateConfig says the device type lives and whether an application
 * file exists for it. Building ends with a call to refresh("empty").
 */
package com.api.applications.boxer.ui.components;

import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.ui.actions.devicemanager.DeviceManagerActions;
import com.api.applications.boxer.ui.actions.devicemanager.NewAction;
import com.api.applications.boxer.ui.components.userdefined.SplitToolbarButton;
import com.api.applications.boxer.ui.frames.devicemanager.IDeviceManagerUI;
import com.api.framework.util.SimpleImageIcon;
import com.api.iwl.util.GuiUtil;
import com.api.ui.UIUtility;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JToolBar;

public class DeviceManagerToolBar extends JToolBar {

    /**
     * Frame handed to DeviceManagerActions.getSharedInstance; the actions it returns back every
     * button and menu entry on this bar.
     */
    private final IDeviceManagerUI m_ParentInternalFrame;
    private final DeviceManagerActions m_DeviceManagerActions;

    private final ImageIcon m_NewIcon;
    private final ImageIcon m_OpenIcon;
    private final ImageIcon m_SaveAsIcon;
    private final ImageIcon m_EditIcon;
    private final ImageIcon m_DeleteIcon;
    private final ImageIcon m_ResetIcon;


    /**
     * Button fields are assigned in _buildToolBar rather than declared final, and refresh
     * dereferences four of them, so refresh must not run before _buildToolBar has finished.
     */
    private SplitToolbarButton m_NewButton;
    private JButton m_OpenButton;
    private JButton m_SaveAsButton;
    private JButton m_EditButton;
    private JButton m_DeleteButton;
    private JButton m_ResetButton;

    public DeviceManagerToolBar(IDeviceManagerUI frame) {
        super();
        m_ParentInternalFrame = frame;
        
        // Fetched before _buildToolBar because building the New drop-down already asks these
        // actions for its plate and slide entries.
        m_DeviceManagerActions = DeviceManagerActions.getSharedInstance(m_ParentInternalFrame);



        m_NewIcon = SimpleImageIcon.loadImageIcon("/images/new20.png");
        m_OpenIcon = SimpleImageIcon.loadImageIcon("/images/open20.png");
        m_SaveAsIcon = SimpleImageIcon.loadImageIcon("/images/save_as20.png");
        m_DeleteIcon = SimpleImageIcon.loadImageIcon("/images/delete20.png");
        m_ResetIcon = SimpleImageIcon.loadImageIcon("/images/refresh1_24.gif");
        m_EditIcon = SimpleImageIcon.loadImageIcon("/images/edit20.png");


        // Building must come before wiring listeners, because _addListeners reads the button
        // fields, which stay null until _buildToolBar assigns them.
        _buildToolBar();
        _addListeners();
    }



    /**
     * Enables the buttons that apply to the given device type.
     *
     * @param partType - name of the device type
     */
    public void refresh(String partType) {

        PlateConfig.DeviceLocation location = PlateConfig.getDeviceLocation(partType);
        // The file name is partType plus ProtocolConfigConstants.XPLT_SUFFIX, mapped through
        // PlateConfig.asApplicationFile. The check runs for every location, but only the
        // USER_DEVICE conditions below use the result.
        boolean appFileExists = PlateConfig.asApplicationFile(new File(partType + ProtocolConfigConstants.XPLT_SUFFIX)).exists();

        // Worked cases: USER_DEVICE with no application file enables Delete, Edit and Save As but
        // not Reset. USER_DEVICE with the file enables Reset, Edit and Save As but not Delete. Any
        // other location except EMPTY_DEVICE enables only Edit and Save As, and EMPTY_DEVICE
        // disables all four. New and Open are never touched here.
        m_DeleteButton.setEnabled((location == PlateConfig.DeviceLocation.USER_DEVICE) && !appFileExists);
        m_EditButton.setEnabled((location != PlateConfig.DeviceLocation.EMPTY_DEVICE));
        m_SaveAsButton.setEnabled((location != PlateConfig.DeviceLocation.EMPTY_DEVICE));
        m_ResetButton.setEnabled(location == PlateConfig.DeviceLocation.USER_DEVICE && appFileExists);

    }

    private void _buildToolBar() {
        // The bar cannot be dragged off, highlights buttons on rollover, has an empty border and
        // starts with a 4-pixel gap.
        this.setFloatable(false);
        this.setRollover(true);
        this.setBorder(GuiUtil.emptyBorder);
        this._addSpace(4);



        // new button
        {
            // Setting the preferred, minimum and maximum sizes to the same 50-pixel-wide size
            // keeps the toolbar layout from stretching or squeezing the button. Every other button
            // repeats this.
            Dimension buttonSize = new Dimension(50, UIUtility.getDefaultButtonHeight());

            m_NewButton = new SplitToolbarButton(m_NewIcon);
            m_NewButton.setDropDownSize(5);
            m_NewButton.setPreferredSize(buttonSize);
            m_NewButton.setMaximumSize(buttonSize);
            m_NewButton.setMinimumSize(buttonSize);
            // The drop-down point is (0, button height), so a default height of 24 gives (0, 24);
            // intValue truncates any fractional height.
            m_NewButton.setDropDownLocation(new Point(0, Double.valueOf(buttonSize.getHeight()).intValue()));

            // plates menu
            {
                final JMenu menu = new JMenu("New Plate");
                m_NewButton.getMenu().add(menu);

                // Each plate size gets its own item, such as "96 Well Plate...". If
                // getNewPlateAction throws for a size, the empty catch drops only that item and
                // the loop continues, so the menu can end up with fewer than five entries.
                for (int plateType : new int[]{6, 24, 96, 384, 1536}) {
                    try {
                        NewAction action = m_DeviceManagerActions.getNewPlateAction(plateType);
                        menu.add(String.format("%d Well Plate...", plateType)).addActionListener(action);
                    } catch (Exception ex) {
                    }
                }
            }

            // slides menu
            {
                final JMenu menu = new JMenu("New Slide");
                m_NewButton.getMenu().add(menu);

                // Slide entries come from getNewSlideAction with a holder count and an
                // orientation: four vertical (1 to 4 holders) and two horizontal (1 and 2).
                menu.add("Vertical / 1 Holder...").addActionListener(m_DeviceManagerActions.getNewSlideAction(1, DeviceManagerActions.SlideHolderOrientation.VERTICAL));
                menu.add("Vertical / 2 Holders...").addActionListener(m_DeviceManagerActions.getNewSlideAction(2, DeviceManagerActions.SlideHolderOrientation.VERTICAL));
                menu.add("Vertical / 3 Holders..").addActionListener(m_DeviceManagerActions.getNewSlideAction(3, DeviceManagerActions.SlideHolderOrientation.VERTICAL));
                menu.add("Vertical / 4 Holders...").addActionListener(m_DeviceManagerActions.getNewSlideAction(4, DeviceManagerActions.SlideHolderOrientation.VERTICAL));

                menu.add("Horizontal / 1 Holder...").addActionListener(m_DeviceManagerActions.getNewSlideAction(1, DeviceManagerActions.SlideHolderOrientation.HORIZONTAL));
                menu.add("Horizontal / 2 Holder...").addActionListener(m_DeviceManagerActions.getNewSlideAction(2, DeviceManagerActions.SlideHolderOrientation.HORIZONTAL));
            }
            m_NewButton.setToolTipText("Create a new type...");
            this.add(m_NewButton);

        }

        // open
        {
            // Each button is created with a label, then setText(null) removes it so only the icon
            // shows, while the tooltip carries the wording.
            m_OpenButton = new JButton("Open");
            m_OpenButton.setIcon(m_OpenIcon);
            m_OpenButton.setText(null);
            m_OpenButton.setToolTipText("Open an existing slide/plate...");
            Dimension buttonSize = new Dimension(50, UIUtility.getDefaultButtonHeight());
            m_OpenButton.setPreferredSize(buttonSize);
            m_OpenButton.setMaximumSize(buttonSize);
            m_OpenButton.setMinimumSize(buttonSize);
            this.add(m_OpenButton);


        }

        // save
        {
            m_SaveAsButton = new JButton("Save As...");
            m_SaveAsButton.setIcon(m_SaveAsIcon);
            m_SaveAsButton.setText(null);
            m_SaveAsButton.setToolTipText("Save the slide/plate with a new name...");
            Dimension buttonSize = new Dimension(50, UIUtility.getDefaultButtonHeight());
            m_SaveAsButton.setPreferredSize(buttonSize);
            m_SaveAsButton.setMaximumSize(buttonSize);
            m_SaveAsButton.setMinimumSize(buttonSize);
            this.add(m_SaveAsButton);


        }

        // edit
        {
            m_EditButton = new JButton("Edit");
            m_EditButton.setIcon(m_EditIcon);
            m_EditButton.setText(null);
            m_EditButton.setToolTipText("Edit the selected slide/plate type...");
            Dimension buttonSize = new Dimension(50, UIUtility.getDefaultButtonHeight());
            m_EditButton.setPreferredSize(buttonSize);
            m_EditButton.setMaximumSize(buttonSize);
            m_EditButton.setMinimumSize(buttonSize);
            this.add(m_EditButton);

        }

        // delete
        {
            m_DeleteButton = new JButton("Delete");
            m_DeleteButton.setIcon(m_DeleteIcon);
            m_DeleteButton.setText(null);
            m_DeleteButton.setToolTipText("Delete the selected slide/plate type... Only applies to custom types.");
            Dimension buttonSize = new Dimension(50, UIUtility.getDefaultButtonHeight());
            m_DeleteButton.setPreferredSize(buttonSize);
            m_DeleteButton.setMaximumSize(buttonSize);
            m_DeleteButton.setMinimumSize(buttonSize);
            this.add(m_DeleteButton);

        }

        // reset
        {
            m_ResetButton = new JButton("Reset");
            m_ResetButton.setIcon(m_ResetIcon);
            m_ResetButton.setText(null);
            m_ResetButton.setToolTipText("Reset the selected slide/plate type to factory defaults...");
            Dimension buttonSize = new Dimension(50, UIUtility.getDefaultButtonHeight());
            m_ResetButton.setPreferredSize(buttonSize);
            m_ResetButton.setMaximumSize(buttonSize);
            m_ResetButton.setMinimumSize(buttonSize);
            this.add(m_ResetButton);

        }

        // This must remain the last step of building, since refresh dereferences the Delete, Edit,
        // Save As and Reset buttons. It sets their initial enabled state from whatever PlateConfig
        // reports for the type named "empty".
        this.refresh("empty");
    }

    private void _addSpace(final int width) {
        // Adds a separator of the given width by 2 pixels as blank spacing.
        this.addSeparator(new Dimension(width, 2));
    }

    private void _addListeners() {

        // A main click on the split New button goes to getNewAction, which is separate from the
        // actions attached to its drop-down entries.
        m_NewButton.addActionListener(m_DeviceManagerActions.getNewAction());
        m_OpenButton.addActionListener(m_DeviceManagerActions.getOpenAction());
        m_SaveAsButton.addActionListener(m_DeviceManagerActions.getSaveAsAction());
        m_EditButton.addActionListener(m_DeviceManagerActions.getEditAction());
        m_DeleteButton.addActionListener(m_DeviceManagerActions.getDeleteAction());
        m_ResetButton.addActionListener(m_DeviceManagerActions.getResetAction());
    }

    // accessors
    public ImageIcon getNewIcon() {
        // These accessors return the icon instances loaded in the constructor, not copies.
        return m_NewIcon;
    }

    public ImageIcon getOpenIcon() {
        return m_OpenIcon;
    }

    public ImageIcon getSaveAsIcon() {
        return m_SaveAsIcon;
    }

    public ImageIcon getEditIcon() {
        return m_EditIcon;
    }

    public ImageIcon getDeleteIcon() {
        return m_DeleteIcon;
    }

    public ImageIcon getResetIcon() {
        return m_ResetIcon;
    }
}
