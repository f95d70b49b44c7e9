/*
 * Supplies contours, as passed with a color to IJyUtils.addPreviewContours.
 */
package com.api.scripting;

import com.api.scripting.impl.JyContour;

import java.util.List;

public interface IJyContourModel {
    List<JyContour> getContours();
}
