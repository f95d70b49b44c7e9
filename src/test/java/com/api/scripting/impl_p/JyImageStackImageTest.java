/*
 * Saves a one-row float image as a DeltaVision file and wraps it as an image of an acquisition
 * stack. It then checks that the raw float view and the raw int view read each sample whole. The
 * fixture starts the application, connects the instrument and opens the main window once for the
 * class.
 */
package com.api.scripting.impl_p;

import static org.junit.Assert.assertEquals;

import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.image.formats.DeltaVisionImage;
import com.api.image.formats.ScannerImage;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.readers.MemoryImageReader;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JyImageStackImageTest
{
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception
	{
		TestImagerApplication.start();
		TestImagerApplication.connectInstrument();
		TestImagerApplication.openMainWindow();
	}

	@AfterClass
	public static void restore()
	{
		TestImagerApplication.restore();
	}

	/** A row of 32-bit float samples reads back sample by sample. */
	@Test
	public void floatImageReadsWholeSamples() throws Exception
	{
		ScannerImage source = new ScannerImage(4, 1, 1, 1, 1, DataProcessor.DATATYPE_FLOAT);
		byte[] data = ((MemoryImageReader)source.getDataReaderObject()).getDataBuffer(0, 0, 0);
		for (int i = 0; i < 4; i++)
		{
			// Sample i starts at byte 4 * i; sample 2, for example, is 3001.5 at bytes 8 to 11.
			source.getByteArrayIOObject().writeFloat(1000.5f * (i + 1), 4 * i, data);
		}
		File file = new File(m_Folder.getRoot(), "float.dv");
		DeltaVisionImage.copy5DImage(source, null).save5DImage(source, null, file.getPath(), null);
		Image image = new Image();
		image.setPath(file.getPath());
		image.setFilename(file.getName());
		image.setWellLabel("A - 1");
		ImageStack stack = new ImageStack();
		stack.setProtocol(new AcquisitionProtocol(true));

		JyImageStackImage stackImage = new JyImageStackImage(stack, image);
		float[][] raw = stackImage.getRawData();
		int[][] rawInt = stackImage.getRawDataInt();
		for (int i = 0; i < 4; i++)
		{
			// The first index runs over the row's four samples, and zero tolerance requires exact
			// floats.
			assertEquals(1000.5f * (i + 1), raw[i][0], 0f);
			// The int view matches a cast that drops the fraction: 1000.5 gives 1000, and 3001.5
			// gives 3001.
			assertEquals((int)(1000.5f * (i + 1)), rawInt[i][0]);
		}
	}
}
