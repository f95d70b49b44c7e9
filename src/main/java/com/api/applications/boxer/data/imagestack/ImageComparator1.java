package com.api.applications.boxer.data.imagestack;

import java.util.Comparator;

public class ImageComparator1 implements Comparator<Image>
{
	// first compare by timestamp, then by wellLabel (alphabetically), then by field, then by z, then by time index
	public int compare( Image obj1, Image obj2 )
	{
		int diff;
		
		// Timestamps are compared in whole milliseconds, so times under 0.5 ms apart count as
		// equal. A gap larger than about 24.8 days overflows the int cast and can flip the order.
		diff = (int) ( Math.round( 1000.0 * ( obj1.getTimestamp_sec() - obj2.getTimestamp_sec() ) ) );
		if ( diff != 0 )
		{
			return diff;
		}

		// A null well label throws here.
		diff = obj1.getWellLabel().compareTo( obj2.getWellLabel() );
		if ( diff != 0 )
		{
			return diff;
		}

		// Subtracting the indexes is fine only while they stay small and non-negative; very large
		// values can overflow.
		diff = obj1.getFieldIndex() - obj2.getFieldIndex();
		if ( diff != 0 )
		{
			return diff;
		}

		diff = obj1.getZIndex() - obj2.getZIndex();
		if ( diff != 0 )
		{
			return diff;
		}

		diff = obj1.getTimeIndex() - obj2.getTimeIndex();
		if ( diff != 0 )
		{
			return diff;
		}
		
		return 0;
	}
}
