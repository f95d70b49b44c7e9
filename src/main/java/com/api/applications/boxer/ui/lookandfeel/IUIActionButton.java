package com.api.applications.boxer.ui.lookandfeel;

import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.framework.util.Debug;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * The IUIActionButton class is an ActionButton that keeps its original icon and
 * re-applies the current look and feel's icon filters to it whenever the UI is updated.
 */
public class IUIActionButton extends ActionButton {

    private Icon m_Icon = null;

    /**
     * Constructor without text or icon
     */
    public IUIActionButton() {
        super();
        m_Icon = null;

    }

    /**
     * Constructor
     * @param theText  String to be included in the button
     */
    public IUIActionButton(String theText) {
        super(theText);
        m_Icon = null;
    }

    /**
     * Constructor
     * @param theIcon ImageIcon being used for the boxer_button_icon
     */
    public IUIActionButton(ImageIcon theIcon) {
        super(theIcon);
        m_Icon = theIcon;
    }

    /**
     * Set the icon of the button.  Stores the first icon as the original
     * so that we can filter when the UI is updated.
     * @param theIcon Icon assumed that it is an image icon, but need not be.
     */
    public void setIcon(Icon theIcon) {

        // first icon we get is our original that will be cached
        if(m_Icon == null) {
            // Only the first non-null icon is kept as the original; later filtered icons set
            // through here do not replace it, so filters are never applied twice.
            m_Icon = theIcon;
        }

        super.setIcon(theIcon);

    }

    /**
     * Enable filtering when we update the UI.  In the utility function we assume ImageIcon, so make sure
     * things are ok
     */
    @Override
    public void updateUI() {

        if(this.getText() != null && this.getText().equals("Histogram")) {
            Debug.warn("hi");
        }

        // Filtering always starts from the original icon, so switching look and feel does not
        // stack filters; icons that are not ImageIcons are used unfiltered.
        Icon aNewIcon = (m_Icon instanceof ImageIcon) ? applyFilters((ImageIcon)m_Icon) : m_Icon;
        setIcon(aNewIcon);

        // The icon is set before super.updateUI() so the new UI is installed with the filtered
        // icon.
        super.updateUI();
    }

    /**
     * Apply the filters to the image icon.  The filters are read from the "icon.filter"
     * default as a pipe delimited list, and each of them gets applied in turn.
     * @param theIcon  Image Icon to filter
     * @return The filtered image icon
     */
    public static ImageIcon applyFilters(ImageIcon theIcon) {

        ImageIcon aFilteredIcon = theIcon;

        // When no filter default is set, the icon is returned unchanged.
        String aFullFilterName = UIManager.getString("icon.filter");
        if(aFullFilterName != null) {
            String[] aFilterName = aFullFilterName.split("\\|");
            if(aFilterName != null) {
                for(String aDeFilt : aFilterName) {
                    aFilteredIcon = IUIResources.filterIcon(aFilteredIcon, aDeFilt);
                }
            }
        }

        return aFilteredIcon;
    }


}
