/*
 * Checks a zoomed ImageCanvas showing a 200 x 100 image in a 100 x 80 view, where one test maps
 * points between screen and image and another paints the view. Both tests need the started
 * application, set up once before the class and restored after it. Each test builds its own
 * canvas, so they share no state.
 */
package com.api.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.image.ImageMouseEvent;
import com.api.image.ImageMouseListener;
import com.api.image.formats.ScannerImage;
import com.api.image.processing.readers.MemoryImageReader;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ImageCanvasTest
{
	@BeforeClass
	public static void application() throws Exception
	{
		// the image processing chain reads its cache settings through the started application
		TestImagerApplication.start();
	}

	@AfterClass
	public static void restore()
	{
		TestImagerApplication.restore();
	}

	@Test
	public void zoomedCanvasMapsMousePointToImagePixel() throws Exception
	{
		ImageCanvas canvas = new ImageCanvas(100, 80);
		ScannerImage image = new ScannerImage(200, 100, 1, 1, 1, 2);
		canvas.setImageReady(true);
		canvas.set5DImage(image, 200);

		// centred: pixel (100, 50) at the view centre (50, 40), two screen pixels per image pixel
		assertEquals(100, canvas.getImagePositionX());
		// Canvas (60, 30) is 10 right of and 10 above the centre (50, 40); at two screen pixels
		// per image pixel that gives (100 + 5, 50 - 5) = (105, 45).
		assertEquals(new Point(105, 45), canvas.getImagePointFromCanvasPoint(60, 30, true));

		AtomicReference<ImageMouseEvent> pressed = new AtomicReference<ImageMouseEvent>();
		canvas.addImageMouseListener(new ImageMouseListener() {
			public void mouseClicked(ImageMouseEvent e) {}
			public void mousePressed(ImageMouseEvent e) { pressed.set(e); }
			public void mouseReleased(ImageMouseEvent e) {}
			public void mouseEntered(ImageMouseEvent e) {}
			public void mouseExited(ImageMouseEvent e) {}
		});
		// From here image pixel (10, 10) sits at the view centre (50, 40), which the arithmetic in
		// the assertions below relies on.
		canvas.setImagePosition(10, 10);
		// The press is dispatched straight to the canvas at screen (3, 41) with one click and
		// button 1, so no window or real mouse is needed.
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, 3, 41, 1, false, MouseEvent.BUTTON1));

		assertNotNull(pressed.get());
		// x: 50 + (p - 10) * 2 = 3 gives p = -13.5, shown as -14 and constrained to 0
		assertEquals(-14, pressed.get().getImageX());
		assertEquals(0, pressed.get().getConstrainedImageX());
		// y: 40 + (p - 10) * 2 = 41 gives p = 10.5, reported as 10 and already inside the image.
		assertEquals(10, pressed.get().getImageY());
	}

	@Test
	public void zoomedCanvasDrawsTheGreyOfAn8BitImage() throws Exception
	{
		ImageCanvas canvas = new ImageCanvas(100, 80);
		ScannerImage image = new ScannerImage(200, 100, 1, 1, 1, 2);
		// the 8-bit channel range 0..255 is the scaling stage's initial display range
		Arrays.fill(((MemoryImageReader)image.getDataReaderObject()).getDataBuffer(0, 0, 0), (byte)100);
		canvas.setImageReady(true);
		canvas.set5DImage(image, 200);

		// An off-screen RGB image stands in for the screen, so painting can be checked pixel by
		// pixel.
		BufferedImage drawn = new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB);
		canvas.setSize(100, 80);
		canvas.paint(drawn.getGraphics());
		// The byte 100 is 0x64, so a grey pixel has 0x64 in each of red, green and blue; the mask
		// drops the alpha byte.
		assertEquals(0x646464, drawn.getRGB(50, 40) & 0xFFFFFF);
	}
}
