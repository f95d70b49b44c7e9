/*
 * Scores focus by how much the image changes between consecutive Z steps. The summed absolute
 * pixel difference from the previous image is divided by the Z distance moved and stored under the
 * new Z. A copy of each image becomes the baseline for the next call, so the first image after
 * clearData adds no entry.
 */
package com.api.applications.boxer.data.focusfinder;

import com.api.icsconnector.hardware.ICScanner;
import com.api.image.formats.ScannerImage;
import com.api.scripting.impl_p.JySnapshotImage;

public class SumOfDiffsFigureOfMerit extends FigureOfMerit {

	private float[][] m_OldData = null;
	private double m_OldZ = 0;


	@Override
	public void calculate( ScannerImage si ) {

		JySnapshotImage ssi = new JySnapshotImage( null, ICScanner.getSharedInstance().getCamera(), si );
		ssi.getColumns();
		ssi.getRows();
		double z = ssi.getPositionZ();
		float[][] data = ssi.getRawData();

		if( m_OldData != null ) {
			double diff = 0;

			for( int y = 0; y < data.length; y++ ) {

				float[] row = data[y];
				for( int x = 0; x < row.length; x++ ) {
					diff += Math.abs( data[y][x] - m_OldData[y][x] );
				}
			}
			// Identical frames are skipped, and so are Z steps of 0.001 or less, which also avoids
			// dividing by zero. For example, a difference of 500 over a 0.5 step stores 1000.
			if( diff != 0 ) {
				double zDist = Math.abs( z - m_OldZ );
				if( zDist > 0.001 )
					m_Data.put( z, diff / zDist );
			}
		}
		// Each row is copied rather than referenced, so the baseline does not depend on the array
		// returned by getRawData.
		m_OldData = new float[data.length][];
		for( int y = 0; y < data.length; y++ ) {

			float[] row = data[y];
			m_OldData[y] = new float[row.length];

			System.arraycopy( row, 0, m_OldData[y], 0, row.length );
		}
		m_OldZ = z;
	}


	@Override
	public void clearData() {
		super.clearData();
		// A new run starts from a new baseline image.
		m_OldData = null;
	}


	@Override
	public String toString() {
		return "Σ(|P1-P0|)";
	}
}
