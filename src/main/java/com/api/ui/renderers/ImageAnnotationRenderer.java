/*
 * Draws one line of text at the lower-left corner of an image, listing enabled channel labels,
 * then the 1-based Z section, then the time point. Each part can be switched off, and Z and T
 * appear only when the image has more than one section or time point. Nothing is drawn unless
 * annotations are turned on, an image is set and bounds are given. The font is rebuilt whenever
 * the font size or the canvas scale changes.
 */
package com.api.ui.renderers;

import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.image.FiveDImage;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class ImageAnnotationRenderer implements ImageOverlayRenderer, Cloneable  { 
   private FiveDImage m_5DImage;

   private boolean m_IsShowingAnnotations;

   private Color m_Color = Color.white;

   private boolean m_IsShowingChannelInfo;

   private boolean m_IsShowingZSectionInfo;

   private boolean  m_IsShowingTimePointInfo;

   private Font m_Font;

   private int m_FontSize;

   private float m_CanvasScale = 1;

 
   public ImageAnnotationRenderer() {
      setFontSize(10);

      m_IsShowingChannelInfo = true;
      m_IsShowingZSectionInfo = true;
      m_IsShowingTimePointInfo = true;
   }



   /**
    * Copies the display flags and the image reference; the copy keeps its default canvas scale of
    * 1, so its font is built at the unscaled size until setCanvasScale is called on it.
    */
   public Object clone() {
      ImageAnnotationRenderer annotationRenderer = new ImageAnnotationRenderer();

      annotationRenderer.m_5DImage = m_5DImage;
      annotationRenderer.m_IsShowingAnnotations = m_IsShowingAnnotations;
      annotationRenderer.m_Color = m_Color;
      annotationRenderer.m_IsShowingChannelInfo = m_IsShowingChannelInfo;
      annotationRenderer.m_IsShowingZSectionInfo = m_IsShowingZSectionInfo;
      annotationRenderer.m_IsShowingTimePointInfo = m_IsShowingTimePointInfo;
      annotationRenderer.setFontSize(m_FontSize);

      return annotationRenderer;
   }

   public void set5DImage(FiveDImage fiveDImage) {
      m_5DImage = fiveDImage;
   }

   /**
    * Keeps the requested size and divides it by the canvas scale to get the actual font size; for
    * example, size 10 gives 5 at scale 2 and 0 at scale 40, which is raised to the minimum of 1.
    */
   public void setFontSize(int fontSize) {
      m_FontSize = fontSize;

      int scaledFontSize = fontSize;
      if (m_CanvasScale != 1) {
         scaledFontSize = (int)(scaledFontSize / m_CanvasScale);
         if (scaledFontSize < 1)
            scaledFontSize = 1;
      }

      m_Font = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT).deriveFont((float)scaledFontSize);
   }

   public int getFontSize() {
      return m_FontSize;
   }
   
   
   /**
    * Re-runs setFontSize with the stored size so the font follows the new scale.
    */
   public void setCanvasScale(float canvasScale) {
      m_CanvasScale = canvasScale;
      setFontSize(m_FontSize);
   }


   public boolean isShowingChannelInfo() {
      return m_IsShowingChannelInfo;
   }


   public void setShowingChannels(boolean isShowingChannels) {
      m_IsShowingChannelInfo = isShowingChannels;
   }


   public boolean isShowingZSectionInfo() {
      return m_IsShowingZSectionInfo;
   }
   

   public void setShowingZSectionInfo(boolean isShowingZSecInfo) {
       m_IsShowingZSectionInfo = isShowingZSecInfo;
    }


   public boolean isShowingTimePoints() {
       return m_IsShowingTimePointInfo;
   }


   public void setShowingTimePointInfo(boolean isShowingTimePoints) {
       m_IsShowingTimePointInfo = isShowingTimePoints;
   }

   public void setColor(Color color) {
       m_Color = color;
   }


   public void setShowingAnnotations(boolean isShowingAnnotations) {
      m_IsShowingAnnotations = isShowingAnnotations;
   }


   public boolean isShowingAnnotations() {
      return m_IsShowingAnnotations;
   }

   public void drawOverlay(Graphics2D graphics2D, Rectangle canvasSize,
                           Rectangle canvasVisibleRect, Rectangle imageBounds,
                           double canvasScale, int zIndex, int tIndex)  {
      if (imageBounds != null && m_5DImage != null && m_IsShowingAnnotations) {
         String tString = null;
         String zString = null;
         StringBuffer chString = new StringBuffer();
         boolean isFirstChannel = true;

         int x = imageBounds.x;

         // Clamps the text start to 0, so when the image begins left of the canvas origin the
         // label stays at the left edge.
         if (x < 0) {
            x = 0;
         }

         // This is the image's bottom edge; the text baseline goes 2 pixels above it.
         int y = imageBounds.y + imageBounds.height;

         if (m_5DImage.getNumTimePoints() > 1 && m_IsShowingTimePointInfo) {
            // The time is read for channel 0 at the current z and t.
            float tFloat = (float) m_5DImage.getTimeValue_sec(0, zIndex, tIndex);

            if (m_5DImage.isTimeValuesValid()) {
               StringBuffer sb = new StringBuffer();

               if (tFloat < 0) {
                  sb.append(" -");
               }

               tFloat = Math.abs(tFloat);

               // Worked example: 3725.25 s gives hours 1, minutes 2, seconds 5 and a fraction
               // rounded to 250 ms, formatted as 01:02:05.250; a negative time gets a leading "
               // -".
               int tInt = (int) tFloat;
               float milli = tFloat - tInt;
               int hours = tInt / (60 * 60);

               if (hours < 10) {
                  sb.append("0");
               }

               sb.append(hours);
               sb.append(":");
               tInt = tInt - (hours * 60 * 60);

               int minutes = tInt / 60;

               if (minutes < 10) {
                  sb.append("0");
               }

               sb.append(minutes);

               sb.append(":");
               tInt = tInt - (minutes * 60);
               int secs = tInt;

               if (secs < 10) {
                  sb.append("0");
               }

               sb.append(secs);

               if (milli > 0) {
                  sb.append(".");

                  int iMilli = (int) ((milli * 1000) + 0.5);

                  if (iMilli < 10) {
                     sb.append("00");
                  } else if (iMilli < 100) {
                     sb.append("0");
                  }

                  sb.append(iMilli);
               }

               tString = " T=" + sb.toString();
            } else {
               // Without valid time values, the 1-based time point index is shown instead.
               tString = " T=" + (tIndex + 1);
            }
         }
         

         if (m_5DImage.getNumZSections() > 1 && m_IsShowingZSectionInfo) {
            zString = " Z=" + (zIndex + 1);
         }

         // Enabled channel slots 0 to 14 are joined with commas after "W="; if channel info is
         // off, the line starts with the Z or T part, and with every part off an empty string is
         // drawn.
         if (m_IsShowingChannelInfo) {
            chString.append("W=");
            // 15 channel slots are checked
            for (int i = 0; i < 15; i++) {
               if (m_5DImage.isChannelEnabled(i)) {
                  if (isFirstChannel) {
                    chString.append(m_5DImage.getChannelLabel(i));
                    isFirstChannel = false;
                  } else {
                    chString.append("," + m_5DImage.getChannelLabel(i));
                  }
               }
            }
         }

         if (zString != null) chString.append(zString);
         if (tString != null) chString.append(tString);

         graphics2D.setFont(m_Font);
         graphics2D.setColor(m_Color);
         graphics2D.drawString(chString.toString(), x + 2, y - 2);
      }
   }
}
