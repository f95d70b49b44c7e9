package com.api.image.formats;

import com.api.framework.geometry.RoiBox;
import com.api.framework.swing.ProgressBarInterface;
import com.api.framework.util.Debug;
import com.api.image.FileFormatManager;
import com.api.image.FiveDImage;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.UnableToCreateFileException;
import com.api.image.exception.UnableToCreateFolderException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.files.TempImageStack;
import com.api.image.formats.jmfmovie.ImageDataSource;
import com.api.ui.panels.ImagePanel;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.media.ConfigureCompleteEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataSink;
import javax.media.EndOfMediaEvent;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.PrefetchCompleteEvent;
import javax.media.Processor;
import javax.media.RealizeCompleteEvent;
import javax.media.ResourceUnavailableEvent;
import javax.media.control.TrackControl;
import javax.media.datasink.DataSinkErrorEvent;
import javax.media.datasink.DataSinkEvent;
import javax.media.datasink.DataSinkListener;
import javax.media.datasink.EndOfStreamEvent;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;

/**
* Writes QuickTime movies from a stack of temporary JPEG frames
* using the Java Media Framework.
*/
public class JMFQuickTimeMovie
implements ControllerListener, DataSinkListener
{
	public static final String FILE_FORMAT_NAME = "Quicktime Movie File";

// Accessed by FileFormatManager to display the filetype if the files 
// are to be opened.	
	public static FileFormat s_FileFormat;		

	/**
	 * Guards m_StateTransitionOK; _waitForState waits on it and controllerUpdate notifies through
	 * it.
	 */
	private final Object m_WaitSync = new Object();
	/**
	 * Set false by a ResourceUnavailableEvent and never reset to true except by a later completion
	 * event, so one failure makes later waits on this instance return false at once.
	 */
	private boolean m_StateTransitionOK = true;

	/**
	 * Guards m_FileDone and m_FileSuccess; _waitForFileDone waits on it and dataSinkUpdate
	 * notifies through it.
	 */
	private final Object m_WaitFileSync = new Object();
	private boolean m_FileDone = false;
	/**
	 * Set false by a DataSinkErrorEvent and reset before each run.
	 */
	private boolean m_FileSuccess = true;





	/**
	 * Registers the format as a write-only movie format, so it is offered for saving but never for
	 * opening.
	 */
	public static void registerFileFormat ()
	{
		FileFormatManager fileFormatManager = FileFormatManager.getSharedInstance();
		
		try
		{
			JMFQuickTimeMovie.s_FileFormat = new FileFormat(
				"com.api.image.formats.JMFQuickTimeMovie",	// java class name
				FILE_FORMAT_NAME,						// file format name
				".qt",										// default extension
				new String [] { ".qt" });								// file extensions
			JMFQuickTimeMovie.s_FileFormat.setDataFormat (false);
			JMFQuickTimeMovie.s_FileFormat.setMovieFormat (true);
			JMFQuickTimeMovie.s_FileFormat.setReadable (false);
			fileFormatManager.registerFileFormat (JMFQuickTimeMovie.s_FileFormat);
		}
		catch (Exception x)
		{
			// Registration failures are logged and swallowed, so s_FileFormat may stay null
			// afterwards.
			Debug.warn ("Exception registering JMFQuickTimeMovie file format.");
		}
		catch (Error x)
		{
			Debug.warn ("Error registering JMFQuickTimeMovie file format.");
		}
	}





	/**
	 * This method creates a movie using the Java Media Framework.
	 */
	public void createQuickTimeMovie (String fullFilename, ImagePanel imagePanel, RoiBox roiBox, 
		float fJpegImageQuality, float fHz, ProgressBarInterface progressBar)
		throws UnableToCreateFolderException, UnsupportedFileFormatException,
			FailedToAllocateMemoryException, UnableToCreateFileException, IOException
	{
		FiveDImage fiveDImage = imagePanel.get5DImage ();

// Save and restore the original image's z section and time.
		int nOrigZSection = fiveDImage.getCurrentZSection ();
		int nOrigTimePoint = fiveDImage.getCurrentTimePoint ();

// Write temp JPG files.
		TempImageStack tempImageStack = new TempImageStack ();
		tempImageStack.setJpegQuality(fJpegImageQuality);
		// The stack is written as JPEG files because _createMovie feeds them to ImageDataSource as
		// JPEG_FILE_DATA.
		tempImageStack.createStack (JpegImage.s_FileFormat, imagePanel, roiBox, progressBar, 1);
		if (progressBar != null)
			progressBar.setBusy (true, "Creating Movie...");
		Vector pathvector = tempImageStack.getCreatedPathnames ();
  
// Generate the output MediaLocator for the mux.
		MediaLocator outML;
		// A null locator is turned into UnableToCreateFileException before any JMF processing
		// starts.
		if ((outML = _createMediaLocator (fullFilename)) == null)
		{
			Debug.warn ("Cannot build media locator from: " + fullFilename);
			throw new UnableToCreateFileException ();
		}
    
		// Any failure here throws before the temp directory is deleted and before the z section
		// and time are restored.
		_createMovie (tempImageStack.getImageWidth (), tempImageStack.getImageHeight (), fHz, pathvector, outML);

// Delete temp JPG files.
		tempImageStack.deleteTempDirectory ();

// If the file length is 0, throw an exception.
		File f = new File (fullFilename);
		// A zero-length file also covers a missing file, since File.length() returns 0 when the
		// file does not exist.
		if (f.length () == 0)
			throw new UnableToCreateFileException ();

// Restore original z section and time.
		fiveDImage.readZTSection (nOrigZSection, nOrigTimePoint);
	}

  
	/**
	 * Drives the processor through Configured and then Realized, attaches a DataSink, and blocks
	 * until the sink reports end of stream or an error. It throws UnableToCreateFileException if
	 * the sink reported an error.
	 */
	private boolean _createMovie (int nImageWidth, int nImageHeight, float fHz, Vector pathVector, MediaLocator outML)
		throws UnableToCreateFileException
	{
		Processor processor;
		// The sourceimages should be jpg images, therefore the content-type should be image/jpeg
		ImageDataSource _imageDataSource = new ImageDataSource (ImageDataSource.SOURCE_STREAM_TYPE.JPEG_FILE_DATA, nImageWidth, nImageHeight, fHz, pathVector);

		try
		{
			processor = Manager.createProcessor (_imageDataSource);
		}
		catch (Exception e)
		{
			Debug.warn (this, "_createMovie() - Failed to create a processor from the data source.");
			throw new UnableToCreateFileException ();
		}

		// The listener has to be added before configure(), or the completion event could fire
		// before anyone waits for it.
		processor.addControllerListener (this);


                        // Put the Processor into configured state.                        
		processor.configure ();
		// configure() is asynchronous; this wait returns once the state is reached or a
		// ResourceUnavailableEvent arrives.
		if (!_waitForState (processor, Processor.Configured))
		{
			Debug.warn (this, "_createMovie() - Failed to configure the processor.");
			throw new UnableToCreateFileException ();
		}

                        // Produce QuickTime output.                        
		processor.setContentDescriptor (new ContentDescriptor ("video.quicktime"));
                        // Now, I'll need to get the tracks.                        
		TrackControl tc[] = processor.getTrackControls ();

                        // only interested in the first track                        
                        // Set the output format.                        
                         Format f[] = tc[0].getSupportedFormats(); 
                         // Without a supported output format for the first track, the mux cannot
                         // write this input.
                         if (f == null || f.length <= 0) { 
                             Debug.warn (this, "_createMovie() - The mux does not support the input format: " + tc[0].getFormat());
                             throw new UnableToCreateFileException (); 
                         } 

                     	// The first supported format is taken as is, and only track 0 is
                     	// programmed.
                     	tc[0].setFormat (f[0]); 
                                        // We are done with programming the processor.
                                        // Let get the processor realized.
                         
		processor.realize ();
		// The output DataSource from getDataOutput() is available only after realize completes.
		if (!_waitForState (processor, Processor.Realized))
		{
			Debug.warn (this, "_createMovie() - TFailed to realize the processor.");
			throw new UnableToCreateFileException ();
		}
        

            // Get the datasink
            DataSink datasink;
            if ((datasink = _createDataSink (processor, outML)) == null)
            {
                Debug.warn (this, "_createMovie() - Failed to create a DataSink for the given output MediaLocator: " + outML);
                throw new UnableToCreateFileException ();
            }

            datasink.addDataSinkListener (this);
            // Reset before start so the wait below blocks until this run's sink reports end of
            // stream or an error.
            m_FileDone = false;
            m_FileSuccess = true;

		try
		{
			// Start the processor.
			processor.start ();
			// Just call the datasink.start() method.
			datasink.start ();
		}
		catch (IOException e)
		{
			Debug.warn (this, "_createMovie() - IO error during processing");
			throw new UnableToCreateFileException ();
		}

		// A DataSinkErrorEvent makes this return false, which is reported as a failure below.
		boolean bFileSuccess = _waitForFileDone ();

		// Close the data sink
		try
		{
			datasink.close ();
		}
		catch (Exception e)
		{
			// just ignore it
		}

		// Removed last so end-of-media events during the run still reach controllerUpdate, which
		// stops and closes the processor.
		processor.removeControllerListener (this);

		if (!bFileSuccess)
		{
			Debug.warn (this, "_createMovie() - The DataSink reported an error while writing.");
			throw new UnableToCreateFileException ();
		}

		return true;
	}

  
  
  
  
	private DataSink _createDataSink (Processor p, MediaLocator outML)
		throws UnableToCreateFileException
	{
		DataSource ds;

		if ((ds = p.getDataOutput ()) == null)
		{
			Debug.warn (this, "_createDataSink() - The processor does not have an output DataSource");
			throw new UnableToCreateFileException ();
		}

		DataSink d;

		try
		{
			d = Manager.createDataSink (ds, outML);
			d.open ();
		}
		catch (Exception e)
		{
			Debug.warn (this, "_createDataSink() - Cannot create the DataSink.");
			throw new UnableToCreateFileException ();
		}

		return d;
	}

  
  
  
  
	/**
	 * Block until the processor has transitioned to the given state.
	 * Return false if the transition failed.
	 */
	private boolean _waitForState (Processor p, int state)
	{
		synchronized (m_WaitSync)
		{
			try
			{
				// The loop tolerates spurious wakeups; it ends when the processor state reaches
				// the target or a failure is flagged.
				while ((p.getState () < state) && m_StateTransitionOK)
				m_WaitSync.wait ();
			}
			catch (Exception e)
			{
			}
		}
    
		return m_StateTransitionOK;
	}

  
  
  
  
	/**
	 * Controller Listener.
	 */
	@Override
	public void controllerUpdate (ControllerEvent evt)
	{
		// Any completion event wakes the waiters; each waiter re-checks the processor state
		// itself.
		if ((evt instanceof ConfigureCompleteEvent) || (evt instanceof RealizeCompleteEvent) || (evt instanceof PrefetchCompleteEvent))
		{
			synchronized (m_WaitSync)
			{
				m_StateTransitionOK = true;
				m_WaitSync.notifyAll();
			}
		}
		else if (evt instanceof ResourceUnavailableEvent)
		{
			synchronized (m_WaitSync)
			{
				m_StateTransitionOK = false;
				m_WaitSync.notifyAll ();
			}
		}
		else if (evt instanceof EndOfMediaEvent)
		{
			// At end of media the processor is stopped and closed here, not in _createMovie.
			evt.getSourceController ().stop ();
			evt.getSourceController ().close ();
		}
	}

  
  
  
  
	private boolean _waitForFileDone ()
	{
		synchronized (m_WaitFileSync)
		{
			try
			{
				// An interrupt leaves the loop through the catch, so this can return before the
				// sink finishes.
				while (!m_FileDone)
				{
					m_WaitFileSync.wait ();
				}
			}
			catch (Exception e)
			{
			}
		}
		return m_FileSuccess;
	}

  
  
  
  
	/**
	 * Event handler for the file writer.
	 */
	public void dataSinkUpdate (DataSinkEvent evt)
	{

		if (evt instanceof EndOfStreamEvent)
		{
			synchronized (m_WaitFileSync)
			{
				m_FileDone = true;
				m_WaitFileSync.notifyAll ();
			}
		}
		else if (evt instanceof DataSinkErrorEvent)
		{
			synchronized (m_WaitFileSync)
			{
				m_FileDone = true;
				m_FileSuccess = false;
				m_WaitFileSync.notifyAll ();
			}
		}
	}

  
  
  
  
	private MediaLocator _createMediaLocator (String filename)
	{
		String url;

		// An absolute path starting with the separator gives "file:/x"; any other name gets a
		// leading slash, so "C:\a.qt" becomes "file:/C:\a.qt".
		if (filename.startsWith (File.separator))
			url = "file:" + filename;
		else
			url = "file:/" + filename;

		return new MediaLocator (url);
	}
	
  
}
