package com.api.icsconnector.ui.panels;

import com.api.applications.boxer.ui.panels.LaserPowerScalePanel;
import com.api.icsconnector.events.FilterWheelEvent;
import com.api.icsconnector.events.FilterWheelEventListener;
import com.api.icsconnector.events.ICScannerEvent;
import com.api.icsconnector.events.ICScannerListener;
import com.api.icsconnector.events.LaserPowerSliderEvent;
import com.api.icsconnector.events.LaserPowerSliderEventListener;
import com.api.icsconnector.hardware.ICFilter;
import com.api.icsconnector.hardware.ICFilterWheel;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.ui.utils.LaserPowerLabelPanel;
import com.api.icsconnector.ui.utils.LaserPowerSlider;
import com.api.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Panel with one vertical power slider per non-Brightfield filter of the wheel, a scale panel on
 * the left of the grid and a label panel at the west edge; it relays slider selections to its own
 * FilterWheelEventListeners.
 */
public class LaserPowerControlPanel extends JPanel implements LaserPowerSliderEventListener, ICScannerListener {

    /**
     * Slider i here is the i-th non-Brightfield filter, so its position is not the filter wheel
     * index once Brightfield precedes it.
     */
    private Vector<LaserPowerSlider> m_LaserPowerSliderList = null;
    private final ICFilterWheel m_FilterWheel;
    private final Vector<FilterWheelEventListener> m_EventListeners;

    /**
     * Stays null and -1 when the wheel has no filter named exactly "Brightfield".
     */
    private ICFilter m_BrightFieldFilter = null;
    private int m_BrightFieldFilterIndex = -1;

    private LaserPowerScalePanel m_LaserPowerScalePanel = null;
    private LaserPowerLabelPanel m_LaserPowerLabelPanel = null;

    // TODO - FIXME - Do we want to have different colors for each laser or the same?
    private final Color[] m_LaserPowerBarColors = {
            new Color(102, 0, 102),
            new Color(0, 51, 102),
            new Color(51, 153, 0),
            new Color(180, 0, 0)
    };


    public LaserPowerControlPanel(ICFilterWheel filterWheelInstance) {
        super();
        m_FilterWheel = filterWheelInstance;
        m_EventListeners = new Vector<>();
        m_LaserPowerSliderList = new Vector<>();

        // TODO - FIXME - We need to do something to indicate that Brightfield is selected, because
        // we do not have a slider for it.
        Vector laserFilterList = new Vector();
        // Splits the wheel into laser filters, kept in wheel order, and the Brightfield filter; if
        // several share that name, the last one wins.
        for (int i = 0; i < m_FilterWheel.getNumberOfFilters(); i++) {
            ICFilter filter = m_FilterWheel.getFilterAt(i);
            if (!filter.getFilterName().equals ("Brightfield")) {
                laserFilterList.addElement(filter);
            } else {
                m_BrightFieldFilter = filter;
                m_BrightFieldFilterIndex = i;
            }
        }

        // Lay out the panels
        this.setLayout (new BorderLayout());
        JPanel gridLayoutPanel = new JPanel();
        // One column for the scale panel plus one per laser slider, e.g. 4 laser filters give a 1
        // x 5 grid.
        gridLayoutPanel.setLayout (new GridLayout (1, 1 + laserFilterList.size()));
        this.add (gridLayoutPanel, BorderLayout.CENTER);

        // TODO - Give this a proper widget name
        m_LaserPowerScalePanel = new LaserPowerScalePanel();
        gridLayoutPanel.add (m_LaserPowerScalePanel);

        for (int i = 0; i < laserFilterList.size(); i++) {

            ICFilter filter1 = (ICFilter) laserFilterList.elementAt (i);
            LaserPowerSlider current = new LaserPowerSlider (filter1);

            current.setLaserPowerFilterIndex(i);
            // Colors repeat after four sliders: slider 4 takes the color of slider 0.
            current.setSliderColor (m_LaserPowerBarColors [i % m_LaserPowerBarColors.length]);
            current.addLaserPowerSliderEventListener (this);
            // Seeds the slider with the power the filter holds when the panel is built.
            current.setPower(filter1.getLaserPower());
            m_LaserPowerSliderList.addElement (current);
            gridLayoutPanel.add (current);
        }
        // Fixed 46-pixel width for the label panel; setting preferred, minimum and maximum
        // together keeps BorderLayout from stretching it sideways.
        Dimension laserPowerLabelPanelDimension = new Dimension (46, UIUtility.getDefaultWidgetHeight());
        m_LaserPowerLabelPanel = new LaserPowerLabelPanel();
        m_LaserPowerLabelPanel.setPreferredSize (laserPowerLabelPanelDimension);
        m_LaserPowerLabelPanel.setMinimumSize (laserPowerLabelPanelDimension);
        m_LaserPowerLabelPanel.setMaximumSize (laserPowerLabelPanelDimension);
        this.add (m_LaserPowerLabelPanel, BorderLayout.WEST);

        // For now, listen to the scanner's events...
        ICScanner.getSharedInstance().addScannerEventListener(this);
    }

    /**
     * Overrides JPanel.setEnabled without calling super, so only the sliders, scale and label
     * panels change state.
     */
    public void setEnabled (boolean enableState) {
        for (int i = 0; i < m_LaserPowerSliderList.size(); i++) {
            (m_LaserPowerSliderList.elementAt(i)).setEnabled (enableState);
        }
        m_LaserPowerScalePanel.setEnabled (enableState);
        m_LaserPowerLabelPanel.setEnabled (enableState);
    }


    /**
     * Matches by filter name, not identity; a null filter leaves the current selection untouched,
     * and a name with no slider clears every selection.
     */
    public void setSelectedLaserPowerFilter (ICFilter filter) {
        // Loop through the laser power sliders and tell the one with our filter name to
        // show the selected state, while the rest show the unselected state.
        if (filter != null) {
            if ((m_LaserPowerSliderList != null) && (m_LaserPowerSliderList.size() > 0)) {
                for (int i = 0; i < m_LaserPowerSliderList.size(); i++) {
                    LaserPowerSlider slider = m_LaserPowerSliderList.elementAt(i);
                    if (filter.getFilterName().equals(slider.getLaserPowerFilter().getFilterName())) {
                        slider.setSelected (true);
                    } else {
                        slider.setSelected (false);
                    }
                }
            }
        }
    }

    /**
     * Looks each slider's filter up again by name in the wheel, so the power comes from the
     * wheel's current filter object rather than the one the slider was built with.
     */
    public void updateLaserPowerSettings() {
        // Force all laser power sliders to reload the values from the filter.
        if ((m_LaserPowerSliderList != null) && (m_LaserPowerSliderList.size() > 0)) {
            for (int i = 0; i < m_LaserPowerSliderList.size(); i++) {
                LaserPowerSlider slider = m_LaserPowerSliderList.elementAt(i);

                // TODO - FIXME - Ugly - so many steps, but this is dependent on no-rotation...
                for (int j = 0; j < m_FilterWheel.getNumberOfFilters(); j++) {
                    ICFilter filter = m_FilterWheel.getFilterAt(j);
                    if (filter.getFilterName().equals(slider.getLaserPowerFilter().getFilterName())) {
                        m_LaserPowerSliderList.elementAt(i).setPower(filter.getLaserPower());
                        break;
                    }
                }
            }
        }
    }



    /**
     * Like setSelectedLaserPowerFilter(ICFilter), but the matching slider also receives
     * setSliderFor via setSliderInfo; laserFilter must not be null.
     */
    public void setSelectedLaserPowerFilter (ICFilter laserFilter, double setSliderFor) {
        // Loop through the laser power sliders and tell the one with our filter name to
        // show the selected state, while the rest show the unselected state.
        String filterName = laserFilter.getFilterName();
        if (filterName != null) {
            if ((m_LaserPowerSliderList != null) && (m_LaserPowerSliderList.size() > 0)) {
                for (int i = 0; i < m_LaserPowerSliderList.size(); i++) {
                    LaserPowerSlider slider = m_LaserPowerSliderList.elementAt(i);
                    if (filterName.equals(slider.getLaserPowerFilter().getFilterName())) {
                        slider.setSliderInfo (true, setSliderFor);
                    } else {
                        slider.setSelected (false);
                    }
                }
            }
        }
    }

    /**
     * Returns null when no slider is selected, which is how callers detect Brightfield.
     */
    public ICFilter getSelectedLaserPowerFilter() {
        // Return the currently selected filter (if any)
        ICFilter returnValue = null;
        if ((m_LaserPowerSliderList != null) && (m_LaserPowerSliderList.size() > 0)) {
            for (int i = 0; i < m_LaserPowerSliderList.size(); i++) {
                LaserPowerSlider slider = m_LaserPowerSliderList.elementAt(i);
                if (slider.isSelected()) {
                    returnValue = slider.getLaserPowerFilter();
                    break;
                }
            }
        }
        return returnValue;
    }
    
    /**
     * Returns 0.0 when no slider is selected, so 0.0 alone does not tell "no selection" from a
     * filter set to zero power.
     */
    public double getSelectedLaserPower() {
        // Return the laser power of the currently selected filter (if any)
        double returnValue = 0.0f;
        if ((m_LaserPowerSliderList != null) && (m_LaserPowerSliderList.size() > 0)) {
            for (int i = 0; i < m_LaserPowerSliderList.size(); i++) {
                LaserPowerSlider slider = m_LaserPowerSliderList.elementAt(i);
                if (slider.isSelected()) {
                    returnValue = slider.getLaserPowerFilter().getLaserPower();
                    break;
                }
            }
        }
        return returnValue;
    }



    /**
     * Can still return null when nothing is selected and the wheel had no Brightfield filter.
     */
    public ICFilter getCurrrentSelectedFilter() {
        // If one of the laser bar filters is selected, return it. If no laser bar filter
        // is selected, then return the Brightfield filter.
        ICFilter filter = getSelectedLaserPowerFilter();
        if (filter == null) {
            // We are in Brightfield
            filter = m_BrightFieldFilter;
        }

        return filter;
    }

    /**
     * filter must not be null; its name is dereferenced before the null check on the name.
     */
    public void setSelectedFilter(ICFilter filter) {
        String filterName = filter.getFilterName();
        if (filterName != null) {
            if ((m_LaserPowerSliderList != null) && (m_LaserPowerSliderList.size() > 0)) {
                for (int i = 0; i < m_LaserPowerSliderList.size(); i++) {
                    LaserPowerSlider slider = m_LaserPowerSliderList.elementAt(i);
                    if (filterName.equals(slider.getLaserPowerFilter().getFilterName())) {
                        slider.setSelected(true);
                    } else {
                        slider.setSelected(false);
                    }
                }
            }
        }
    }

    public void setSelectedFilter(String filterName) {
        if (filterName != null) {
            if ((m_LaserPowerSliderList != null) && (m_LaserPowerSliderList.size() > 0)) {
                for (int i = 0; i < m_LaserPowerSliderList.size(); i++) {
                    LaserPowerSlider slider = m_LaserPowerSliderList.elementAt(i);
                    if (filterName.equals(slider.getLaserPowerFilter().getFilterName())) {
                        slider.setSelected(true);
                    } else {
                        slider.setSelected(false);
                    }
                }
            }
        }
    }


    /**
     * index is a slider position, not a wheel index; an index outside 0..size-1, such as the
     * Brightfield index, deselects all sliders.
     */
    public void setCurrentSelectedFilterIndex (int index) {
        // TODO - FIXME - This requires that Brightfield NOT be the first item in the list!

        // Loop through the laser power sliders and tell the one at our index
        // to show the selected state, while the rest show the unselected state.

        for (int i = 0; i < m_LaserPowerSliderList.size(); i++) {
                LaserPowerSlider slider = m_LaserPowerSliderList.elementAt(i);

                if (i == index) {
                    slider.setSelected(true);
                } else {
                    slider.setSelected(false);
                }

        }
    }

    // Falls back to the Brightfield filter index when no slider is selected.
    public int getCurrentSelectedFilterIndex() {
        // Mixes index spaces: a selected slider yields its slider position, otherwise the
        // Brightfield wheel index, or -1 without Brightfield.
        int returnIndex = m_BrightFieldFilterIndex;
        for (int i = 0; i < m_LaserPowerSliderList.size(); i++) {
            LaserPowerSlider slider = m_LaserPowerSliderList.elementAt(i);
            if (slider.isSelected()) {
                returnIndex = i;
                break;
            }
        }
        return returnIndex;
    }

    public void laserPowerSliderEventReceived (LaserPowerSliderEvent event) {
        // Since we got an event of some kind from a slider, we need to reset the previously
        // selected slider to be unselected, and set the slider that generated the event to
        // become selected.
        if (event.getEventId() == LaserPowerSliderEvent.EID_SLIDER_SELECTED) {
            ICFilter selectedFilter = null;
            for (int i = 0; i < m_LaserPowerSliderList.size(); i++) {
                LaserPowerSlider slider = m_LaserPowerSliderList.elementAt(i);
                // Selection follows the slider that sent the event; the rest are cleared so at
                // most one stays selected.
                if (event.getSourceObject().equals(slider)) {
                    slider.setSelected(true);
                    selectedFilter = slider.getLaserPowerFilter();
                } else {
                    slider.setSelected(false);
                }
            }

            if (selectedFilter != null) {
                // Tell the world about this!
                this.generateEvent (selectedFilter);
            }
        }
    }

    public void ScannerStatusChanged (ICScannerEvent event) {
        // Event 12 carries the filter whose laser power changed
        if (event.getEventID() == ICScannerEvent.EID_LASER_POWER_CHANGED) {
            Object value = event.getValue();
            if (value != null) {
                ICFilter changedFilter = (ICFilter) value;
                
                // Find the corresponding filter in the list
                for (int k = 0; k < m_LaserPowerSliderList.size(); k++) {
                    LaserPowerSlider current = m_LaserPowerSliderList.elementAt(k);
                    // Only the first slider with the same filter name is updated.
                    if (current.getLaserPowerFilter().getFilterName().equals (changedFilter.getFilterName())) {
                        // Have the corresponding laser power slider update itself
                        current.setPower(changedFilter.getLaserPower());
                        break;
                    }
                }
            }
        }
    }


    public synchronized void addFilterWheelEventListener (FilterWheelEventListener listener) {
        m_EventListeners.addElement (listener);
    }

    public synchronized void removeFilterWheelEventListener (FilterWheelEventListener listener) {
        m_EventListeners.removeElement (listener);
    }

    /**
     * Notifies listeners with a FilterWheelEvent of id 0 with this panel as the source and the
     * newly selected filter.
     */
    private void generateEvent (ICFilter filter) {
        FilterWheelEvent event = new FilterWheelEvent (FilterWheelEvent.EID_NEW_FILTER_SELECTED, this, filter);
        Vector copy;

        // Listeners are called on a snapshot taken under the lock, so they can add or remove
        // listeners during notification without disturbing the loop.
        synchronized (this) {
            copy = (Vector)(m_EventListeners.clone ());
        }
        for (int i = 0; i < copy.size(); i++) {
            FilterWheelEventListener listener = (FilterWheelEventListener) copy.elementAt (i);
            listener.filterWheelStatusChanged (event); 
        }
    }



}
