/*
 * Orders images by file name, lexicographically; both names must be non-null.
 */
package com.api.applications.boxer.data.imagestack;

import java.util.Comparator;

public class ImageComparator implements Comparator<Image>
{

	public int compare(Image o1, Image o2)
	{
		return (o1.getFilename().compareTo(o2.getFilename()));
	}

}
