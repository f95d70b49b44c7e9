package com.api.applications.boxer.managers;

import com.api.applications.boxer.BoxerPreferences;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.WavelengthChooserInternalFrame;
import com.api.applications.boxer.ui.panels.ReviewScanChainViewerPanel;
import com.api.framework.util.Debug;

import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;

/**
 * Provides the ability to save and restore the locations of
 * internal frames, i.e., allow location to be persistence across
 * startup/shutdowns.
 */

public class InternalFrameLayoutManager
    implements ComponentListener
{
    /**
     * The single shared instance of InternalFrameLayoutManager class.
     */
    private static InternalFrameLayoutManager s_Instance = null;

    /**
     * The reference to the main frame.
     */
    private BoxerAppWindow m_MainFrame = null;

    /**
     * The reference to the BoxerPreferences.
     */
    private BoxerPreferences m_BoxerPreferences = null;

    /**
     * The hashtable holding the ComponentWrapperInfo.
     */
    private Hashtable m_ComponentWrapperInfoTable = null;

    /**
     * The reference to the protocol editor wizard internal frame.
     */
    private JInternalFrame m_ProtocolEditorWizardInternalFrame = null;

    /**
     * The reference to the panel viewer internal frame.
     */
    private JInternalFrame m_PanelViewerInternalFrame = null;

    /**
     * The reference to the plate viewer internal frame.
     */
    private JInternalFrame m_PlateViewerInternalFrame = null;

    /**
     * A reference to the wavelength chooser internal frame.
     */
    private WavelengthChooserInternalFrame m_WavelengthChooserInternalFrame = null;

    /**
     * A reference to the review processing chain viewer.
     */
    private ReviewScanChainViewerPanel m_ReviewScanProtocolChainViewerInternalFrame = null;


    /**
     * The string representing the protocol editor wizard internal frame
     * and prefixed with "_".
     */
    private final String m_ProtocolEditorWizardInternalFrameString = "_ProtocolEditorWizardInternalFrame";

    /**
     * The string representing the panel viewer internal frame
     * and prefixed with "_".
     */
    private final String m_PanelViewerInternalFrameString = "_PanelViewerInternalFrame";

    /**
     * The string representing the plate viewer internal frame
     * and prefixed with "_".
     */
    private final String m_PlateViewerInternalFrameString = "_PlateViewerInternalFrame";

    /**
     * The string representing the wavelength chooser internal frame and
     * prefixed with "_".
     */

    private final String m_WavelengthChooserInternalFrameString = "_WavelengthChooserInternalFrame";

    /**
     * The string representing the multichannel image viewer internal frame and
     * prefixed with "_".
     */

    private final String m_MultiChannelImageViewerInternalFrameString = "_MultiChannelImageViewerInternalFrame";


    /**
     * The string representing the data review internal frame and
     * prefixed with "_".
     */

    private final String m_DataReviewInternalFrameString = "_DataReviewInternalFrame";

    /**
     * The string representing the analysis internal frame and
     * prefixed with "_".
     */

    private final String m_AnalysisInternalFrameString = "_AnalysisInternalFrame";

    /**
     * The string representing the review scan chain viewer frame and prefixed with "_".
     */
    private final String m_ReviewScanProtocolChainViewerFrameString = "_ReviewScanProtocolChainViewerInternalFrame";


    /**
     * The string representing the DataReviewImageViewer internal frame and
     * prefixed with "_".
     */

    private final String m_DataReviewImageViewerInternalFrameString = "_DataReviewImageViewerInternalFrame";


    /**
     * The string representing the Service Console internal frame and
     * prefixed with "_".
     */

    private final String m_ServiceConsoleInternalFrameString = "_ServiceConsoleInternalFrame";


    /**
     * Returns a single shared instance of InternalFrameLayoutManager class.
     * @param mainFrame the reference of the main frame.
     * @return Returns a single shared instance of InternalFrameLayoutManager class.
     */
    public static synchronized InternalFrameLayoutManager getSharedInstance(BoxerAppWindow mainFrame)
    {
        // Synchronized, so the instance is made only once; later calls ignore their mainFrame
        // argument.
        if (s_Instance==null){
            s_Instance = new InternalFrameLayoutManager(mainFrame);
        }
        return s_Instance;
    }

    /**
     * The constructor.
     * @param mainFrame the reference of the main frame.
     */
    private InternalFrameLayoutManager(BoxerAppWindow mainFrame)
    {
        m_MainFrame = mainFrame;
        m_BoxerPreferences = BoxerPreferences.getSharedInstance();
        m_ComponentWrapperInfoTable = new Hashtable();

    }//end of constructor

    /**
     * Returns the default location of the given component.
      * @param component JComponent to create default location
     * @return default location of the given component.
     */
    public Rectangle getDefaultLocation(JComponent component)
    {
        Rectangle rect = null;
        int currentDisplayMode = m_MainFrame.getCurrentDisplayMode();
        // Mode numbers used here: 1 assay development, 2 acquisition, 4 service, 5 analysis; mode
        // 3 and other components get null, meaning no default.
        if (currentDisplayMode==BoxerAppWindow.DISPLAY_MODE_ASSAY_DEVELOPMENT){ // assay development mode

            if (component instanceof WavelengthChooserInternalFrame){
                rect = new Rectangle(800,8,480,390);
            }

        }else if (currentDisplayMode==BoxerAppWindow.DISPLAY_MODE_ACQUISITION){ // acquisition mode

            if (component instanceof WavelengthChooserInternalFrame){
                rect = new Rectangle(50,480,480,390);
            }

        } else if ( currentDisplayMode == BoxerAppWindow.DISPLAY_MODE_ANALYSIS ){ // analysis mode
            if ( component instanceof ReviewScanChainViewerPanel ){
                // Takes a copy of the desktop pane bounds only to overwrite them; the result is
                // always 35,35 with size 280x280.
                rect = m_MainFrame.getDesktopPane().getBounds();
                rect.setBounds( 35,35,280,280 );
            }

        }else if (currentDisplayMode==BoxerAppWindow.DISPLAY_MODE_SERVICE){ // service mode

            if (component instanceof WavelengthChooserInternalFrame){
                rect = new Rectangle(760,10,480,390);
            }

        }
        return rect;
    }

    /**
     * Sets the reference to the wavelength chooser internal frame.
     * @param wavelengthChooserInternalFrame wavelength chooser.
     */
    public void setWavelengthChooserInternalFrame(WavelengthChooserInternalFrame wavelengthChooserInternalFrame)
    {
        // Stops listening to the old frame so its moves no longer update the stored location.
        if (m_WavelengthChooserInternalFrame!=null){
            m_WavelengthChooserInternalFrame.removeComponentListener(this);
        }

        m_WavelengthChooserInternalFrame = wavelengthChooserInternalFrame;
        // Throws NullPointerException if passed null, as the field is dereferenced right away.
        m_WavelengthChooserInternalFrame.addComponentListener(this);
    }


    /**
     * Sets the review scan image set processing chain viewer.
     * @param reviewScanProtocolChainViewer Image set processing chain diagram
     */

    public void setReviewScanProtocolChainViewerInternalFrame( ReviewScanChainViewerPanel reviewScanProtocolChainViewer ){
        if( m_ReviewScanProtocolChainViewerInternalFrame != null ){
            m_ReviewScanProtocolChainViewerInternalFrame.removeComponentListener( this );
        }
        m_ReviewScanProtocolChainViewerInternalFrame = reviewScanProtocolChainViewer;
        // Same rule as the wavelength chooser: a null argument throws here.
        m_ReviewScanProtocolChainViewerInternalFrame.addComponentListener( this );
    }


    /**
     * Invoked when a component has been made invisible.
     * @param event the event
     */
    public void componentHidden(ComponentEvent event)
    {
        //do nothing
    }

    /**
     * Invoked when a component's postion changes.
     * @param event the event
     */
    public void componentMoved(ComponentEvent event)
    {
        _locationChanged(event);
    }

    /**
     * Invoked when a component's size changes.
     * @param event the event
     */
    public void componentResized(ComponentEvent event)
    {
        _locationChanged(event);
    }

    /**
     * Invoked when a component has been made visible.
     * @param event the event
     */
    public void componentShown(ComponentEvent event)
    {
        //do nothing
    }

    /**
     * Returns the location of the given JComponent.
     * @param component the component
     * @return Returns the location of the stored JComponent.
     */
    public Rectangle getLocation(JComponent component)
    {
        Rectangle location = null;

        // The key is null for components this manager does not track, and then no location is
        // returned.
        String key = _getKey(component,m_MainFrame.getCurrentDisplayMode());

        if (key!=null){
            location = _getLocation(component,key);
        }
        return location;
    }

    /**
     * Saves the location info to the preference.
     */
    public void saveLocationsToPreference()
    {
        //go through the table and collect the location info
        Enumeration e = m_ComponentWrapperInfoTable.keys();
        // Writes every location seen this session, including entries whose location is null, which
        // are stored as an empty string.
        while (e.hasMoreElements()){
            String key = (String)e.nextElement();
            ComponentWrapperInfo compWrapperInfo = (ComponentWrapperInfo)m_ComponentWrapperInfoTable.get(key);
            if (compWrapperInfo!=null){
                compWrapperInfo.saveLocationToPreference();
            }
        }

    }

    /**
     * Refreshes the components on the boxerAppWindow. The location info
     * of the components on the boxerAppWindow is reset to the defaults in the preference.
     */
    public void refresh()
    {
        // Overwrites the stored preferences with fixed defaults for every mode, then drops the
        // in-memory table so the next lookup reads those defaults back.
        int displayMode = BoxerAppWindow.DISPLAY_MODE_ASSAY_DEVELOPMENT;
        //save the location to the preference-----------------
        //for assay development mode
        _saveLocationToPreference(m_ProtocolEditorWizardInternalFrameString,
                                  displayMode,
                                  new Rectangle(10,400,780,630));
        _saveLocationToPreference(m_PanelViewerInternalFrameString,
                                  displayMode,
                                  new Rectangle(800,400,630,630));
        _saveLocationToPreference(m_PlateViewerInternalFrameString,
                                  displayMode,
                                  new Rectangle(20,14,625,380));
        _saveLocationToPreference(m_WavelengthChooserInternalFrameString,
                                  displayMode,
                                  new Rectangle(800,8,480,390));


        //for acquisition mode
        displayMode = BoxerAppWindow.DISPLAY_MODE_ACQUISITION;
        _saveLocationToPreference(m_MultiChannelImageViewerInternalFrameString,
                                  displayMode,
                                  new Rectangle(660,50,660,800));
        _saveLocationToPreference(m_PlateViewerInternalFrameString,
                                  displayMode,
                                  new Rectangle(50,50,625,380));
        _saveLocationToPreference(m_WavelengthChooserInternalFrameString,
                                  displayMode,
                                  new Rectangle(50,480,480,390));


        //for data review mode
        displayMode = BoxerAppWindow.DISPLAY_MODE_DATA_REVIEW;
        _saveLocationToPreference(m_DataReviewImageViewerInternalFrameString,
                                  displayMode,
                                  new Rectangle(763,50,660,800));
        _saveLocationToPreference(this.m_DataReviewInternalFrameString,
                                  displayMode,
                                  new Rectangle(6,50,720,500));
        // for analysis mode

        displayMode = BoxerAppWindow.DISPLAY_MODE_ANALYSIS;
        // Analysis-mode frame fills the desktop with a 35 pixel margin on each side, e.g. a
        // 1000x800 desktop gives 35,35,930,730.
        Rectangle rect =  m_MainFrame.getDesktopPane().getBounds();
        rect.setBounds( 35,35,
                        (int)(rect.getWidth()-70),(int)(rect.getHeight()-70)
        );

        // The same Rectangle is reused next; this only works if setUserPreference keeps the string
        // and not the Rectangle, which holds here since the value is formatted first.
        _saveLocationToPreference( this.m_AnalysisInternalFrameString,
                                   displayMode,
                                   rect);

        rect.setBounds( 35, 35, 280,280 );
        _saveLocationToPreference( this.m_ReviewScanProtocolChainViewerFrameString,
                                   displayMode,
                                   rect);

        //for service mode
        displayMode = BoxerAppWindow.DISPLAY_MODE_SERVICE;
        _saveLocationToPreference(m_ServiceConsoleInternalFrameString,
                                  displayMode,
                                  new Rectangle(20,400,680,630));        
        _saveLocationToPreference(m_PanelViewerInternalFrameString,
                                  displayMode,
                                  new Rectangle(760,400,630,630));
        _saveLocationToPreference(m_PlateViewerInternalFrameString,
                                  displayMode,
                                  new Rectangle(20,10,625,380));
        _saveLocationToPreference(m_WavelengthChooserInternalFrameString,
                                  displayMode,
                                  new Rectangle(760,10,480,390));

        //re-init to empty table
        m_ComponentWrapperInfoTable = new Hashtable();
        //refresh the UI
        displayMode = m_MainFrame.getCurrentDisplayMode();
        // Rebuilding the current mode's UI asks for locations again, and these now come from the
        // reset preferences.
        if (displayMode==BoxerAppWindow.DISPLAY_MODE_ASSAY_DEVELOPMENT){
            m_MainFrame.displayAssayDevelopmentModeUI();
        }else if (displayMode==BoxerAppWindow.DISPLAY_MODE_ACQUISITION){
            m_MainFrame.displayAcquisitionModeUI();
        }else if (displayMode==BoxerAppWindow.DISPLAY_MODE_DATA_REVIEW){
            m_MainFrame.displayDataReviewModeUI();
        }else if( displayMode == BoxerAppWindow.DISPLAY_MODE_ANALYSIS ){
            m_MainFrame.displayAnalysisModeUI();
        }else if (displayMode==BoxerAppWindow.DISPLAY_MODE_SERVICE){
            m_MainFrame.displayServiceModeUI();
        }

    }// end of refresh()

    /**
     * Saves the location of the JComponent onto the user preferences.
     * @param componentName the component name
     * @param displayMode the display mode
     * @param location the location to be saved
     */
    private void _saveLocationToPreference(String componentName,int displayMode,Rectangle location)
    {
        // Key format is name_mode, for example "_PlateViewerInternalFrame_2"; the name's leading
        // "_" gives a double underscore only where a prefix is added.
        String key = componentName+"_"+displayMode;
        StringBuffer locInfo = new StringBuffer();
        if (location!=null){
            // Value format is x_y_width_height, for example "50_480_480_390"; this is what
            // _getLocationFromReference parses.
            locInfo.append(location.x+"_"+
                           location.y+"_"+
                           location.width+"_"+
                           location.height);

            m_BoxerPreferences.setUserPreference(key,locInfo.toString());
        }

    }// end of _saveLocationToPreference(String,int,Rectangle)

    /**
     * Returns the location of the given component.
     * @param component the given component.
     * @param key composed of component name and display mode
     * @return Returns the location of the given component.
     */
    private Rectangle _getLocation(JComponent component,String key)
    {
        Rectangle nextLocation = null;
        // Lookup order: in-memory table, then stored preference, then built-in default.
        Object obj = m_ComponentWrapperInfoTable.get(key);

        if (obj!=null){
            ComponentWrapperInfo compWrapperInfo = (ComponentWrapperInfo)obj;
            nextLocation = compWrapperInfo.getLocation();
        }else{ //null
            //try to get the location from the user preference
            nextLocation = _getLocationFromReference(key);
            if (nextLocation==null){
                //get the default location of this component
                nextLocation = getDefaultLocation(component);
            }
            // Only components with a known location are tracked; with no default they stay
            // untracked and later moves are not recorded.
            if (nextLocation!=null){
                //add this compWrapper to the hashtable
                ComponentWrapperInfo compWrapperInfo =
                    new ComponentWrapperInfo(component,key);
                compWrapperInfo.setLocation(nextLocation);

                // The stored Rectangle is kept by reference, so _locationChanged updates it in
                // place.
                m_ComponentWrapperInfoTable.put(key,compWrapperInfo);
            }
        }
        return nextLocation;
    }

    /**
     * Returns the location info from the user preference.
     * @param key the key which is composed of the component name and display mode
     * @return Returns the location info from the user preference.
     */
    private Rectangle _getLocationFromReference(String key)
    {
        Rectangle location = null;
        String locInfo = m_BoxerPreferences.getUserPreference(key);
        if (locInfo!=null && !locInfo.trim().equals("")){
            // Negative values would add extra "-" text but no "_", so they still parse; any other
            // token count is ignored and falls back to the default.
            StringTokenizer st = new StringTokenizer(locInfo,"_");
            if (st.countTokens()==4){
                String x = st.nextToken().trim();
                String y = st.nextToken().trim();
                String width = st.nextToken().trim();
                String height = st.nextToken().trim();
                try{
                    int xCoord = Integer.parseInt(x);
                    int yCoord = Integer.parseInt(y);
                    int w = Integer.parseInt(width);
                    int h = Integer.parseInt(height);
                    location = new Rectangle(xCoord,yCoord,w,h);
                }catch(Exception e){
                    Debug.warn(this,"Failed to find the location from the preference : "+e);
                }
            } // in a correct format
        }

        return location;
    }

    /**
     * Returns the key of the componet which generated the given ComponentEvent.
     * Returns null if failed to compose the key.
     * @param event the ComponentEvent
     * @return Returns the key of the componet which generated the given ComponentEvent.
     */
    private String _getCurrentComponentKey(ComponentEvent event)
    {
        String key = null;

        // Uses the current display mode, so a move is recorded for whatever mode is active when
        // the event comes in.
        key = _getKey((JComponent)event.getSource(),m_MainFrame.getCurrentDisplayMode());
        return key;
    }

    /**
     * Updates the location info of the internalframe generated the given ComponentEvent.
     * @param event the ComponentEvent
     */
    private void _locationChanged(ComponentEvent event)
    {
        String key = _getCurrentComponentKey(event);
        if (key!=null){
            //update the location in the hashtable
            Object obj = m_ComponentWrapperInfoTable.get(key);
            // Ignores events for components that have no entry yet, meaning their location was
            // never asked for.
            if (obj!=null){
                ComponentWrapperInfo compWrapperInfo =
                    (ComponentWrapperInfo)obj;
                Rectangle location = compWrapperInfo.getLocation();
                Rectangle currentBounds = event.getComponent().getBounds();
                if (location!=null){
                    // Copies fields instead of replacing the object so the Rectangle shared with
                    // the table entry stays the same one.
                    location.x = currentBounds.x;
                    location.y = currentBounds.y;
                    location.width = currentBounds.width;
                    location.height = currentBounds.height;
                }else{
                    compWrapperInfo.setLocation(currentBounds);
                }
            }
        }
    }

    /**
     * Returns the string representing the currently-generated event
     * component and its current display mode.
     *
     * @param source JComponent to find unique key from
     * @param displayMode our display mode.
     * @return the string representing the currently-generated event
     *         component and its current display mode.
     */
    private String _getKey(JComponent source,int displayMode)
    {
        String key = null;
        if (source!=null){
            // Only these five frames can produce a key; the protocol editor, panel and plate
            // viewer fields are never assigned here, so they only match a null source, and null is
            // ruled out above.
            if (source.equals(m_ProtocolEditorWizardInternalFrame)){
                key = m_ProtocolEditorWizardInternalFrameString+"_"+displayMode;

            }else if (source.equals(m_PanelViewerInternalFrame)){
                key = m_PanelViewerInternalFrameString+"_"+displayMode;

            }else if (source.equals(m_PlateViewerInternalFrame)){
                key = m_PlateViewerInternalFrameString+"_"+displayMode;

            }else if (source.equals(m_WavelengthChooserInternalFrame)){
                key = m_WavelengthChooserInternalFrameString+"_"+displayMode;
            }else if ( source.equals( m_ReviewScanProtocolChainViewerInternalFrame)){
                key = m_ReviewScanProtocolChainViewerFrameString+"_"+displayMode;
            }
        }
        return key;
    }

/**
 * The private inner class implementing a wrapper of the JInternalFrame
 * and its location.
 */
private class ComponentWrapperInfo
{
    /**
     * The reference to the source JInternalFrame.
     */
    private JComponent m_SourceFrame = null;
    /**
     * The key to the hashtable.
     */
    private String m_Key = null;
    /**
     * The location of the source JInternalFrame.
     */
    private Rectangle m_Location = null;

    /**
     * Constructs a ComponentWrapper with the given parameters.
     * @param sourceFrame the source JInternalFrame.
     * @param key the key to the hashtable.
     */
    public ComponentWrapperInfo(JComponent sourceFrame,String key)
    {
        m_SourceFrame = sourceFrame;
        m_Key = key;
    }


    /**
     * Returns the source JComponent.
     * @return Returns the source JComponent.
     */
    public JComponent getSourceFrame()
    {
        return m_SourceFrame;
    }

    /**
     * Returns the key of the source frame.
     * @return Returns the key of the source frame.
     */
    public String getKey()
    {
        return m_Key;
    }

    /**
     * Returns the location of the source frame.
     * @return Returns the location of the source frame.
     */
    public Rectangle getLocation()
    {
        return m_Location;
    }
    /**
     * Sets the location of the source frame.
     * @param location the location of the source frame.
     */
    public void setLocation(Rectangle location)
    {
        m_Location = location;
    }

    /**
     * Collects the location info of the source frame and saves onto the user preference.
     */
    public void saveLocationToPreference()
    {
        StringBuffer locInfo = new StringBuffer();
        if (m_Location!=null){
            locInfo.append(m_Location.x+"_"+
                           m_Location.y+"_"+
                           m_Location.width+"_"+
                           m_Location.height);
        }
        // Writes even when the location is null, storing an empty string, which the reader treats
        // as having no saved location.
        m_BoxerPreferences.setUserPreference(m_Key,locInfo.toString());
    }

}// end of ComponentWrapperInfo
}
