/*
 * Scores an image by its brightest pixel and stores that value under the image's Z position.
 */
package com.api.applications.boxer.data.focusfinder;

import com.api.icsconnector.hardware.ICScanner;
import com.api.image.formats.ScannerImage;
import com.api.scripting.impl_p.JySnapshotImage;

public class MaxIntenFigureOfMerit extends FigureOfMerit {

	@Override
	public void calculate( ScannerImage si )
	{
		JySnapshotImage ssi = new JySnapshotImage( null, ICScanner.getSharedInstance().getCamera(), si );
		double z = ssi.getPositionZ();
		int width = ssi.getColumns();
		int height = ssi.getRows();
		float[][] data1 = ssi.getRawData();

		// Only every second row and column is sampled: a 5x5 image checks indices 0, 2 and 4 each
		// way, which is 9 of its 25 pixels. Because max starts at 0, an image whose sampled values
		// are all negative scores 0.
		float max = 0;
		for( int x = 0; x < width; x += 2 )
		{
			for( int y = 0; y < height; y += 2 )
			{
				if( max < data1[x][y] )
					max = data1[x][y];
			}
		}

		data1 = null;
		m_Data.put( z, (double) max );
	}

	@Override
	public String toString()
	{
		return "Σ(|P1-P0|)";	
	}

}
