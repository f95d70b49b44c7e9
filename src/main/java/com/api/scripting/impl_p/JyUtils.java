/*
 * Gives scripts one entry point to application services: preference folders, Debug logging, status
 * messages, the progress bar, preview overlays on the protocol viewer panel, direct instrument
 * commands, and writing three channels as an RGB TIFF with 16 bits per sample. Most methods
 * delegate straight to shared singleton instances. The progress bar methods hand their work to the
 * Swing event thread with invokeLater, so they return before the UI changes. Each overlay call
 * creates a new renderer and adds it to the viewer panel, so repeated calls stack overlays.
 */
package com.api.scripting.impl_p;

import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.icsconnector.managers.CellCountingManager;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.PerfUtil;
import com.api.scripting.IJyContourModel;
import com.api.scripting.IJyImageStackImage;
import com.api.scripting.IJyShapeModel;
import com.api.scripting.IJyUtils;
import com.api.tools.cellcounting.CellCountingModel;
import com.api.tools.cellcounting.CellCountingOverlayRenderer;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.Color;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.SwingUtilities;

public class JyUtils implements IJyUtils {

	@Override
	public String getUserTempFolder() {
		return PreferenceConfigInfo.getSharedInstance().getUserTempFolder();
	}

	@Override
	public String getAnalysisProtocolFolder() {
		return PreferenceConfigInfo.getSharedInstance().getApplicationReviewScanAnalysisDir();
	}

	@Override
	public void debug(String msg) {
		Debug.debug(msg);
	}

	@Override
	public void info(String msg) {
		Debug.info(msg);
	}

	@Override
	public void warn(String msg) {
		Debug.warn(msg);
	}

	@Override
	public void addStatusMessage(String msg) {
		BoxerAppWindow.getSharedInstance().displayStatus(msg);
	}

	@Override
	public void addPopupStatusMessage(String msg, String title) {
		BoxerAppWindow.getSharedInstance().displayStatus(msg, title);
	}

	@Override
	public void showProgressBar(boolean visible) {

		// The flag is boxed into the runnable's argument array, and the notification is sent later
		// on the event dispatch thread, after this method has returned.
		SwingUtilities.invokeLater(new RunnableWithArgs(Boolean.valueOf(visible)) {

			@SuppressWarnings("boxing")
			@Override
			public void run() {

				boolean visible = (Boolean) getArgs()[0];

				// 10: show/hide progress bar request
				EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.SET_PROGRESS_BAR_VISIBILITY, visible, null);
			}
		});
	}

	@Override
	public void setProgressBarProgress(int percent, final String message) {

		// Percent and message go in as arguments at index 0 and 1, and run() reads them back in
		// that same order.
		SwingUtilities.invokeLater(new RunnableWithArgs(Integer.valueOf(percent), message) {

			@SuppressWarnings("boxing")
			@Override
			public void run() {

				int percent = (Integer) getArgs()[0];
				String message = (String) getArgs()[1];

				// 11: progress bar value request
				EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.SET_PROGRESS_BAR_VALUE, percent, message);
			}
		});
	}

	@Override
	public void addPreviewContours(Color color) {

		// Takes the model the cell counting manager holds at the moment of this call.
		CellCountingModel model = CellCountingManager.getSharedInstance().getCellCountingModel();

		CellCountingOverlayRenderer ccr = new JyPreviewContourOverlayRenderer(model);

		// Border colour and the enabled flag are set before the renderer is added to the panel.
		ccr.setBorderColor(color);
		ccr.setEnabled(true);

		BoxerAppWindow.getProtocolByChannelRenderer().getViewerPanel().addOverlayRenderer(ccr);
	}

	@Override
	public void addPreviewContours(IJyContourModel model, Color color) {

		JyPreviewContourOverlayRenderer ccr = new JyPreviewContourOverlayRenderer(model);

		ccr.setBorderColor(color);
		ccr.setEnabled(true);

		BoxerAppWindow.getProtocolByChannelRenderer().getViewerPanel().addOverlayRenderer(ccr);
	}

	@Override
	public void addPreviewShapes(IJyShapeModel shapeModel) {

		BoxerAppWindow.getProtocolByChannelRenderer().getViewerPanel().addOverlayRenderer(new JyPreviewShapeOverlayRenderer(shapeModel));
	}

	@Override
	public void controlworxCommand(String controlworxCommand) {
		// The reply is discarded, so a failure surfaces only as the dropped "error" string.
		this.controlworxQueryString(controlworxCommand);
	}

	@Override
	public String controlworxQueryString(String controlworxQueryString) {
		// Stays "error" if sendDirectCommand throws, so a caller cannot tell a failure from a
		// device reply that is itself "error".
		String controlReply = "error";

		try {
			controlReply = ScanManager.getSharedInstance().getICCommands().sendDirectCommand(controlworxQueryString);

		} catch (Exception e) { // the controlworx query should not throw an exception, but if it does just return "error"
		}

		return controlReply;
	}

	@Override
	public boolean write48BitTiff(String filename, IJyImageStackImage redImage, IJyImageStackImage greenImage, IJyImageStackImage blueImage, boolean compress) {
		boolean writeOK = true;
		IJyImageStackImage[] channels = new IJyImageStackImage[] { redImage, greenImage, blueImage };

		// Check image sizes
		int rows = -1;
		int columns = -1;

		// Takes the size from the first non-null channel and requires every later non-null channel
		// to match it. For example, red 512x512, green null and blue 512x256 returns false at
		// blue. Null channels are skipped here and written as zeros below.
		for (IJyImageStackImage channel : channels) {

			if (channel == null) {

				Debug.info("Null channel requested in 48-bit Tiff. Blank image will be added.");
				// If the input image is null that should be OK, we'll just add a blank
			} else if ((rows == -1 || rows == channel.getRows()) && (columns == -1 || columns == channel.getColumns())) {

				rows = channel.getRows();
				columns = channel.getColumns();
			} else {

				Debug.warn("write48BitTiff: image size mismatch. All images must be the same size");
				return false;
			}
		}

		// Reached only when all three channels are null.
		if (rows == -1 || columns == -1) {

			Debug.warn("create48BitTiff: could not determine image size");
			return false;
		}

		// The perf mark records timings for raw data fetch, pixel fill and file write.
		PerfUtil.PerfMark p = PerfUtil.getSharedInstance().get(this);

		int[][] pixelsR = null;
		int[][] pixelsG = null;
		int[][] pixelsB = null;

		if (channels[0] != null) {
			pixelsR = channels[0].getRawDataInt();
		}
		p.mark("got raw data 0");
		if (channels[1] != null) {
			pixelsG = channels[1].getRawDataInt();
		}
		p.mark("got raw data 1");
		if (channels[2] != null) {
			pixelsB = channels[2].getRawDataInt();
		}
		p.mark("got raw data 2");

		// An sRGB colour model without alpha and with unsigned short samples gives three 16-bit
		// bands, which makes the 48 bits per pixel of the file.
		final ColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false, Transparency.OPAQUE,
				DataBuffer.TYPE_USHORT);

		WritableRaster raster3D;

		// The raster is columns wide and rows high, so setPixel below takes (j, i), meaning column
		// first and then row.
		raster3D = cm.createCompatibleWritableRaster(columns, rows);

		for (int i = 0; i < rows; i++) {

			for (int j = 0; j < columns; j++) {

				int r_value = 0;
				int g_value = 0;
				int b_value = 0;

				if (pixelsR != null) {

					// The raster stores each sample as an unsigned short, so raw values are
					// expected in the range 0..65535.
					r_value = pixelsR[i][j];
				}

				if (pixelsG != null) {

					g_value = pixelsG[i][j];
				}

				if (pixelsB != null) {

					b_value = pixelsB[i][j];
				}

				// A new three-element array is made for each pixel, in red, green, blue order to
				// match the colour model's bands.
				raster3D.setPixel(j, i, new int[] { r_value, g_value, b_value });
			}
		}

		p.mark("set pixels");

		File file = new File(filename);
		FileOutputStream fileoutputstream;
		try {
			Debug.debug("Writing 48-bit tiff file: " + filename);

			fileoutputstream = new FileOutputStream(file);

			// A null parameter leaves compression at the encoder's defaults.
			TIFFEncodeParam param = null;

			if (compress) {
				param = new TIFFEncodeParam();
				param.setCompression(32946); // deflate
			}

			ImageEncoder imageencoder = ImageCodec.createImageEncoder("tiff", fileoutputstream, param);

			imageencoder.encode(raster3D, cm);
			fileoutputstream.close();
			p.mark("wrote tiff");
		} catch (Exception e) {
			Debug.warn("Failed to write 48 bit TIFF", e);
			// Any failure in opening, encoding or closing is logged and reported as false rather
			// than thrown.
			writeOK = false;
		}

		return writeOK;
	}

}
