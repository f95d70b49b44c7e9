/*
 * Draws a rectangle showing how much of the full camera frame a camera ROI covers, scaled to the
 * on-screen image bounds and centered on them. A listener on the attached canvas re-reads the
 * canvas's quantitative image when certain events arrive, and drawOverlay uses that cached image
 * only as a check before drawing. Nothing is drawn until the renderer is enabled, a canvas with an
 * image is attached and ROI settings are set.
 */
package com.api.ui.renderers;

import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.icsconnector.hardware.ICScanner;
import com.api.image.FiveDImage;
import com.api.ui.components.ImageCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class FocusFinderROIOverlayRenderer implements ImageOverlayRenderer 
{
   /**
    * Controls both drawing and the refresh on event id 3; it starts false, so the overlay stays
    * hidden until setEnabled(true).
    */
   private boolean        m_IsEnabled = false;
   private Color          m_Color;
   private Stroke         m_Style;
   private ImageCanvas    m_ImageCanvas;
   private ActionListener m_CanvasListener;
   private FiveDImage	  m_QuantitativeImage;
   private CameraRoiSettings m_CameraRoiSettings; 
   
   public FocusFinderROIOverlayRenderer(Color color, Stroke style) {
      _init(color, style);
   }

   private void _init(Color color, Stroke style) {
      m_Color = color;
      m_Style = style;
   }
   
   public void setColor(Color color) {
      m_Color = color;
   }

   public Color getColor() {
      return m_Color;
   }

   public void setStrokeStyle(Stroke style) {
      m_Style = style;
   }
   
   public Stroke getStrokeStyle() {
      return m_Style;
   }

   public void setCanvasScale(float canvasScale) {}

   public Object clone() {return null;}

   public void setImageCanvas(final ImageCanvas canvas) {
      // Detaches the listener from the previous canvas first, so a replaced canvas no longer
      // refreshes this renderer.
      _removeCanvasListener();
      
      m_ImageCanvas = canvas;
      
      if (m_ImageCanvas != null) {
         m_ImageCanvas.addActionListener(m_CanvasListener =
            new ActionListener() 
            {
                public void actionPerformed(ActionEvent event)  {
                   // canvas event ids; id 3 only refreshes while enabled
                   switch (event.getID()) {
                      case 3 :
                         if (!m_IsEnabled)
                            break;
                      case 4 :
                      case 7 :
                      case 8 :
                         _setNewCanvas();
                         break;
                   }
                }
            }
        );
      }
      
      // Reads the new canvas's image at once instead of waiting for its next event; with a null
      // canvas the cached image is left as it was.
      _setNewCanvas();
   }

   private void _removeCanvasListener() { 
      if (m_ImageCanvas != null && m_CanvasListener != null)
         m_ImageCanvas.removeActionListener(m_CanvasListener);
   }
   
   private void _setNewCanvas() {
		 if (m_ImageCanvas != null) {
		    m_QuantitativeImage = m_ImageCanvas.getQuantitativeDataImage();
			if (m_QuantitativeImage != null) {
			}
      }
   }
   
   public void setEnabled(boolean isEnabled) {
      m_IsEnabled = isEnabled;
   }


   public boolean isEnabled() {
      return m_IsEnabled;
   }

   public void drawOverlay(
      Graphics2D g2d, 
      Rectangle canvasSize, 
      Rectangle canvasVisibleRegion, 
      Rectangle imageBounds, 
      double zoomRatio,
      int zIndex,
      int tIndex)  {
      
      if (m_IsEnabled && m_QuantitativeImage != null && m_CameraRoiSettings != null) {
         // Full sensor size comes from the shared scanner's camera on every draw, so a camera
         // change shows on the next repaint.
         int camColumns = ICScanner.getSharedInstance().getCamera().getColumns();
         int camRows = ICScanner.getSharedInstance().getCamera().getRows();
         
	                                                 
		     int width = m_CameraRoiSettings.getColumns();
		     int height = m_CameraRoiSettings.getRows();
		     // Example: an ROI of 1024 out of 2048 columns gives 0.5; with imageBounds x=0 and
		     // width=800 the center is 400, so the box starts at 400-0.5*800*0.5=200 and is 400
		     // wide.
		     double widthPortion = (double)width/(double)camColumns;
		     double heightPortion = (double)height/(double)camRows;
		     
	         double imageCenterY = imageBounds.y+0.5*imageBounds.height;
	         double imageCenterX = imageBounds.x+0.5*imageBounds.width;
	         
	         // Saves the stroke and restores it after drawing, so later painters on this
	         // Graphics2D keep their stroke; the colour set here is not restored.
	         Stroke originalStroke = g2d.getStroke();
	         g2d.setColor(m_Color);
	         g2d.setStroke(m_Style);
	         g2d.drawRect((int)Math.round(imageCenterX-0.5*imageBounds.width*widthPortion), 
	                      (int)Math.round(imageCenterY-0.5*imageBounds.height*heightPortion), 
	                      (int)Math.round(imageBounds.width*widthPortion),
	                      (int)Math.round(imageBounds.height*heightPortion));
	         g2d.setStroke(originalStroke);
      }
   }
   
   
   public void setCameraRoiSettings(CameraRoiSettings roiSettings) {
      m_CameraRoiSettings = roiSettings;
   }
}
