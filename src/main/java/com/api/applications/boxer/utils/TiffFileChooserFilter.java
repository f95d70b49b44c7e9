package com.api.applications.boxer.utils;

import com.api.framework.file.filters.TiffImageFilter;

/**
 * The file chooser filter for saving TIFF images: the shared TIFF image filter under the name the
 * application's choosers use.
 */
public class TiffFileChooserFilter extends TiffImageFilter
{
}
