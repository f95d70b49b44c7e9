/*
 * Runs a repeatable plate-viewer snapshot test: each exec() picks a random point inside the plate
 * viewer's base image panel and either builds a simulated mouse click there or starts a mini scan.
 * Scan events drive the repeats, so the first run is started from outside and each later run is
 * launched from a listener. The constructor registers the object for snapshot-finished and
 * review-scans-finished events. setArgs() sets the run count and channel mode, and the listener
 * callbacks compare m_Count against it to decide whether a TestRunner starts another exec() on a
 * background thread.
 */
package com.api.applications.boxer.ui.test;

import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.BoxerImageProcessEvent;
import com.api.applications.boxer.listeners.BoxerImageProcessEventListener;
import com.api.applications.boxer.ui.actions.MiniScanAction;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.managers.ScanManager;
import com.api.image.ImageMouseEvent;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;

/**
 * An automated testing client. Simulates clicks on the plate viewer to take snapshot images.
 * Use argument 'repeat=#' to repeat the snapshot a number of times.
 */
class SnapshotChannelTest implements IIncellTest, ImageAcquirationEventListener, BoxerImageProcessEventListener
{
    /**
     * Captured once in the constructor, so a later resize of the panel is not reflected in the
     * click coordinates.
     */
    Rectangle m_PlateViewBounds = null;
    int m_NSnapshots = 1;
    /**
     * Number of extra runs already started by the event listeners; the externally started first
     * run is not counted.
     */
    int m_Count = 0;
    String m_Mode = "current";
    /**
     * Never cleared, so keys loaded by an earlier setArgs() call stay set when a later call omits
     * them.
     */
    Properties m_Properties = new Properties();
    
    /**
     * Constructs a snapshot testing client.
     */ 
    public SnapshotChannelTest ()
    {
        m_NSnapshots = 1;

        //Bounds of the plateviewer viewscreen. The intent is to randomize the snapshot coords inside the view.
        m_PlateViewBounds = BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel().getBaseImageDisplayPanel().getBounds();
        
        // Registering here means any snapshot-finished or review-scans-finished event from then on
        // can trigger another run.
        ScanManager.getSharedInstance().addImageAcquirationEventListener(this);
        BoxerAppWindow.getSharedInstance().addBoxerImageProcessEventListener(this);
    }

    @Override
    public void setArgs(String props)
    {
        try
        {
            // Properties parses one key=value pair per line, e.g. "repeat=3\nchannel=random".
            m_Properties.load(new StringReader(props));
        } catch (IOException ex)
        {
            ex.printStackTrace();
        }
        
        m_Count = 0; // Reset count for repeats
        
        m_NSnapshots = 1;
        if(m_Properties.containsKey("repeat"))
        {
            // A non-numeric repeat value throws NumberFormatException out of setArgs().
            m_NSnapshots = Integer.parseInt( m_Properties.getProperty("repeat") );
        }
        
        m_Mode = "current";
        if(m_Properties.containsKey("channel"))
        {
            // Any value other than random, randomAndAll or onlyAll (compared ignoring case) falls
            // back to the current-channel behaviour in exec().
            m_Mode = m_Properties.getProperty("channel");
        }
    }
        

    @Override
    public String toString()
    {
        return "Snapshot";
    }

    @Override
    public String getDescription()
    {
        return "<html><H2>Snapshot Channel</H2>Tests the PlateViewer by simulating user clicks on the plate. By default, the curent channel is used "
                + "for the snapshot. The <i>channel</i> property can be used to specify to randomly select channels for snapshots and to also include the "
                + "'ImageAll' color image capability.<br><br>"
                + "<b>Properties:</b><br>" 
                + "<TABLE>" 
                + "<TR><TD><b>Parameter</b></TD><TD><b>Type</b></TD><TD><b>Description</B></TD><TD><b>Default</b><TD></TR>"
                + "<TR><TD>repeat</TD><TD>%d</TD><TD>Number of times to repeat the snapshot</TD><TD>1</TD></TR>"
                + "<TR><TD>channel</TD><TD>%s</TD><TD>may be 'current', 'random', 'randomAndAll' or 'onlyAll'</TD><TD>current</TD></TR>" 
                + "</TABLE>";
    }

    @Override
    public void exec()
    {
        Debug.info(String.format("TEST: SnapshotTest: call %d of %d", m_Count, m_NSnapshots));

        // Picks a point from bounds.x up to but not including bounds.x + width, and likewise for
        // y.
        int clickx = (int)(m_PlateViewBounds.x + Math.random() * m_PlateViewBounds.width);
        int clicky = (int)(m_PlateViewBounds.y + Math.random() * m_PlateViewBounds.height);
        
        boolean onlyAll = m_Mode.equalsIgnoreCase("onlyAll");
        boolean random = m_Mode.equalsIgnoreCase("random");
        boolean randomAndAll = m_Mode.equalsIgnoreCase("randomAndAll");
        
        boolean imageAll = false;
        if(random || randomAndAll)
        {
            List wl = ProtocolConfig.getCurrentProtocol().getWavelengths();
            int psize = wl.size();
            
            // The extra slot stands for the image-all choice: with 3 wavelengths, pick is 0 to 3,
            // and only pick 3 sets imageAll.
            if(randomAndAll)
                psize += 1;
            
            int pick = (int)(Math.random() * psize);
            // With mode random and no wavelengths, psize is 0, pick is 0 and fails this test, so
            // imageAll is set and a mini scan runs.
            if(pick < wl.size())
            {
                Wavelength w = (Wavelength) wl.get(pick);
                NonProtocolModel.getInstance().setCurrentWavelength(w);
            }
            else
            {
                imageAll = true;
            }         
        }

        if(imageAll || onlyAll)
        {
            MiniScanAction.exec();
        }
        else
        {
            // Converts the canvas point into the two image points used as the event's two
            // coordinate pairs below.
            Point[] image_points = BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel().getBaseImageDisplayPanel().getImagePointsFromCanvasPoint(clickx, clicky);

            ImageMouseEvent imouse = new ImageMouseEvent(
                BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel(),
                0,
                0L,
                0,
                clickx, //screen position x
                clicky, //screen position y
                1,
                false,
                image_points[0].x,
                image_points[0].y,
                image_points[1].x,
                image_points[1].y);


            SwingUtilities.invokeLater(
                new RunnableWithArgs(imouse)
                {
                    @Override
                    public void run()
                    {
                        ImageMouseEvent img_mouse_click = (ImageMouseEvent)getArgs()[0];
                    }
                }
            );
        }
    }

    @Override
    public void imageAcquirationStatusChanged(ImageAcquirationEvent evt) {
        // m_Count is shared with boxerImageProcessed, so either event type advances the same
        // repeat count.
        if(evt.getEventID() == ImageAcquirationEvent.EID_SNAP_SHOT_FINISHED)
        {
            // The first run is started externally, so stopping at repeat-1 extra runs gives repeat
            // runs in total, as on the image-processed path.
            if(m_Count >= (m_NSnapshots-1))
                return;
            m_Count++;
            // TestRunner is a SwingWorker, so exec() runs on a worker thread rather than on the
            // listener's thread.
            new TestRunner(this).execute();
            Thread.yield();
        }      
    }

    @Override
    public void boxerImageProcessed(BoxerImageProcessEvent evt) {
        // Same repeat rule as imageAcquirationStatusChanged, reached when all review scans finish.
        if(evt.getEventID() == BoxerImageProcessEvent.EID_ALL_REVIEW_SCANS_FINSISHED)
        {
            if(m_Count >= (m_NSnapshots-1))
                return;
            m_Count++;
            new TestRunner(this).execute();
            Thread.yield();
        }
    }
}
