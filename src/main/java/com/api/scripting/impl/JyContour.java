package com.api.scripting.impl;

import com.api.tools.cellcounting.Segmentation;

/**
 *  Contour class for web cell counting app
 */
public class JyContour extends Segmentation { 

    /**
     * Construct the cell using vector outline coordinates
     * @param x float x coords for the outline
     * @param y float y coords for the outline
     */
    public JyContour(float x[], float y[]) {
        // The outline holds x.length points, so y must be at least as long as x.
        super(x.length, (short)0, x, y, 1.0f);
    }
}
