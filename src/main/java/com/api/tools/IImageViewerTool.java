package com.api.tools;

import com.api.framework.events.KeyStrokeListener;
import com.api.framework.geometry.RoiBox;
import com.api.image.FiveDImageBuffer;
import com.api.image.formats.FileFormat;
import com.api.image.formats.codecs.SegmentedStream;
import com.api.ui.panels.ImagePanel;
import com.api.ui.panels.ToolOptionPanel;

import java.awt.Cursor;
import java.awt.Point;
import java.io.InputStream;

import javax.swing.KeyStroke;

public interface IImageViewerTool
{

	/**
     * Copy the image in the view to the system clip board
     */
    public void copyImageToClipboard();

	/**
     * Go to print image dialog
     */
	public void showPrintImageWindowDialog();

    /**
     * Go to save movie dialog
     */
	public void showSaveMovieFileChooser();

    /**
     * Go to save window data  dialog
     */
	public void showSaveWindowDataFileChooser();

    /**
     * Go to save image data dialog
     */
	public void showSaveImageDataFileChooser();

    /**
     * Go to open file dialog
     */
	public boolean showOpenFileChooser();

	/**
     * Checks whether or not a copy of the image is supported for copy/paste.
     *
     * @return true if a copy of the image is supported for copy/paste.
     */
    public boolean isImageCopyPasteSupported();

    /**
     * Gets an instance of the tool option panel.
     */
	public ToolOptionPanel getToolPanel();

	/**
     * Gets an instance of the image panel.
     */
	public ImagePanel getImagePanel();

	/**
     * Sets the display mode of the image.
     *
     * @param mode The display mode of the image.
     * @param colorBlendingMode The color blending mode.
     */
   public void setDisplayMode(int mode, Object colorBlendingMode);

   /**
     * Change the ITool object's current cursor appearance.
     *
     * @param cursor The mouse cursor that is to be set as the tool cursor.
     */
	public void setImageCursor(Cursor cursor);

	/**
     * Set the cursor corresponding to the passed cursor type.
     *
     * @param cursorType The type of the cursor to set
     *
     */
	public void setImageCursor(int cursorType);

	/**
     * Displays a specific frame at int z.
     *
     * @param z The Z frame index.
     */
	public void displayZFrame(int z);

    /**
     * Displays a specific frame at int t.
     *
     * @param t The T frame index.
     */
	public void displayTFrame(int t);

	/**
     * Displays a specific frame at int z and int t.
     *
     * @param z The Z frame index.
     * @param t The T frame index.
     */
	public void displayZTFrame(int z, int t);



	/**
     * Enables dynamic scrolling through the Z-T frames (wheel and keyboard modifiers).
     */
	public void setZTScrollingEnabled(boolean enabled);
    /**
     * Updates the status of any information that has changed since the last update.
     */
    public void updateStatus();


	/**
     * Redraws the image.
     */
	public void redrawImage();

	/**
     * Redraws the image and waits for the paint operation to happen.
     */
	public void redrawImageSync();

	/**
     * Adds a Keystroke listener.
     *
     * @param listener The keystroke listener to be added.
     * @param ks The KeyStroke.
     */
    public void addKeyStrokeListener(KeyStrokeListener listener, KeyStroke ks);

	/**
     * Removes a Keystroke listener.
     *
     * @param listener The keystroke listener to be removed.
     * @param ks The KeyStroke.
     */
    public void removeKeyStrokeListener(KeyStrokeListener listener, KeyStroke ks);

	/**
     * Centers an image in the viewing partition.
     */
	public void centerImage();

	/**
     * Gets the image center of the loaded image.
     *
     * @return The center of the loaded image.
     */
	public Point getImageCenter();

	/**
     * Increase current zoom by one level.
     */
   public void increaseZoom();

   /**
     * Decrease current zoom by one level.
     */
	public void decreaseZoom();

	/**
     * Reset current zoom.
     */
    public void resetZoom();

    /**
     * Sets the internal magnification level of the image
     *
     * @param percent The magnification level as a percentage
     */
    public void setZoom(int percent);

	/**
     * Zoom so that image fits within the partition window.
     */
    public void zoomToWindowSize();

    /**
     * Pans the display.
     *
     * @param x The new x position of the center of the image.
     * @param y The new y position of the center of the image.
     */
	public void setImageCenter(int x, int y);

	/**
     * Disables image caching
     */
    public void disableImageCaching();

	/**
     * Sets the roi of the image shown in the image panel.
     *
     * @param roi The region of the image to be looked at.
     */
    public void setRoi(RoiBox roi);

	/**
     * Sets whether the image display runs in resizing mode.
     */
	public void setResizingRoi(boolean state);

	/**
     * Requests a redraw of the ROI.
     */
    public void redrawRoi();

    /**
     * Sets whether the color map of the displayed image is reversed.
     */
    public void setReverseColorMap(boolean state);

    /**
     * Changes how colour channels are combined in the displayed image.
     */
    public void setColorBlendingMode(FiveDImageBuffer.ColorBlendingMode mode);

    /**
     * Returns whether features available only in development mode are enabled.
     */
    public boolean isDevMode();


    /**
     * Loads an image from a file path; returns whether the read succeeded.
     */
    public boolean readImage(String path);

    /**
     * Reads image data held in memory, decoded as the given file format.
     */
    public boolean readImage(byte[] data, FileFormat fileFormat);

    /**
     * Reads image data from a stream, decoded as the given file format.
     */
    public boolean readImage(InputStream is, FileFormat fileFormat);

    /**
     * Reads image data from a segmented stream, decoded as the given file format.
     */
    public boolean readImage(SegmentedStream is, FileFormat fileFormat);


    /**
     * Based on the active display mode calculate a new canvas size and resize the image panel accordingly.
     */
    public void resizeCanvasToImageSize();

    /**
     * Based on the active display mode resize the image to the canvas size.
     */
    public void resizeImageToCanvasSize();

    /**
     * Brings the viewer window in front of other windows.
     */
    public void toFront();

    /**
     * Shows the viewer; the flag chooses the default location over the current one.
     */
    public void display(boolean useDefaultLocation);

    /**
     * Clears what the viewer currently displays.
     */
    public void clearDisplay();
    
    /**
     * Releases viewer resources when the application exits.
     */
    public void performExitCleanup();
    
}
