/*
 * Keeps the in-memory list of named wavelength definitions: pairs of excitation and emission
 * filter names with optional polychroic, laser power, slit rows and confocal settings. These are
 * checked against the filters and polychroic mirrors that the shared scanner reports, and
 * registered listeners hear of each addition, change, removal and rename. Definitions come from
 * two XML files whose paths come from PreferenceConfigInfo: an application file, parsed element by
 * element, whose entries become read-only, and a user file, read through XPath attributes. Save,
 * delete and rename update the list, fire a WavelengthDefinitionEvent and rewrite the user file
 * with only the editable entries. Construction snapshots the scanner's filter and mirror names
 * that later loads and validity checks compare against. A user-file load that throws leaves a flag
 * set that stops later writes to that file.
 */
package com.api.applications.boxer.config;

import com.api.applications.boxer.data.xml.XmlWriter;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.UserDefinedWavelength;
import com.api.icsconnector.events.WavelengthDefinitionEvent;
import com.api.icsconnector.events.WavelengthDefinitionListener;
import com.api.icsconnector.hardware.ICFilter;
import com.api.icsconnector.hardware.ICFilterWheel;
import com.api.icsconnector.hardware.ICPolychroicMirror;
import com.api.icsconnector.hardware.ICPolychroicMirrorList;
import com.api.icsconnector.hardware.ICScanner;
import com.api.iwl.util.XmlDom;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class UserDefinedWavelengthConfigInfo {
    /**
     * Tag names for the application file are matched ignoring case in _parseConfigFile, so
     * "Wavelength" or "WAVELENGTH" also count.
     */
    private static final String WAVELENGTH_TAG = "wavelength";
    private static final String WAVELENGTH_NAME_TAG = "wavelength_name";
    private static final String EX_FILTER_NAME_TAG = "ex_filter_name";
    private static final String EM_FILTER_NAME_TAG = "em_filter_name";
    private static final String POLYCHROIC_TAG = "polychroic";
    private static final String LASER_POWER_TAG = "laser_power";
    private static final String CONFOCAL_TAG = "confocal";
    private static final String SLIT_ROWS_TAG = "slit_rows";

    /**
     * Return codes of saveUserDefinedWavelength: OK also covers an empty name, for which nothing
     * is done; the other two are returned only when the name belongs to a read-only entry.
     */
    public static final int RET_VAL_OK = 0;
    public static final int RET_VAL_SYSTEM_WAVELENGTH = 1;
    public static final int RET_VAL_SYSTEM_NAME = 2;

    /**
     * Holds entries from both files in the order they were added; lookups by name return the first
     * match ignoring case, so an earlier entry hides a later one with the same name.
     */
    private Vector<UserDefinedWavelength> m_UserDefinedWavelengthList = null;
    /**
     * Guarded by this object's monitor in add, remove and the copy taken by notifyEvent.
     */
    private Vector<WavelengthDefinitionListener> m_EventListeners = null;
    private final ICScanner m_ICScanner;
    private final ICFilterWheel  m_ExFilterWheel;
    private final ICFilterWheel m_EmFilterWheel;
    private final ICPolychroicMirrorList m_ICPolychroicMirrorList;
    /**
     * Built once in the constructor and never reassigned, so they do not follow later changes to
     * the scanner's filter wheels.
     */
    private final String[] m_ExFilterNameList;
    private final String[] m_EmFilterNameList;
    /**
     * Stays null when the scanner reports no polychroic mirror list; getPolychroicNameList then
     * returns null and _isPolychroicNameExist returns false.
     */
    private String[] m_PolychroicNameList;
    /**
     * True while a user file that exists is being read, and cleared only after that read finishes
     * without an exception, so a failed read keeps _saveUserDefinedWavelengthsIntoPreference from
     * replacing that file.
     */
    private boolean m_UserFileLoadFailed = false;

    public UserDefinedWavelengthConfigInfo() {
        m_UserDefinedWavelengthList = new Vector<>();
        m_EventListeners = new Vector<>();

        // The scanner's filter set and mirror list are read once here, so the shared scanner must
        // be usable when this object is built.
        m_ICScanner = ICScanner.getSharedInstance();
        m_EmFilterWheel = m_ICScanner.getFilterSet().getEmFilterWheel();
        m_ExFilterWheel = m_ICScanner.getFilterSet().getExFilterWheel();
        m_ICPolychroicMirrorList = m_ICScanner.getICPolychroicMirrorList();

        // Emission names skip any filter named exactly "Brightfield" (case-sensitive), so an entry
        // using that emission filter never passes _isEmFilterNameExist; excitation names keep
        // every filter. Names keep wheel order, e.g. an emission wheel of DAPI_EM, Brightfield,
        // FITC_EM yields {DAPI_EM, FITC_EM}.
        Vector itemList = new Vector();
        for(int i=0; i<m_EmFilterWheel.getNumberOfFilters(); i++) {
            ICFilter filter = m_EmFilterWheel.getFilterAt(i);
            if(!filter.getFilterName().equals("Brightfield")) {
                itemList.add(filter.getFilterName());
            }
        }
        m_EmFilterNameList = (String [])itemList.toArray(new String[0]);

        itemList = new Vector();
        for(int i=0; i<m_ExFilterWheel.getNumberOfFilters(); i++) {
            ICFilter filter = m_ExFilterWheel.getFilterAt(i);
            itemList.add(filter.getFilterName());
        }
        m_ExFilterNameList = (String [])itemList.toArray(new String[0]);

        // Polychroic names are the displayed names, in the order the mirror list holds them.
        if(m_ICPolychroicMirrorList != null) {
            itemList = m_ICPolychroicMirrorList.getPolychroicMirrorList();
            m_PolychroicNameList = new String[itemList.size()];

            for (int i = 0; i < itemList.size(); i++) {
                ICPolychroicMirror item = (ICPolychroicMirror) itemList.elementAt(i);
                m_PolychroicNameList[i] = item.getDisplayedName();
            }
        }
    }

    /*
      Returns a list of Ex_Filter name. The name list is
      the same order as the Ex-Filterset.
    */
    public String []getExFilterNameList() {
        // Returns the field's own array, so a caller that writes into it changes what later filter
        // checks compare against.
        return m_ExFilterNameList;
    }

    /*
      Returns a list of Em_Filter name. The name list is
      the same order as the Em-Filterset.
    */
    public String []getEmFilterNameList(){
        return m_EmFilterNameList;
    }

    public String [] getPolychroicNameList() {
        return m_PolychroicNameList;
    }

    /**
     * Read-only entries are removed too, and the user file is not rewritten here, so a later save
     * writes only the editable entries added afterwards.
     */
    public void clearUserDefinedWavelengthList() {
        //Remove all the user defined wavelength from list..
        if (m_UserDefinedWavelengthList != null) {
            // Walking from the end keeps the remaining indexes valid as each element is removed;
            // one DELETED event is sent per entry with its name and filter names, e.g. three
            // entries give three events, last entry first.
            for (int i = m_UserDefinedWavelengthList.size()-1; i >= 0; i--) {
                UserDefinedWavelength wavelength =  m_UserDefinedWavelengthList.get(i);
                m_UserDefinedWavelengthList.removeElement(wavelength);

                WavelengthDefinitionEvent event = new WavelengthDefinitionEvent(WavelengthDefinitionEvent.WDE_USER_DEFINED_WAVELENGTH_DELETED);
                event.setUserDefinedWavelengthName(wavelength.getName());
                event.setEmFilterName(wavelength.getEmFilterName());
                event.setExFilterName(wavelength.getExFilterName());
                notifyEvent(event);
            }
        }
    }

    //Load application defined wavelengths
    public void loadApplicationDefinedWavelengths() {
        // Entries from this file are marked read-only by the parser and are kept only when both
        // filter names appear in the scanner's own name lists, not the arrays built in the
        // constructor.
        PreferenceConfigInfo prefer = PreferenceConfigInfo.getSharedInstance();
        final String filePath = prefer.getApplicationWavelengthManagerFilePath();
        final File file = new File(filePath);
        // When the file is missing nothing is loaded; after a first 100 ms delay a timer checks
        // every 100 ms until the main window is ready, then shows the warning in its status area
        // and cancels itself.
        if (!file.exists()) {
            final String msg = "Warning: Application defined wavelength file not found: " + file.getAbsolutePath();
            Debug.warn (msg);
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (BoxerAppWindow.isReady()) {
                        BoxerAppWindow.getSharedInstance().displayStatus(msg);
                        cancel();
                    }
                }
            }, 100, 100);
            return;
        }

        Vector wavelengthList = _parseConfigFile(file.getAbsolutePath());
        if (wavelengthList != null && wavelengthList.size()>0) {
            // No name-uniqueness check is made here, so an entry whose name already exists is
            // still added and fires a CREATED event.
            List emFilterNameList = ICScanner.getSharedInstance().getEmFilterNameList();
            List exFilterNameList = ICScanner.getSharedInstance().getExFilterNameList();

            for(int i=0; i<wavelengthList.size(); i++) {
                UserDefinedWavelength item = (UserDefinedWavelength)wavelengthList.elementAt(i);
                if (exFilterNameList.contains(item.getExFilterName()) && emFilterNameList.contains(item.getEmFilterName())) {
                    m_UserDefinedWavelengthList.addElement(item);
                    WavelengthDefinitionEvent event = new WavelengthDefinitionEvent(WavelengthDefinitionEvent.WDE_USER_DEFINED_WAVELENGTH_CREATED);
                    event.setUserDefinedWavelengthName(item.getName());
                    event.setEmFilterName(item.getEmFilterName());
                    event.setExFilterName(item.getExFilterName());
                    notifyEvent(event);
                }
            }
        }
    }

    /**
     * Returns the live vector, not a copy; changes made through it fire no events and are not
     * saved.
     */
    public Vector<UserDefinedWavelength> getUserDefinedWavelengthList() {
        return m_UserDefinedWavelengthList;
    }

    /*
      parse the wavelength configuration file
      Example:
      <BoxerWavelength>
      <wavelength>
      <wavelength_name>DAPI</wavelength_name>
      <em_filter_name>DAPI_EM</em_filter_name>
      <ex_filter_name>DAPI_EX</ex_filter_name>
      </wavelength>
      </BoxerWavelength>
    */
    private Vector<UserDefinedWavelength> _parseConfigFile(String filePath) {
        // Only direct children of the root element are examined, so wavelength elements nested
        // deeper are ignored; whitespace text nodes between elements are named "#text" and fall
        // through every tag test.
        Vector<UserDefinedWavelength> list = new Vector<>();
        XmlDom dom = new XmlDom();

        try {
            Debug.info(this, "Parsing configuration file: "+ filePath);
            dom.parseFile(filePath);

            NodeList wavelengthNodes = dom.getRootNode().getChildNodes();
            for (int i=0; i<wavelengthNodes.getLength(); i++) {
                Node node = wavelengthNodes.item(i);
                if (node != null && node.getNodeName().equalsIgnoreCase(WAVELENGTH_TAG)){
                    // Every wavelength element yields an item even without name or filter
                    // children; filtering by filter names happens in the caller.
                    UserDefinedWavelength item = new UserDefinedWavelength();
                    item.setIsOnlyReadable(true);

                    NodeList filterNodes = node.getChildNodes();
                    for (int fIdx=0; fIdx<filterNodes.getLength(); fIdx++) {
                        Node filterNode = filterNodes.item(fIdx);
                        if (filterNode.getNodeName() != null && filterNode.getNodeName().equalsIgnoreCase(WAVELENGTH_NAME_TAG)) {
                            // Each value comes from the element's first child cast to Text; if
                            // that child is another node kind, such as a comment, the cast throws,
                            // the outer catch ends the whole parse, and only the items finished
                            // before it are returned.
                            Text text = (Text)filterNode.getFirstChild();
                            if (text != null) {
                                String waveLength = text.getData();
                                if (waveLength != null)
                                    item.setName(waveLength.trim());
                            }
                        } else if (filterNode.getNodeName() != null && filterNode.getNodeName().equalsIgnoreCase(EX_FILTER_NAME_TAG)) {
                            Text text = (Text)filterNode.getFirstChild();
                            if (text != null) {
                                String exFilterName = text.getData();
                                if (exFilterName != null)
                                    item.setExFilterName(exFilterName.trim());
                            }
                        } else if (filterNode.getNodeName() != null && filterNode.getNodeName().equalsIgnoreCase(EM_FILTER_NAME_TAG)) {
                            Text text = (Text)filterNode.getFirstChild();
                            if (text != null) {
                                String emFilterName = text.getData();
                                if (emFilterName != null)
                                    item.setEmFilterName(emFilterName.trim());
                            }
                        } else if (filterNode.getNodeName() != null && filterNode.getNodeName().equalsIgnoreCase(POLYCHROIC_TAG)) {
                            Text text = (Text)filterNode.getFirstChild();
                            if (text != null) {
                                String pl = text.getData();
                                if (pl != null && !pl.trim().equals("")) {
                                    item.setPolychroics(pl.trim());
                                }
                            }
                        } else if (filterNode.getNodeName() != null && filterNode.getNodeName().equalsIgnoreCase(LASER_POWER_TAG)) {
                            Text text = (Text)filterNode.getFirstChild();
                            if (text != null) {
                                String value = text.getData();
                                if (value != null && !value.trim().equals("")) {
                                    try {
                                        // A value that is not a whole number, such as "12.5", only
                                        // logs a warning and leaves the item's laser power as it
                                        // was; slit rows below behave the same way.
                                        item.setLaserPower_pct(Integer.parseInt(value.trim()));
                                    }
                                    catch (Exception ex) {
                                        Debug.warn(this, "Failed to parse laser power value " + value);
                                    }
                                }
                            }
                        } else if (filterNode.getNodeName() != null && filterNode.getNodeName().equalsIgnoreCase(SLIT_ROWS_TAG)) {
                            Text text = (Text)filterNode.getFirstChild();
                            if (text != null) {
                                String value = text.getData();
                                if (value != null && !value.trim().equals("")) {
                                    try {
                                        item.setSlitRows(Integer.parseInt(value.trim()));
                                    }
                                    catch (Exception ex) {
                                        Debug.warn(this, "Failed to parse slit rows value " + value);
                                    }
                                }
                            }
                        } else if (filterNode.getNodeName() != null && filterNode.getNodeName().equalsIgnoreCase(CONFOCAL_TAG)) {
                            Text text = (Text)filterNode.getFirstChild();
                            if (text != null) {
                                String value = text.getData();
                                if (value != null && !value.trim().equals("")) {
                                    try {
                                        // Boolean.parseBoolean never throws: it gives true only
                                        // for "true" in any letter case, so "TRUE" gives true
                                        // while "yes" or "1" give false.
                                        item.setConfocal(Boolean.parseBoolean(value.trim()));
                                    }
                                    catch (Exception ex) {
                                        Debug.warn(this, "Failed to parse confocal value " + value);
                                    }
                                }
                            }
                        } 
                    }
                    list.addElement(item);
                }
            }
        }
        catch (Exception ex) {
            // A missing file or malformed XML is logged here and the items parsed so far, possibly
            // none, are returned; the method never returns null.
            Debug.warn("Failed to parse '" + filePath + "' file : ", ex);
        }
        return list;
    }

    /**
     * Prints to standard output, one block per entry followed by a blank line.
     */
    public void showInfo() {
        if(m_UserDefinedWavelengthList != null) {
            System.out.println("------- User Defined Wavelengths -------");
            for (int i = 0; i < m_UserDefinedWavelengthList.size(); i++) {
                UserDefinedWavelength item = m_UserDefinedWavelengthList.elementAt(i);
                item.showInfo();
                System.out.println();
            }
        }
    }

    /**
     * Compares names ignoring case and stops at the first match, so "dapi" finds "DAPI"; returns
     * null when nothing matches.
     */
    public UserDefinedWavelength getUserDefinedWavelengthByName(String name) {
        UserDefinedWavelength wavelength = null;
        for(int i=0; i<m_UserDefinedWavelengthList.size(); i++) {
            UserDefinedWavelength item = m_UserDefinedWavelengthList.elementAt(i);
            if(item.getName().equalsIgnoreCase(name)){
                wavelength = item;
                break;
            }
        }

        return wavelength;
    }

    public UserDefinedWavelength getUserDefinedWavelengthByExFilterName(String exFilterName, ICPolychroicMirror mirror) {
        // On the two platforms tested here, with a mirror given, the excitation name "FITC" is
        // mapped by mirror: "QUAD1" gives "FITC_511" and any other mirror gives "FITC_525". In
        // every other case the filter name itself is looked up as a wavelength name.
        if((BaseApplication.isMark2() || BaseApplication.isMahi()) && mirror != null) {
            // if the FITC filter is used, convert the filter name based on the polychroic
            if(exFilterName.equals("FITC")) {
                if (mirror.getDisplayedName().equals("QUAD1"))
                    exFilterName = "FITC_511";
                else
                    exFilterName = "FITC_525";
            }
        }
        return getUserDefinedWavelengthByName(exFilterName);
    }

    /*
      Save the user defined wavelength
    */
    public int saveUserDefinedWavelength(String userDefinedWavelengthName, String exFilterName, String emFilterName, String polychroic, int laserPower_pct) {
        int retVal = RET_VAL_OK;

        // A null or empty name does nothing and still reports RET_VAL_OK.
        if (userDefinedWavelengthName == null || userDefinedWavelengthName.equals("")) {
            return retVal;
        }
        else {
            //Get the user defined wavelength by name, if not exist, will add a new one,
            //otherwise update it.
            UserDefinedWavelength item = getUserDefinedWavelengthByName(userDefinedWavelengthName);
            if (item != null) {
                // An editable entry is updated in place and keeps its stored name; the event
                // carries the caller's spelling, so saving "dapi" over a stored "DAPI" reports
                // "dapi".
                if (!item.isOnlyReadable()) {
                    item.setExFilterName(exFilterName);
                    item.setEmFilterName(emFilterName);
                    item.setPolychroics(polychroic);
                    item.setLaserPower_pct(laserPower_pct);

                    WavelengthDefinitionEvent event = new WavelengthDefinitionEvent(WavelengthDefinitionEvent.WDE_USER_DEFINED_WAVELENGTH_MODIFIED);
                    event.setUserDefinedWavelengthName(userDefinedWavelengthName);
                    event.setEmFilterName(emFilterName);
                    event.setExFilterName(exFilterName);

                    notifyEvent(event);

                    //Save the user defined wavelengths into the user wavelength file
                    _saveUserDefinedWavelengthsIntoPreference();
                } else {
                    // Read-only entries are never changed. If the filters and selected polychroic
                    // equal the request (both polychroics null also counts as equal), the result
                    // is RET_VAL_SYSTEM_WAVELENGTH, otherwise RET_VAL_SYSTEM_NAME; laser power is
                    // not compared. For example, a read-only DAPI entry with DAPI_EX, DAPI_EM and
                    // no polychroic, saved again with those values and a null polychroic, gives 1;
                    // changing only the emission filter gives 2.
                    if (item.getExFilterName().equals(exFilterName) && item.getEmFilterName().equals(emFilterName) &&
                            ((item.getSelectedPolychroic() != null && item.getSelectedPolychroic().equals(polychroic)) ||
                            (item.getSelectedPolychroic() == null && polychroic == null))) {
                        retVal = RET_VAL_SYSTEM_WAVELENGTH;
                    } else {
                        retVal = RET_VAL_SYSTEM_NAME;
                    }
                }
            }
            else {
                // The new entry's filter names are not checked against the scanner here;
                // wavelengthIsValid does that when called.
                UserDefinedWavelength item2 = new UserDefinedWavelength(userDefinedWavelengthName, exFilterName, emFilterName);
                item2.setPolychroics(polychroic);
                item2.setLaserPower_pct(laserPower_pct);


                m_UserDefinedWavelengthList.addElement(item2);
                WavelengthDefinitionEvent event = new WavelengthDefinitionEvent(WavelengthDefinitionEvent.WDE_USER_DEFINED_WAVELENGTH_CREATED);
                event.setUserDefinedWavelengthName(userDefinedWavelengthName);
                event.setEmFilterName(emFilterName);
                event.setExFilterName(exFilterName);

                notifyEvent(event);

                //Save the user defined wavelengths into the user wavelength file
                _saveUserDefinedWavelengthsIntoPreference();
            }
        }

        return retVal;
    }

    public void deleteUserDefinedWavelength(String userDefinedWavelengthName) {
        if (userDefinedWavelengthName == null || userDefinedWavelengthName.equals("")) {
            return;
        }
        else {
            UserDefinedWavelength item = getUserDefinedWavelengthByName(userDefinedWavelengthName);
            // Read-only entries and unknown names are ignored, with no event and no file write.
            if (item != null && !item.isOnlyReadable()) {
                m_UserDefinedWavelengthList.removeElement(item);

                WavelengthDefinitionEvent event = new WavelengthDefinitionEvent(WavelengthDefinitionEvent.WDE_USER_DEFINED_WAVELENGTH_DELETED);
                event.setUserDefinedWavelengthName(item.getName());
                event.setEmFilterName(item.getEmFilterName());
                event.setExFilterName(item.getExFilterName());

                notifyEvent(event);

                //Save the user defined wavelengths into the user wavelength file
                _saveUserDefinedWavelengthsIntoPreference();
            }
        }
    }

    /**
     * Does nothing when either name is null or empty, when the new name already matches an entry
     * ignoring case, or when the old name matches none; renaming "DAPI" to "dapi" is therefore
     * refused, because the lookup finds the entry itself. Read-only entries are not excluded here,
     * but their new name lives only in memory, since the user file never holds read-only entries.
     */
    public void renameUserDefinedWavelength(String oldUserDefinedWavelengthName, String newUserDefinedWavelengthName) {
        if (oldUserDefinedWavelengthName == null || oldUserDefinedWavelengthName.equals("")) {
            return;
        }
        if (newUserDefinedWavelengthName == null || newUserDefinedWavelengthName.equals("")) {
            return;
        }

        UserDefinedWavelength item = getUserDefinedWavelengthByName(oldUserDefinedWavelengthName);
        if (getUserDefinedWavelengthByName(newUserDefinedWavelengthName) != null) {      //Already exist..
            return;
        }
        if (item == null) {
            return;
        }

        // The file is written before listeners hear of the rename.
        item.setName(newUserDefinedWavelengthName);

        //Save the user defined wavelengths into the user wavelength file
        _saveUserDefinedWavelengthsIntoPreference();

        WavelengthDefinitionEvent event = new WavelengthDefinitionEvent(WavelengthDefinitionEvent.WDE_USER_DEFINED_WAVELENGTH_RENAMED);
        event.setUserDefinedWavelengthName(oldUserDefinedWavelengthName);
        event.setUserDefinedWavelengthName(newUserDefinedWavelengthName);
        event.setEmFilterName(item.getEmFilterName());
        event.setExFilterName(item.getExFilterName());

        notifyEvent(event);
    }

    /**
     * Listeners are kept in a vector, so a listener added twice receives each event twice; removal
     * drops one occurrence.
     */
    public synchronized void addWavelengthDefinitionEventListener(WavelengthDefinitionListener listener) {
        m_EventListeners.addElement(listener);
    }

    public synchronized void removeWavelengthDefinitionEventListener( WavelengthDefinitionListener listener) {
        m_EventListeners.removeElement(listener);
    }

    /**
     * Listeners are copied under the lock and then called outside it on the caller's thread, so a
     * listener may add or remove listeners while handling an event without affecting the current
     * round.
     */
    public void notifyEvent(WavelengthDefinitionEvent event) {
        Vector listeners;
        synchronized (this){
            listeners = (Vector)m_EventListeners.clone();
        }

        for(Iterator listenerIter = listeners.iterator(); listenerIter.hasNext();){
            WavelengthDefinitionListener listener = (WavelengthDefinitionListener)listenerIter.next();
            listener.wavelengthDefinitionHandler(event);
        }
    }

    /**
     * Each UserDefinedWavelength element anywhere in the document contributes its Name, ExFilter,
     * EmFilter, LaserPower and Polychroic attributes; an absent attribute evaluates to an empty
     * string, not null.
     */
    public void loadUserDefinedWavelengths() {
        try {
            PreferenceConfigInfo prefer = PreferenceConfigInfo.getSharedInstance();
            File file = new File(prefer.getUserWavelengthManagerFilePath());
            // A missing file leaves the flag false so that saving can create the file; an existing
            // file sets it true until the read below completes.
            m_UserFileLoadFailed = file.exists();
            if (!file.exists()) {
                Debug.info ("User defined wavelength file not found: "+file.getAbsolutePath());
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (BoxerAppWindow.isReady()) {
                            cancel();
                        }
                    }
                }, 100, 100);
                return;
            }

            DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
            // The wavelength file never needs a DOCTYPE; refuse it to keep external entities out
            domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = domFactory.newDocumentBuilder();
            Document dom = builder.parse(file);

            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();

            NodeList userDefinedWavelengths = (NodeList)xpath.evaluate("//UserDefinedWavelength", dom, XPathConstants.NODESET);

            if (userDefinedWavelengths != null) {
                for (int i=0; i<userDefinedWavelengths.getLength(); i++) {
                    Node node = userDefinedWavelengths.item(i);

                    String wavelengthName = (String)xpath.evaluate( "@Name", node, XPathConstants.STRING );
                    String exFilterName = (String)xpath.evaluate( "@ExFilter", node, XPathConstants.STRING );
                    String emFilterName = (String)xpath.evaluate( "@EmFilter", node, XPathConstants.STRING );
                    String laserPower_pct = (String)xpath.evaluate( "@LaserPower", node, XPathConstants.STRING );
                    String polychroic = (String)xpath.evaluate( "@Polychroic", node, XPathConstants.STRING );

                    // Filter names must match the constructor's arrays exactly, so an entry with a
                    // Brightfield emission filter, or a filter no longer on the wheel, is dropped
                    // without a warning; the polychroic is not checked.
                    if (_isExFilterNameExist(exFilterName) && _isEmFilterNameExist(emFilterName)) {
                        UserDefinedWavelength item = new UserDefinedWavelength(wavelengthName, exFilterName, emFilterName);
                        if(polychroic != null && !polychroic.trim().isEmpty())
                            item.setPolychroics(polychroic);
                        if(laserPower_pct != null && !laserPower_pct.trim().isEmpty()) {
                            try {
                                // The power text is parsed without trimming, so " 50" fails and
                                // only logs a warning while "50" succeeds; the polychroic text is
                                // likewise stored untrimmed.
                                item.setLaserPower_pct(Integer.parseInt(laserPower_pct));
                            }
                            catch (Exception ex) {
                                Debug.warn(this, "Failed to parse user defined wavelength laser power: "+laserPower_pct+" : "+ex.getMessage());
                            }
                        }
                        m_UserDefinedWavelengthList.addElement(item);

                        WavelengthDefinitionEvent event = new WavelengthDefinitionEvent(WavelengthDefinitionEvent.WDE_USER_DEFINED_WAVELENGTH_CREATED);
                        event.setUserDefinedWavelengthName(item.getName());
                        event.setEmFilterName(item.getEmFilterName());
                        event.setExFilterName(item.getExFilterName());

                        notifyEvent(event);
                    }
                }
            }
            // Reached only when the whole file was read without an exception; the catches below
            // just print stack traces and leave the flag true.
            m_UserFileLoadFailed = false;
        }
        catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        catch (SAXException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (XPathExpressionException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Rewrites the whole user file from the list on each call, writing only editable entries, so
     * read-only entries from the application file never reach it.
     */
    private void _saveUserDefinedWavelengthsIntoPreference() {
        if (m_UserFileLoadFailed) {
            Debug.warn("User defined wavelength file could not be read; it is not overwritten.");
            return;
        }
        XmlWriter writer = new XmlWriter();
        writer.element("UserDefinedWavelengths");
        for (UserDefinedWavelength wavelength : m_UserDefinedWavelengthList)  {
            if (!wavelength.isOnlyReadable())  {
                writer.element("UserDefinedWavelength")
                  .attribute("Name", wavelength.getName())
                  .attribute("ExFilter", wavelength.getExFilterName())
                  .attribute("EmFilter", wavelength.getEmFilterName());
                // Polychroics are joined with commas, e.g. QUAD1 and QUAD2 become "QUAD1,QUAD2";
                // the attribute is left out when there are none.
                if(wavelength.getPolychroics().size() > 0) {
                    writer.attribute("Polychroic", StringUtils.join(wavelength.getPolychroics().iterator(),","));
                }
                // A negative laser power writes no attribute, so 0 is written as "0" while -1 is
                // omitted.
                if(wavelength.getLaserPower_pct() >= 0)
                {
                    writer.attribute("LaserPower", String.valueOf(wavelength.getLaserPower_pct()));
                }
                // Closes this entry's element; the end() after the loop closes the root before the
                // file is written.
                writer.end();
            }
        }
        writer.end();
        PreferenceConfigInfo prefer = PreferenceConfigInfo.getSharedInstance();
        File file = new File (prefer.getUserWavelengthManagerFilePath());
        writer.write(file);
    }

    /**
     * Exact, case-sensitive match against the constructor's emission list; a null or unknown name,
     * or an empty list, gives false.
     */
    private boolean _isEmFilterNameExist(String emFilterName) {
        boolean retValue = false;
        if (m_EmFilterNameList != null && m_EmFilterNameList.length > 0 ) {
            for (int i=0; i<m_EmFilterNameList.length; i++) {
                if (m_EmFilterNameList[i].equals(emFilterName)) {
                    retValue = true;
                    break;
                }
            }
        }

        return retValue;
    }

    /**
     * Exact, case-sensitive match against the constructor's excitation list; a null or unknown
     * name, or an empty list, gives false.
     */
    private boolean _isExFilterNameExist(String exFilterName) {
        boolean retValue = false;
        if (m_ExFilterNameList != null && m_ExFilterNameList.length > 0 ) {
            for (int i=0; i<m_ExFilterNameList.length; i++) {
                if (m_ExFilterNameList[i].equals(exFilterName)) {
                    retValue = true;
                    break;
                }
            }
        }

        return retValue;
    }

    /**
     * Matches displayed mirror names exactly; gives false when the scanner had no mirror list,
     * since the array is then null.
     */
    private boolean _isPolychroicNameExist(String polychroicName) {
        boolean retValue = false;
        if (m_PolychroicNameList != null && m_PolychroicNameList.length > 0 ) {
            for (int i=0; i<m_PolychroicNameList.length; i++) {
                if (m_PolychroicNameList[i].equals(polychroicName)) {
                    retValue = true;
                    break;
                }
            }
        }

        return retValue;
    }

    /**
     * Checks run in the order excitation, emission, polychroic, and the first failure logs a
     * warning naming the entry and returns false. An entry with no selected polychroic passes that
     * last check, e.g. filters on the wheels with a null polychroic gives true.
     */
    public boolean wavelengthIsValid(UserDefinedWavelength userDefinedWavelength) {
        //Validate the UserDefinedWavelength in current scanner.
        if (!_isExFilterNameExist(userDefinedWavelength.getExFilterName())) {
            Debug.warn(this, "The EX filter ("+userDefinedWavelength.getExFilterName()+") in user defined wavelength ("+userDefinedWavelength.getName()+") doesn't exist in current scanner.");
            return false;
        }

        if (!_isEmFilterNameExist(userDefinedWavelength.getEmFilterName())) {
            Debug.warn(this, "The EM filter ("+userDefinedWavelength.getEmFilterName()+") in user defined wavelength ("+userDefinedWavelength.getName()+") doesn't exist in current scanner.");
            return false;
        }

        final String polychroic = userDefinedWavelength.getSelectedPolychroic();
        if (polychroic != null && !_isPolychroicNameExist(polychroic)) {
            Debug.warn(this, "The polychroic ("+polychroic+") in user defined wavelength ("+userDefinedWavelength.getName()+") doesn't exist in current scanner.");
            return false;
        }

        return true;
    }
}
