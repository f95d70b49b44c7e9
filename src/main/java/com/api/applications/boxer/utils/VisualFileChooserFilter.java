package com.api.applications.boxer.utils;

import com.api.framework.file.filters.XVISFilter;

/**
 * The file chooser filter for visual settings files: the shared XVIS filter under the name the
 * application's choosers use.
 */
public class VisualFileChooserFilter extends XVISFilter
{
}
