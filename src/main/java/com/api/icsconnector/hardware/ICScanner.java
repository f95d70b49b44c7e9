package com.api.icsconnector.hardware;

import com.api.framework.applications.BaseApplication;
import com.api.icsconnector.data.SoftwareAutoFocusModel;
import com.api.icsconnector.events.ICSFault;
import com.api.icsconnector.events.ICSFaultListener;
import com.api.icsconnector.events.ICScannerEvent;
import com.api.icsconnector.events.ICScannerListener;

import java.util.ArrayList;
import java.util.Vector;

/**
 * ICScanner is the shared holder of the scanner hardware model (camera, slide,
 * lamp, filters, lenses, mirrors, plate heater, CO2, liquid handling and load
 * status). Changes made through it are reported to the registered scanner
 * event listeners, and faults to the registered fault listeners.
 *
 * @see ICCamera
 * @see ICSlide
 * @see ICLamp
 * @see ICFilterSet
 * @see ICFilterWheel
 * @see ICLenList
 * @see ICLen
 */
public class ICScanner {

    /**
     * Lazily creates the single instance on first use; synchronized so that concurrent first
     * callers cannot build two scanners with separate listener lists.
     */
    public static synchronized ICScanner getSharedInstance() {
        if (s_Instance == null) {
            s_Instance = new ICScanner();
        }
        return s_Instance;
    }

    private ICScanner() {
        m_ICCamera = new ICCamera();
        m_ICSlide = new ICSlide();

        // The lamp model exists only when BaseApplication.isBoxer() is true; otherwise getLamp()
        // returns null and callers must check for it, as showInfo() does.
        if (BaseApplication.isBoxer()) {
            m_ICLamp = new ICLamp();
        }

        m_ICFilterSet = new ICFilterSet();
        m_ICLenList = new ICLenList();
        m_ICPlateHeater = new ICPlateHeater();
        m_ICPolychroicMirrorList = new ICPolychroicMirrorList();
        m_ICCO2 = new ICCO2();
        m_ICLoadStatus = new ICLoadStatus();
        m_ICLiquidHandlingEquipment = new ICLiquidHandlingEquipment();
        m_SoftwareAutoFocusModel = new SoftwareAutoFocusModel();

        // Vector is used so that add and remove are individually synchronized; notifyEvent and
        // notifyFault still clone under the instance lock before iterating.
        m_EventListeners = new Vector<ICScannerListener>();
        m_FaultListeners = new Vector<ICSFaultListener>();

    }

    public ICCamera getCamera() {
        return m_ICCamera;
    }

    public ICSlide getSlide() {
        return m_ICSlide;
    }

    public ICFilterSet getFilterSet() {
        return m_ICFilterSet;
    }

    /**
     * The list is built once from the excitation wheel and then cached, so filters added to or
     * renamed on the wheel afterwards are not reflected. The same list object is returned to every
     * caller.
     */
    public ArrayList<String> getExFilterNameList() {
        ICFilterWheel exWheel;
        ICFilter exfilter;
        exWheel = m_ICFilterSet.getExFilterWheel();

        if (m_ExFilterNameList == null) {
            m_ExFilterNameList = new ArrayList();
            for (int i = 0; i < exWheel.getNumberOfFilters(); i++) {
                exfilter = exWheel.getFilterAt(i);
                m_ExFilterNameList.add(exfilter.getFilterName());
            }

        }
        return m_ExFilterNameList;
    }

    /**
     * Built once and cached like the excitation list, but any filter named exactly "Brightfield"
     * is left out, so positions in this list need not match wheel indices.
     */
    public ArrayList<String> getEmFilterNameList() {
        ICFilterWheel emWheel = this.getFilterSet().getEmFilterWheel();
        ICFilter emfilter;
        String emfilterName;

        if (m_EmFilterNameList == null) {

            m_EmFilterNameList = new ArrayList();

            for (int j = 0; j < emWheel.getNumberOfFilters(); j++) {
                emfilter = emWheel.getFilterAt(j);
                emfilterName = emfilter.getFilterName();
                if (!emfilterName.equals("Brightfield")) {
                    m_EmFilterNameList.add(emfilterName);
                }
            }

        }
        return m_EmFilterNameList;
    }

    public ICLamp getLamp() {
        return m_ICLamp;
    }

    public ICPlateHeater getPlateHeater() {
        return m_ICPlateHeater;
    }

    public ICLenList getICLenList() {
        return m_ICLenList;
    }

    public ICPolychroicMirrorList getICPolychroicMirrorList() {
        return m_ICPolychroicMirrorList;
    }

    public ICLiquidHandlingEquipment getICLiquidHandlingEquipment() {
        return m_ICLiquidHandlingEquipment;
    }

    public ICCO2 getCO2() {
        return m_ICCO2;
    }

    public ICLoadStatus getLoadStatus() {
        return m_ICLoadStatus;
    }

    public SoftwareAutoFocusModel getSoftwareAutoFocusModel() {
        return m_SoftwareAutoFocusModel;
    }

    /**
     * Compares the camera position against the slide's _sc bounds, inclusive on both ends, with no
     * objective shift applied.
     */
    public boolean isCameraInScannableArea() {
        boolean result = false;
        double x = m_ICCamera.getCameraPositionX_cc();
        double y = m_ICCamera.getCameraPositionY_cc();

        if ((x >= m_ICSlide.getScanBoundMinX_sc() && x <= m_ICSlide.getScanBoundMaxX_sc())
                && (y >= m_ICSlide.getScanBoundMinY_sc() && y <= m_ICSlide.getScanBoundMaxY_sc())) {
            result = true;
        }

        return result;
    }

    /**
     * Same inclusive test as isCameraInScannableArea, for an arbitrary point; a point lying
     * exactly on a bound counts as inside.
     */
    public boolean isInScannableArea(final double x, final double y) {
        boolean result = false;

        if ((x >= m_ICSlide.getScanBoundMinX_sc() && x <= m_ICSlide.getScanBoundMaxX_sc())
                && (y >= m_ICSlide.getScanBoundMinY_sc() && y <= m_ICSlide.getScanBoundMaxY_sc())) {
            result = true;
        }

        return result;
    }

    /**
     * This method will set the current camera position. When the position
     * differs from the current one, the scanner event listeners are notified.
     *
     * @param x The X camera position
     * @param y The Y camera position
     * @param z The Z camera position
     */
    public void setStagePosition_cc(double x, double y, double z) {
        // Listeners hear of a move only when the position actually changes, so repeated calls with
        // the same coordinates produce no event.
        if (m_ICCamera.isSamePosition(x, y, z) == false) {
            m_ICCamera.setCameraPosition_cc(x, y, z);
            ICScannerEvent eventData = new ICScannerEvent(ICScannerEvent.EID_CAMERA_POSITION_CHANGED);
            notifyEvent(eventData);
        }
    }

    /**
     * This method will set the excitation and emission filters on the scanner. It
     * accepts the actual text names of the excitation and emission filters and
     * notifies the scanner event listeners of the change.
     *
     * @param exName The excitation filter name
     * @param emName The emission filter name
     */
    public void setFilters(String exName, String emName) {
        // getFilterIndexByName signals an unknown name with -1; if either name is unknown, neither
        // filter changes.
        int exFilterIndex = m_ICFilterSet.getExFilterWheel().getFilterIndexByName(exName);
        int emFilterIndex = m_ICFilterSet.getEmFilterWheel().getFilterIndexByName(emName);

        // If an invalid filter name use the current filter setting
        if (exFilterIndex != -1 && emFilterIndex != -1) {
            this.setFilters(exFilterIndex, emFilterIndex);
        }
    }

    /**
     * Indices outside either wheel's range are ignored silently, with no event. The first valid
     * call always notifies, because both current filters start out null.
     */
    public void setFilters(int exFilterIndex, int emFilterIndex) {

        if (exFilterIndex < 0 || exFilterIndex >= m_ICFilterSet.getExFilterWheel().getNumberOfFilters()
                || emFilterIndex < 0 || emFilterIndex >= m_ICFilterSet.getEmFilterWheel().getNumberOfFilters()) {
            return;
        }

        ICFilter exFilter = m_ICFilterSet.getExFilterWheel().getFilterAt(exFilterIndex);
        ICFilter emFilter = m_ICFilterSet.getEmFilterWheel().getFilterAt(emFilterIndex);
        // Only set the filter values and notify the listeners if the values are changing.
        if (m_CurrentExFilter == null || m_CurrentEmFilter == null
                || m_CurrentExFilter.isEqual(exFilter) == false
                || m_CurrentEmFilter.isEqual(emFilter) == false) {
            m_CurrentExFilter = exFilter;
            m_CurrentEmFilter = emFilter;
            // Remembers the most recent non-Brightfield excitation filter so that it stays
            // available while Brightfield is selected.
            if (m_CurrentExFilter.getFilterName().compareTo("Brightfield") != 0) {
                m_LastExFilterNotBrightfield = m_CurrentExFilter;
            }

            // Notify the scanner event listeners
            ICScannerEvent eventData = new ICScannerEvent(ICScannerEvent.EID_FILTER_SET_CHANGED);
            eventData.setExFilterName(m_CurrentExFilter.getFilterName());
            eventData.setEmFilterName(m_CurrentEmFilter.getFilterName());
            notifyEvent(eventData);
        }
    }

    /**
     * This method is used to set the LASER power levels on a per excitation
     * filter basis. It notifies the scanner event listeners of the change.
     *
     * @param exFilterName The excitation filter name
     * @param value The LASER power value
     */
    public void setLaserPower(String exFilterName, double value) {
        ICFilter filter = m_ICFilterSet.getExFilterWheel().getFilterByName(exFilterName);

        if (filter != null) {
            filter.setLaserPower(value);

            // Event type 12 carries the filter that was changed; unknown filter names are ignored
            // without an event.
            ICScannerEvent eventData = new ICScannerEvent(ICScannerEvent.EID_LASER_POWER_CHANGED, this, filter);
            eventData.setExFilterName(exFilterName);
            notifyEvent(eventData);
        }
    }

    /**
     * This method sets the camera exposure time.
     *
     * @param execTime_sec The exposure time in seconds
     */
    public void setExposureTime_sec(double execTime_sec) {
        // Unlike the position and filter setters, this notifies even when the value is unchanged;
        // setEdgeConfocalMode, setShutterRows and setBinning behave the same way.
        m_ICCamera.setExposure_sec(execTime_sec);

        // Notify the scanner event listeners of the update
        ICScannerEvent eventData = new ICScannerEvent(ICScannerEvent.EID_EXPOSURE_SET, this, Double.valueOf(execTime_sec));
        notifyEvent(eventData);
    }
    
    public void setEdgeConfocalMode(boolean enabled) {
        m_ICCamera.setEdgeConfocalMode(enabled);
        
        // Notify the scanner event listeners of the update
        ICScannerEvent eventData = new ICScannerEvent(ICScannerEvent.EID_EDGE_CONFOCAL_MODE_SET, this, (Boolean) enabled);
        notifyEvent(eventData);
    }

    public void setShutterRows(int numberOfRows) {
        m_ICCamera.setShutterRows(numberOfRows);

        // Notify the scanner event listeners of the update
        ICScannerEvent eventData = new ICScannerEvent(ICScannerEvent.EID_SHUTTER_ROWS_SET, this, Integer.valueOf(numberOfRows));
        notifyEvent(eventData);
    }

    public ICFilter getCurrentEmissionFilter() {
        return m_CurrentEmFilter;
    }

    public ICFilter getCurrentExcitationFilter() {
        return m_CurrentExFilter;
    }

    public int getNumberEmissionFilters() {
        int numberEmFilters = 0;

        ICFilterWheel emFilterWheel = m_ICFilterSet.getEmFilterWheel();
        if (emFilterWheel != null) {
            numberEmFilters = emFilterWheel.getNumberOfFilters();
        }

        return numberEmFilters;
    }

    public int getNumberExcitationFilters() {
        int numberExFilters = 0;

        ICFilterWheel exFilterWheel = m_ICFilterSet.getExFilterWheel();
        if (exFilterWheel != null) {
            numberExFilters = exFilterWheel.getNumberOfFilters();
        }

        return numberExFilters;
    }

    public ICFilter getLastNonBrightfieldExcitationFilter() {
        return m_LastExFilterNotBrightfield;
    }

    public void setBinning(int binning) {
        m_ICCamera.setBinning(binning);
        // Event type 9 carries the new binning value.
        notifyEvent(new ICScannerEvent(ICScannerEvent.EID_BINNING_SET, this, new Integer(binning)));
    }

    public int getBinning() {
        return m_ICCamera.getBinning();
    }

    public synchronized void addScannerEventListener(ICScannerListener eventListener) {
        m_EventListeners.addElement(eventListener);
    }

    public synchronized void removeScannerEventListener(ICScannerListener eventListener) {
        m_EventListeners.removeElement(eventListener);
    }

    /**
     * Iterates over a copy taken under the lock, so listeners may add or remove themselves during
     * a callback without disturbing this loop. Callbacks run on the caller's thread outside the
     * lock, and an exception from one listener stops delivery to the rest.
     */
    public void notifyEvent(ICScannerEvent eventData) {
        Vector events;

        synchronized (this) {
            events = (Vector) m_EventListeners.clone();
        }
        for (int i = 0; i < events.size(); i++) {
            ICScannerListener eventListener = (ICScannerListener) events.elementAt(i);
            eventListener.ScannerStatusChanged(eventData);
        }
    }

    public synchronized void addFaultListener(ICSFaultListener l) {
        m_FaultListeners.addElement(l);
    }

    public synchronized void removeFaultListener(ICSFaultListener l) {
        m_FaultListeners.removeElement(l);
    }

    /**
     * Same copy-then-iterate delivery as notifyEvent, for fault listeners.
     */
    public void notifyFault(ICSFault faultData) {
        Vector events;

        synchronized (this) {
            events = (Vector) m_FaultListeners.clone();
        }
        for (int i = 0; i < events.size(); i++) {
            ICSFaultListener l = (ICSFaultListener) events.elementAt(i);
            l.ScannerFaultGenerated(faultData);
        }
    }

    /**
     * The lamp is skipped when it was never created; CO2, load status and the auto-focus model are
     * not printed.
     */
    public void showInfo() {
        m_ICCamera.showInfo();
        m_ICSlide.showInfo();

        if (m_ICLamp != null) {
            m_ICLamp.showInfo();
        }

        m_ICFilterSet.showInfo();
        m_ICLenList.showInfo();
        m_ICPolychroicMirrorList.showInfo();
        m_ICPlateHeater.showInfo();
        m_ICLiquidHandlingEquipment.showInfo();
    }

    private final ICCamera m_ICCamera;
    private final ICSlide m_ICSlide;
    private ICLamp m_ICLamp = null;
    private final ICFilterSet m_ICFilterSet;
    private final ICLenList m_ICLenList;
    private final ICPolychroicMirrorList m_ICPolychroicMirrorList;
    private final ICPlateHeater m_ICPlateHeater;
    private final ICLiquidHandlingEquipment m_ICLiquidHandlingEquipment;
    private final ICCO2 m_ICCO2;
    private final ICLoadStatus m_ICLoadStatus;
    private ICFilter m_CurrentEmFilter;
    private ICFilter m_CurrentExFilter;
    private ICFilter m_LastExFilterNotBrightfield;
    private final SoftwareAutoFocusModel m_SoftwareAutoFocusModel;
    private final Vector<ICScannerListener> m_EventListeners;
    private final Vector<ICSFaultListener> m_FaultListeners;
    private static ICScanner s_Instance;
    private ArrayList<String> m_ExFilterNameList;
    private ArrayList<String> m_EmFilterNameList;

}
