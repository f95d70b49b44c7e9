package com.api.image.processing.readers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.image.FiveDDataBlockDomain;
import com.api.image.caching.PooledDataBlock;
import com.api.image.formats.ScannerImage;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.IDataEncoder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * FiveDImagePooledDataBlockReader copies planes out of pooled data blocks.
 */
public class FiveDImagePooledDataBlockReaderTest
{
	/** Fills each row of a block with its row number. */
	private static class RowNumberReader extends FiveDImagePooledDataBlockReader
	{
		RowNumberReader(DataProcessor owner)
		{
			super("RowNumberReader", owner);
		}

		@Override
		public boolean processPooledDataBlockData(PooledDataBlock block)
		{
			FiveDDataBlockDomain domain = (FiveDDataBlockDomain)block.getDataDomainObject();
			block.setDataType(DataProcessor.DATATYPE_UBYTE);
			byte[] data = block.getDataBuffer();
			for (int y = domain.getY1(); y <= domain.getY2(); y++)
				for (int x = 0; x < domain.getDataColumns(); x++)
					data[(y - domain.getY1()) * domain.getDataColumns() + x] = (byte)y;
			return true;
		}

		@Override
		public boolean getDataAtDomain(Object domain, byte[] buffer)
		{
			return false;
		}

		@Override
		public boolean getDataAtDomain(Object domain, IDataEncoder encoder, int offset, byte[] buffer)
		{
			return false;
		}
	}

	/** The image library takes its preferences from the running application. */
	@BeforeClass
	public static void startApplication() throws Exception
	{
		TestImagerApplication.start();
	}

	@AfterClass
	public static void restoreJvm()
	{
		TestImagerApplication.restore();
	}

	@Test
	public void scaledCopyOfInvertedDataWritesEveryRowBottomFirst() throws Exception
	{
		// 4 x 8 bytes, stored bottom row first as a scan makes it
		ScannerImage image = new ScannerImage(4, 8, 1, 1, 1, DataProcessor.DATATYPE_UBYTE);
		RowNumberReader reader = new RowNumberReader(image);
		byte[] out = new byte[2 * 4];

		assertTrue(reader.copyScaledDatasetToByteBuffer(image.getDataSetKeyID(), 0, 0, 0, 2, 4, out, 0));

		// Rows 0, 2, 5 and 7 are sampled, from the bottom up
		assertArrayEquals(new byte[] { 7, 7, 5, 5, 2, 2, 0, 0 }, out);
	}
}
