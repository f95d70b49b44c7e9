/*
 * Draws the outlines of segmented cells as an overlay on an image. drawOverlay does nothing while
 * disabled, which is the initial state. When enabled, it can first fill the clear rectangle with a
 * background color. Then, if the segmentation result reports counted cells, it traces each
 * segmentation's pixel-vertex polygon, scaled onto the canvas. A segmentation's custom color and
 * stroke, when present, replace the border color and default stroke. The result object is held by
 * reference, can be swapped with setSegmentationResults, and is read again on every paint.
 */
package com.api.tools.cellcounting;

import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.iwl.util.GuiUtil;
import com.api.ui.renderers.CustomRenderingDefinition;
import com.api.ui.renderers.ImageOverlayRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.List;

public class CellCountingOverlayRenderer implements ImageOverlayRenderer
{
  //--------------------------------------------------------------------------
  // Private constants
  //--------------------------------------------------------------------------
  private static final Color[] DEBUG_COLORS = {Color.red, Color.orange,
    Color.yellow, Color.green, Color.blue, Color.magenta, Color.pink,
    Color.white};
  private static final boolean DEBUG = false;
  
  //--------------------------------------------------------------------------
  // Private constants
  //--------------------------------------------------------------------------
  private static final Font LABEL_FONT =
    com.api.applications.boxer.ui.lookandfeel.IUIResources.
      getStandardFont(IUIResources.StandardFont.DEFAULT_M2);
  
  //--------------------------------------------------------------------------
  // Private data members
  //--------------------------------------------------------------------------
  private ISegmentationResult m_SegmentationResults;
  /**
   * Outline color for segmentations that have no custom color; set to white at construction and
   * replaceable with setBorderColor.
   */
  private Color m_BorderColor;
  private boolean m_Enabled;
  private Color m_BackgroundColor;
  /**
   * When true, drawOverlay fills the clear rectangle before drawing outlines, using
   * m_BackgroundColor, or the graphics context's own background if that is null.
   */
  private boolean m_ClearBackground;
  
  
  //--------------------------------------------------------------------------
  // Constructors
  //--------------------------------------------------------------------------
  public CellCountingOverlayRenderer(ISegmentationResult results)
  {
    _init(results);
  }
  
  //--------------------------------------------------------------------------
  // Private methods
  //--------------------------------------------------------------------------
  private void _init(ISegmentationResult results) 
    //------------------------------------------------------------------------
  {
    // Rendering starts switched off, so a new renderer draws nothing until setEnabled(true) is
    // called.
    setEnabled(false);
    
    m_SegmentationResults = results;
    
    m_BorderColor = Color.white;
    
  } // end _init

  //--------------------------------------------------------------------------
  // Public methods
  //--------------------------------------------------------------------------  
  public void setBorderColor(Color color)
  {
    m_BorderColor = color;
  }
  
  public void setSegmentationResults(ISegmentationResult results)
  {
    // Takes effect on the next drawOverlay call; a null result is allowed and simply suppresses
    // outline drawing.
    m_SegmentationResults = results;
  }
  
  //--------------------------------------------------------------------------
  // Implementation of ImageOverlayRenderer
  //--------------------------------------------------------------------------  
  @Override
  public void setCanvasScale(float canvasScale)
  {
    
  }

  public void setEnabled(boolean flag)
  {
    m_Enabled = flag;
  }

  public boolean isEnabled()
  {
    return m_Enabled;
  }

  public void setClearingBackground(boolean flag)
  {
    m_ClearBackground = flag;
  }

  public boolean isClearingBackground()
  {
    return m_ClearBackground;
  }

  public void setBackgroundColor(Color color)
  {
    m_BackgroundColor = color;
  }

  public Color getBackgroundColor()
  {
    return m_BackgroundColor;
  }

  @Override
  public Object clone()
  {
    return null;
  }

  @Override
  public void drawOverlay(Graphics2D g2d, Rectangle iVisibleRect, Rectangle iClip, 
    Rectangle iClearRect, double scale, int screenInset, int zoomCushion)
  { 
    // The disabled case skips everything, including the background fill.
    if (m_Enabled)
    {
      Color oldColor = g2d.getColor();
      
      if (m_ClearBackground)
      {
        if (m_BackgroundColor == null)
        {
          g2d.setColor(g2d.getBackground());
        }
        else
        {
          g2d.setColor(m_BackgroundColor);
        }

        g2d.fillRect(iClearRect.x, iClearRect.y, iClearRect.width, iClearRect.height);
      }
      
      // Outlines are drawn only when there is a result with at least one counted cell; with zero
      // counted cells the segmentation list is never read.
      if (m_SegmentationResults != null && m_SegmentationResults.getNumCountedCells() > 0)
      {
        _renderContourLines(g2d, iVisibleRect, iClip, (float)scale);
      }
      
      // Puts back the color that was current on entry, so later painting does not inherit the fill
      // or outline color.
      g2d.setColor(oldColor);
    }
    
  } // end drawOverlay
  
  //--------------------------------------------------------------------------
  private void _renderContourLines(Graphics2D g2d, Rectangle bounds, 
    Rectangle clip, float scale)
    //------------------------------------------------------------------------
  {
    int i, j;
    
    GuiUtil.antiAlias(g2d);
    
    Shape oldClip = g2d.getClip();
    // Outline drawing is limited to the clip rectangle passed in; the previous clip is put back
    // once all segmentations are drawn.
    g2d.setClip(clip.x, clip.y, clip.width, clip.height);
    
    g2d.setColor(m_BorderColor);
    Color perimeterColor = m_BorderColor;
    
    Stroke borderStroke = new BasicStroke();
    g2d.setStroke(borderStroke);
    
    // Elements are cast to Segmentation one at a time, and the list is taken from the shared
    // result at paint time, so it reflects any edits made since the last paint.
    List segmentationList = m_SegmentationResults.getSegmentations();
    
    int numberOfObjects = segmentationList.size();
    
    // Offset to the centre of a scaled pixel
    int pixelVertexX0 = (int)(bounds.x + scale / 2.0f);
    // Example: bounds.x 10 and scale 3 give (int)(10 + 1.5) = 11, so a fractional half-pixel
    // offset is truncated.
    int pixelVertexY0 = (int)(bounds.y + scale / 2.0f);
    
    Segmentation segmentation = null;
    CustomRenderingDefinition customRenderingDefinition = null;
    Color renderingColor = null;
    Stroke renderingStroke = null;
    
    for (i = 0; i < numberOfObjects; i++)
    {
      segmentation = (Segmentation)segmentationList.get(i);
      
      customRenderingDefinition = segmentation.getCustomRenderingDefinition();
      
      // Style is chosen afresh for every segmentation, so one segmentation's custom color or
      // stroke never carries over to the next; a missing definition, or a null color or stroke in
      // it, falls back to the border color and a default BasicStroke.
      if (customRenderingDefinition != null)
      {
        renderingColor = customRenderingDefinition.getColor();
        renderingStroke = customRenderingDefinition.getStroke();
      }
      else
      {
        renderingColor = null;
        renderingStroke = null;
      }
      
      if (renderingStroke != null)
      {
        g2d.setStroke(renderingStroke);
      }
      else
      {
        g2d.setStroke(borderStroke);
      }
      
      if (renderingColor != null)
      {
        g2d.setColor(renderingColor);
      }
      else
      {
        g2d.setColor(perimeterColor);
      }
      
      // Only the first getNumPixelVertices entries of each vertex array are read, so both arrays
      // must hold at least that many values.
      int numPixelVertices = segmentation.getNumPixelVertices();

      int[] xPixelVertices = segmentation.getXPixelVertices();
      int[] yPixelVertices = segmentation.getYPixelVertices();
      
      // Vertex coordinates are in the segmentation's own units; for example, factor 0.5 and canvas
      // scale 4 give 2, so a vertex x of 6 maps to pixelVertexX0 + 12.
      float combinedScale = segmentation.getGeometricScalingFactor() * scale;

      int vertexIndex0 = 0;
      int vertexIndex1 = 1;
      
      // vertexIndex1 wraps to 0 on the last pass to close the polygon: four vertices draw edges
      // 0-1, 1-2, 2-3 and 3-0. Zero vertices draw nothing, and one vertex draws a single
      // zero-length line.
      for (j = 0; j < numPixelVertices; j++, vertexIndex0++, vertexIndex1++)
      {
        if (vertexIndex1 == numPixelVertices)
        {
          vertexIndex1 = 0;
        }
        
        // Calc. and draw line vertex-to-vertex around segmentation perimeter
        g2d.drawLine(pixelVertexX0 + (int)(xPixelVertices[vertexIndex0] * combinedScale), 
                     pixelVertexY0 + (int)(yPixelVertices[vertexIndex0] * combinedScale), 
                     pixelVertexX0 + (int)(xPixelVertices[vertexIndex1] * combinedScale), 
                     pixelVertexY0 + (int)(yPixelVertices[vertexIndex1] * combinedScale));
        
      }
      
    } // end for
    
    g2d.setClip(oldClip);
    
  } // end _renderContourLines

}
