package com.api.ui.windows;

import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.framework.applications.BaseApplication;
import com.api.framework.events.AppKeyStrokeDispatcher;
import com.api.framework.events.KeyStrokeListener;
import com.api.framework.util.PropertyUtil;
import com.api.image.FiveDImage;
import com.api.tools.ToolEvent;
import com.api.tools.ToolListener;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * Generic ToolWindow class providing base Tool Window functionality.
 * It provides a resizable ToolWindow using prespecified sizes or new sizes
 * specified otherwise. It supports base Tool functionality such a window
 * icon, delayed opening threads, and basic properties as well as controling the
 * save state of each tool for use in a multi-tool environment.
 */
public abstract class ToolWindow extends JFrame implements KeyStrokeListener, WindowListener, WindowStateListener {

   //Property used to store text information of a Tool to be used across the content of the Application
   protected Properties m_Properties = new Properties();

   //Content pane (container) for this Tool
   protected Container m_Container;

   //Predefined Fonts
   protected static final Font REG_FONT = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT_M1);

   //Tool events
   private final Vector<ToolListener> m_Listeners = new Vector<ToolListener>();
   /**
    * Sent by display(false) to every tool listener just before the window is hidden.
    */
   public static final int TID_TOOL_CLOSE = -1;
   public static final String TNAME_TOOL_CLOSE = "ToolClose";

   //5D image for this tool
   private FiveDImage m_ToolDVImage;

   //Dispatcher of application key strokes
   protected AppKeyStrokeDispatcher m_AppKeyStrokeDispatcher;

   //Window-opened action timing (false - immediate; true - delayed on a separate thread)
   private boolean m_ThreadedWindowOpenAction;

   /**
    * File name used to save properties; saving does nothing while this is null.
    */
   private String m_PropertyName;
   private String m_Title;
   private Image m_TitlebarIcon;

   //Get the default toolkit for retrieving AWT stuff
   private static final Toolkit s_Toolkit = Toolkit.getDefaultToolkit();

   //Screen information
   private int m_ScreenWidth;
   private int m_ScreenHeight;

   /**
    * Constructs a Tool Window with a specific size.
    * @param width 	width of window in pixels
    * @param height 	height of window in pixels
    * @param title	title of window
    * @param resizable	true=resizable;false=fixed-size
    */
   public ToolWindow(int width, int height, String title, boolean resizable) {
      super(title);

      //Now initialize
      _init(width, height, -1, -1, resizable, title);
   }

   /**
    * Constructs a window with a specified title.
    * @param title the title of the window.
    */
   public ToolWindow(String title, boolean resizable) {
      super(title);

      //Now initialize
      _init(-1, -1, -1, -1, resizable, title);
   }

   /**
    * Constructs a Tool Window with a specific size.
    * @param width 	width of window in pixels
    * @param height 	height of window in pixels
    * @param title	title of window
    * @param resizable	true=resizable;false=fixed-size
    */
   public ToolWindow(int width, int height, int x, int y, String title, boolean resizable) {
      super(title);

      //Now initialize
      _init(width, height, x, y, resizable, title);
   }

   /**
    * @return Access to the base Framework Application.
    */
   public BaseApplication getBaseApplication() {
      return BaseApplication.getInstance();
   }

   /**
    * Add Tool specific listeners.
    */
   protected void addEventHandlers() {
   }

   /**
    * Remove Tool specific listeners.
    */
   public void removeEventHandlers() {
   }

   /**
    * Set the text for the ToolWindow title.
    * @param title   Title
    */
   public void setTitleText(String title) {
      if (title == null) {
         title = "";
      }
      // Appends to the base title, so repeated calls replace the suffix instead of stacking it. A
      // null title still leaves a trailing " - ".
      setTitle(m_Title + " - " + title);
   }

   /**
    * Set the base Title for the ToolWindow.
    * @param title   title
    */
   public void setBaseTitle(String title) {
      m_Title = title;
      setTitle(m_Title);
   }

   /**
    * Perform the ToolWindow initialization.
    */
   private void _init(int width, int height, int x, int y, boolean resizable, String title) {
      //Save the ToolWindow Title for possible updating later
      m_Title = title;

      //Retrieve information about the Screen for safe window placement
      Dimension windowSize = s_Toolkit.getScreenSize();
      // Read before the frame is shown, so this is whatever configuration the frame was
      // constructed with; the insets below are looked up for that device.
      GraphicsConfiguration graphicsConfiguration = getGraphicsConfiguration();
      Insets inset = s_Toolkit.getScreenInsets(graphicsConfiguration);

      //Now set the Screen dimensions, excluding the screen insets
      windowSize.width -= inset.left + inset.right;
      // Insets cover areas such as task bars and menu bars; removing them gives the area a window
      // can really use. Example: 1080 high with a 40 px bottom bar gives 1040.
      windowSize.height -= inset.top + inset.bottom;

      //Save to member variables
      m_ScreenWidth = windowSize.width;
      m_ScreenHeight = windowSize.height;

      // Math.min keeps -1 as -1, so the full-size branches below still fire; any explicit size
      // larger than the usable screen is clamped to it. Example: a 2000 px request on a 1920 px
      // screen with 40 px of insets becomes 1880.
      width = Math.min(width, m_ScreenWidth);
      height = Math.min(height, m_ScreenHeight);

      //Set the size and location of this frame to take up the whole display
      if ((width == -1) && (height == -1)) {
         setLocation(0, 0);
         setSize(m_ScreenWidth, m_ScreenHeight);
         setExtendedState(Frame.MAXIMIZED_BOTH);
      } else {
         if (width == -1) {
            // Vertical centering uses the clamped height, so the offset is never negative.
            // Example: screen 1040, height 600 gives y = 220.
            setLocation(0, (m_ScreenHeight - height) / 2);
            setSize(m_ScreenWidth, height);
            setExtendedState(Frame.MAXIMIZED_HORIZ);
         } else {
            if (height == -1) {
               setLocation((m_ScreenWidth - width) / 2, 0);
               setSize(width, m_ScreenHeight);
               setExtendedState(Frame.MAXIMIZED_VERT);
            } else {
               // An explicit location is used only when both x and y are given; a single -1 falls
               // back to centering.
               if ((x != -1) && (y != -1)) {
                  setLocation(x, y);
               } else {
                  centerWindowOnScreen(width, height);
               }
               setSize(width, height);
               setExtendedState(Frame.NORMAL);
            }
         }
      }

      setResizable(resizable);

      //Title icon image
      setIconImage(m_TitlebarIcon);

      //Event handling
      addWindowListener(this);
      addWindowStateListener(this);

      // Closing is routed through windowClosing, which hides the tool via display(false); the
      // frame is never disposed here and the application does not exit.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

      //Get Container
      m_Container = getContentPane();

      //Setup this ToolWindow to receive key strokes
      m_AppKeyStrokeDispatcher = AppKeyStrokeDispatcher.getInstance();
   }

   /**
    * Centers the window on the Screen.
    * @param width Width of the window (in case it isn't the full screen).
    * @param height Height of window (in case it isn't the full screen).
    */
   protected void centerWindowOnScreen(int width, int height) {
      // Integer division rounds down, so an odd leftover leaves the extra pixel on the right or
      // bottom. A width larger than the screen would give a negative origin.
      setLocation((m_ScreenWidth - width) / 2, (m_ScreenHeight - height) / 2);
   }

   /**
    * Maximizes the Tool just to the outer margins of the Screen.
    */
   public void maximizeWindow() {
      //Maximize to full size of available Screen
      setExtendedState(Frame.MAXIMIZED_BOTH);
   }

   /**
    * Set the ToolWindow's title icon.
    * @param icon    Icon image for the Title.
    */
   public void setTitleIcon(Image icon) {
      m_TitlebarIcon = icon;
      setIconImage(m_TitlebarIcon);
   }

   /**
    * Set the name of the properties for this Tool.
    * @param propName Property name.
    */
   public void setToolPropertyName(String propName) {
      m_PropertyName = propName;
   }

   /**
    * Load the properties for this Tool.
    * @param propName Property name.
    */
   public void loadToolProperties(String propName) {
      //Set the Tool's Property Name
      setToolPropertyName(propName);

      //Load the Tool Properties
      loadToolProperties();
   }

   /**
    * Load properties for this Tool.
    */
   public void loadToolProperties() {
      PropertyUtil.loadProperties(m_PropertyName, m_Properties);
   }

   /**
    * Save the properties for this Tool.
    * @param propName Property name.
    */
   public void saveToolProperties(String propName) {
      //Set the Tool's Property Name
      setToolPropertyName(propName);

      //Save the Tool Properties
      saveToolProperties();
   }

   /**
    * Save properties for this Tool.
    */
   public void saveToolProperties() {
      //Try to save the Tool Properties
      if (m_PropertyName != null) {
         try {
            // The properties are written to a path named by m_PropertyName relative to the working
            // directory. Any failure, including an I/O error, is silently dropped, and the stream
            // is left unclosed if store throws.
            FileOutputStream out = new FileOutputStream(m_PropertyName);
            m_Properties.store(out, null);
            out.close();
         } catch (Exception exc) {
         }
      }
   }

   /**
    * Retrieve property.
    * @param propName Property.
    */
   public String getToolProperty(String propName) {
      String propValue = null;

      // m_Properties is set at declaration and never reassigned here, so this check only guards
      // against a subclass clearing it.
      if (m_Properties != null) {
         try {
            propValue = m_Properties.getProperty(propName);
         } catch (Exception exc) {
         }
      }

      return (propValue);
   }

   /**
    * Set property.
    * @param propName Property name.
    * @param propValue Property value.
    */
   public void setToolProperty(String propName, String propValue) {
      PropertyUtil.setProperty(propName, propValue, m_Properties);
   }

   /**
    * @return Screen width.
    */
   public int getScreenWidth() {
      return (m_ScreenWidth);
   }

   /**
    * @return Screen height.
    */
   public int getScreenHeight() {
      return (m_ScreenHeight);
   }

   /**
    * Perform actions upon close of the Tool Window.
    */
   protected void performClosingWindowActions() {
   }

   /**
    * Perform actions upon opening of the Tool Window.
    * Called each time the Tool is displayed, before the window is visible.
    * See performInitialWindowOpenActions().
    */
   protected void performOpeningWindowActions() {
   }

   /**
    * Override this.
    */
   protected void performOpenedWindowActions() {
   }

   /**
    * Perform actions upon an intial open of the Tool Window.
    * Called when the window has been opened, either immediately or
    * on a delayed thread.
    */
   protected void performInitialWindowOpenActions() {
   }

   /**
    * Add the specified tool listener to receive tool events from this tool.
    *
    * @param toolListener The tool listener.
    */
   public synchronized void addToolListener(ToolListener toolListener) {
      m_Listeners.addElement(toolListener);
   }

   /**
    * Remove the specified tool listener so that it no longer receives tool events from this tool.
    * If listener is null, no exception is thrown and no action is performed.
    *
    * @param toolListener The tool listener.
    */
   public synchronized void removeToolListener(ToolListener toolListener) {
      m_Listeners.removeElement(toolListener);
   }

   /**
    * Notifies <code>ToolListener</code> listeners of a <code>ToolEvent</code>.
    *
    * @param id The id of the Tool Event.
    * @param name The name of the Tool Event.
    */
   protected void notifyToolChanged(int id, String name) {
      ToolEvent toolEvent;
      Vector listeners;

      toolEvent = new ToolEvent(this, id, name);
      // The listener list is copied under the lock so callbacks run without holding it, and
      // listeners that add or remove themselves during a notification do not disturb the loop.
      synchronized (this) {
         listeners = (Vector) m_Listeners.clone();
      }

      // Listeners are called in the order they were added, on the caller's thread.
      int size = listeners.size();
      for (int i = 0; i < size; i++) {
         ((ToolListener) listeners.elementAt(i)).toolChanged(toolEvent);
      }
   }

   /**
    * Set the 5D image for this Tool.
    * @param is5DImage 5D image for the Tool.
    */
   public void set5DImage(FiveDImage is5DImage) {
      m_ToolDVImage = is5DImage;
   }

   /**
    * @return the image representing this Tool.
    */
   public FiveDImage getImage() {
      return (m_ToolDVImage);
   }

   /**
    * Display this Tool.
    * @param display True for display, false for hide.
    */
   public void display(boolean display) {
      //Determine the given state
      boolean displayed = isShowing();

      //Only perform action if different
      if (display) {
         // Opening actions and handler registration happen only on the transition from hidden to
         // shown, so calling display(true) twice does not register handlers twice.
         if (!displayed) {
            //Perform given open actions
            performOpeningWindowActions();

            //Add event handlers
            addEventHandlers();

            //Start the thread for postponed performing of the Opened Actions
            (new OpenedWindowDelayedCallback(this)).start();

            //Now make visible
            setVisible(true);
         }
      } else if (displayed) {
         //Perform given close actions
         performClosingWindowActions();

         //Notify other Tools that this Tool is now closing
         notifyToolChanged(ToolWindow.TID_TOOL_CLOSE, ToolWindow.TNAME_TOOL_CLOSE);

         //Remove event handlers
         removeEventHandlers();

         //Now make invisible
         setVisible(false);
      }
   }

   /**
    * Specify that the ToolWindow initial window-opened actions should
    * be done immediately or on a delayed thread.
    */
   protected void useDelayedWindowOpenedAction(boolean useDelay) {
      //Initialize to use a delayed opening
      m_ThreadedWindowOpenAction = useDelay;
   }

   /**
    * Add a keystroke to trigger events for this Tool.
    */
   protected void addAppDispatchedKeyStroke(KeyStroke keyStroke) {
      //Add Keystroke to trigger an event
      m_AppKeyStrokeDispatcher.addKeyStrokeListener(this, keyStroke);
   }

   /* KeyStrokeListener method */
   public boolean handleKeyStroke(KeyStroke keyStroke) {
      // The default consumes nothing; subclasses that register keystrokes return true for keys
      // they handle.
      boolean eventConsumed = false;

      //Override

      return (eventConsumed);
   }

   /* WindowListener methods */
   public void windowClosing(WindowEvent event) {
      //Close the Tool but do not exit the Application
      display(false);
   }

   public void windowClosed(WindowEvent event) {
   }

   /**
    * The opened event fires only the first time the frame becomes visible, so the initial open
    * actions run once per frame. When the delay is enabled, they run on a separate thread after
    * about 500 ms rather than on the event thread.
    */
   public void windowOpened(WindowEvent event) {
      //Check for threaded actions
      if (m_ThreadedWindowOpenAction) {
         //Create a thread to perform the Opening window delayed actions
         (new DelayedInitialOpenCallback(this, 500)).start();
      } else {
         //Perform normal Initial Opening window action immediately
         performInitialWindowOpenActions();
      }
   }

   public void windowIconified(WindowEvent event) {
   }

   public void windowDeiconified(WindowEvent event) {
   }

   public void windowActivated(WindowEvent event) {
   }

   public void windowDeactivated(WindowEvent event) {
   }

   //Window state changed
   public void windowStateChanged(WindowEvent event) {
   }
}
