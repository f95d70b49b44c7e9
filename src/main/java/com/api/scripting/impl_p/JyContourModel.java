/*
 * Adapts a scripting contour model to the segmentation-result interface, so contours can be used
 * where cell-counting results are expected. The segmentation list and the cell count both come
 * from the wrapped model's contours.
 */
package com.api.scripting.impl_p;

import com.api.scripting.IJyContourModel;
import com.api.tools.cellcounting.ISegmentationResult;
import com.api.tools.cellcounting.Segmentation;

import java.util.ArrayList;
import java.util.List;

public class JyContourModel implements ISegmentationResult
{
    private IJyContourModel m_Model = null;

    public JyContourModel(IJyContourModel model)
    {
        m_Model = model;
    }

    @Override
    public List<? extends Segmentation> getSegmentations()
    {
        return m_Model.getContours();
    }

    @Override
    public int getNumCountedCells()
    {
        // The count is the contour list size, read fresh on each call, so each contour counts as
        // one cell.
        return m_Model.getContours().size();
    }

    @Override
    public Segmentation getSegmentationAtLocation(int x, int y)
    {
        return null;
    }

    @Override
    public ArrayList<Segmentation> getSegmentationsWithinBounds(int x, int y, int width, int height)
    {
        return null;
    }

    @Override
    public int deleteSelectedSegmentations()
    {
        return 0;
    }
}
