/*
 * Renders a static overview picture of a slide or plate into a new BufferedImage at one pixel per
 * 100 µm of slide size. The constructor fixes the image size, the WellInfo list, and every stroke,
 * colour and font. createPlateViewerBufferedImage then paints the background, plate frame, wells,
 * dashed scan area and row and column labels in that order, and each layer is drawn over the
 * earlier ones. All positions go through two helpers that scale micrometres to pixels and flip the
 * y axis.
 */
package com.api.applications.boxer.utils;

import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.hardware.ICSlide;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.util.Vector;

public class PlateViewerUtil
{


    // Image and Size
    private ICSlide i_Slide;
    /**
     * Slide size in micrometres, read once here; it is the divisor in every micrometre-to-pixel
     * conversion.
     */
    private float i_SlideWidth;
    private float i_SlideHeight;
    private int i_BufferedImageWidth = 0;
    private int i_BufferedImageHeight = 0;

    // Graphic vars start from here
    // Stroke
    private Stroke i_FrameStroke = null;
    private Stroke i_WellStroke = null;
    private Stroke i_LabelStroke = null;
    private Font i_LabelFont = null;
    private Stroke i_ScanAreaStroke = null;
    private Stroke i_CCDPanelStroke;

    private Color i_CCDPanelColor;
    private Color i_CCDInactivePanelColor;

    // Color
    private Color i_FrameColor = null;
    private Color i_WellColor = null;
    private Color i_ActiveWellColor;
    private Color i_PartialActiveWellColor = null;
    private Color i_LabelColor = null;
    private Color i_ScanAreaColor = null;
    /**
     * Dash pattern for the scan area outline: 2 units drawn, 2 skipped.
     */
    private float i_DashPattern[] = {2, 2, 2, 2};
    private float i_Alpha = 0.5f;
    private AlphaComposite i_AC = null;

    // control parameters
    private boolean i_ShowLabel = true;
    private boolean i_ShowScannabelArea = true;
    /**
     * Nothing in this class changes these flags, so panels are never drawn and wells always take
     * the plain well colour.
     */
    private boolean i_ShowPanelInWell = false;
    private boolean i_ShowSelectedWell = false;

    // Well information
    private Vector i_WellInfoList = null;    // WellInfo


    public PlateViewerUtil(ICSlide s, Vector wellInfoList)
    {
        i_Slide = s;
        i_SlideWidth = i_Slide.getSlideWidth_um();
        i_SlideHeight = i_Slide.getSlideHeight_um();

        // One pixel per 100 µm, truncated: a 100050 µm wide slide gives 1000 pixels.
        i_BufferedImageWidth = (int) ( i_SlideWidth / 100 );
        i_BufferedImageHeight = (int) ( i_SlideHeight / 100 );
        // Each element is cast to WellInfo when drawn; a null list draws no wells and no labels.
        i_WellInfoList = wellInfoList;

        // Stroke
        i_FrameStroke = new BasicStroke( 10.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );
        i_WellStroke = new BasicStroke( 6.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );
        i_LabelStroke = new BasicStroke( 6.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );
        i_ScanAreaStroke = new BasicStroke( 4.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                10.0f, i_DashPattern, 0 );
        i_CCDPanelStroke = new BasicStroke( 2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );

        i_CCDPanelColor = Color.PINK.darker();
        i_CCDInactivePanelColor = Color.yellow.darker();


        // Color
        i_FrameColor = Color.DARK_GRAY;
        i_WellColor = Color.GRAY;
        i_ActiveWellColor = new Color( 0, 102, 153 );
        i_PartialActiveWellColor = Color.yellow.darker();
        i_LabelColor = Color.RED.darker();
        i_ScanAreaColor = Color.DARK_GRAY;

        // Create Transparency
        i_AC = AlphaComposite.getInstance( AlphaComposite.SRC_OVER, i_Alpha );

        // Create Font
        i_LabelFont = IUIResources.getCustomFont(IUIResources.StandardFont.BOLD, 20f);

    }

    /**
     * Each call returns a new image painted from scratch; the background fill covers the whole
     * image before any other layer.
     */
    public BufferedImage createPlateViewerBufferedImage()
    {
        BufferedImage image = new BufferedImage( i_BufferedImageWidth, i_BufferedImageHeight, BufferedImage.TYPE_3BYTE_BGR );
        Graphics2D g2d = (Graphics2D) image.getGraphics();
        g2d.setColor( IUIResources.getPlateGraphicsColor());
        g2d.fillRect( 0, 0, i_BufferedImageWidth, i_BufferedImageHeight );

        // Draw the frame of a plate
        // activity.1 first work with background
        _drawPlateFrame( g2d );

        // activity.2 draw wells
        _drawWells( g2d );

        // activity.4 draw scanable area
        if( i_ShowScannabelArea )
        {
            _drawScanableAreaFrame( g2d );
        }

        // activity.5 Draw lables
        if( i_ShowLabel )
        {
            _drawLabels( g2d );
        }

        // activity.5 clean up
        g2d.dispose();

        return image;
    }

    private void _drawPlateFrame( Graphics2D g2d )
    {
        g2d.setColor( i_FrameColor );
        g2d.setStroke( i_FrameStroke );
        // The frame runs along the image border, so only the inner half of the 10 pixel stroke
        // lands inside the image.
        g2d.draw3DRect( 0, 0, i_BufferedImageWidth, i_BufferedImageHeight, true );
    }

    private void _drawWells( Graphics2D g2d )
    {
        if( i_WellInfoList != null )
        {
            for( int i = 0; i < i_WellInfoList.size(); i++ )
            {
                WellInfo well_info = (WellInfo) i_WellInfoList.elementAt( i );
                _drawOneWell( g2d, well_info );
            }
        }
    }

    /**
     * When selection is shown, a well with no excluded fields is active, one with excluded but
     * some selected fields is partial, and one with none selected is plain.
     */
    private void _drawOneWell( Graphics2D g2d, WellInfo well_info )
    {
        // Set up color and stroke
        g2d.setStroke( i_WellStroke );
        if( i_ShowSelectedWell )
        {
            if( !well_info.hasExcludedFields() )
            {
                g2d.setColor( i_ActiveWellColor );
            }
            else
            {
                if( well_info.hasSelectedFields() )
                {
                    g2d.setColor( i_PartialActiveWellColor );
                }
                else
                {
                    g2d.setColor( i_WellColor );
                }
            }
        }
        else
        {
            g2d.setColor( i_WellColor );
        }

        int well_w, well_h, well_x, well_y;

        // activity.1 calculate well image info in its buffered image
        well_x = _getImagePositionXInPixel( well_info.getNominalCenterPositionX_um() );
        well_y = _getImagePositionYInPixel( well_info.getNominalCenterPositionY_um() );
        // Sizes scale like positions but without the flip: with 1000 pixels over 100000 µm, a 9000
        // µm wide well is 90 pixels.
        well_w = (int) Math.round( well_info.getInternalWellWidth_um() * i_BufferedImageWidth / i_SlideWidth );
        well_h = (int) Math.round( well_info.getInternalWellHeight_um() * i_BufferedImageHeight / i_SlideHeight );

        // activity.2 draw shape
        if( well_info.getWellShape() == WellInfo.WELL_SHAPE_CIRCULAR )   // draw oval
        {
            // The corner is the centre minus half the size, using integer division: a 90 pixel
            // well centred at 250 starts at 205.
            g2d.drawOval( well_x - well_w / 2, well_y - well_h / 2, well_w, well_h );
        }
        else   // draw rect
        {
            g2d.drawRect( well_x - well_w / 2, well_y - well_h / 2, well_w, well_h );
        }

        // activity.3 paint all the panels
        if( i_ShowPanelInWell )
        {
            // activity.1 set stroke
            g2d.setStroke( i_CCDPanelStroke );

            // activity.2 paint
            Vector panel_list = well_info.getCCDPanelVector();
            for( int j = 0; j < panel_list.size(); j++ )
            {
                CCDPanelInfo panel = (CCDPanelInfo) panel_list.elementAt( j );
                int px = _getImagePositionXInPixel( panel.getPanelCenterPositionX() );
                int py = _getImagePositionYInPixel( panel.getPanelCenterPositionY() );
                int pw = (int) Math.round( panel.getCCDPanelWidth() * i_BufferedImageWidth / i_SlideWidth );
                int ph = (int) Math.round( panel.getCCDPanelHeight() * i_BufferedImageHeight / i_SlideHeight );

                // Each panel is coloured by whether its field index is selected in the well.
                if( !well_info.isFieldSelected( panel.getFieldIndex() ) )
                {
                    g2d.setColor( i_CCDInactivePanelColor );
                }
                else
                {
                    g2d.setColor( i_CCDPanelColor );
                }

                g2d.drawRect( px - pw / 2, py - ph / 2, pw, ph );
            }
        }


    }

    /**
     * Each axis is sorted so that the rectangle's corner is the smaller pixel value on both axes.
     */
    private void _drawScanableAreaFrame( Graphics2D g2d )
    {
        int min_x, max_x, min_y, max_y;
        int tmp;
        g2d.setColor( i_ScanAreaColor );
        g2d.setStroke( i_ScanAreaStroke );

        min_x = _getImagePositionXInPixel( i_Slide.getScanBoundMinX_sc() );
        max_x = _getImagePositionXInPixel( i_Slide.getScanBoundMaxX_sc() );
        min_y = _getImagePositionYInPixel( i_Slide.getScanBoundMinY_sc() );
        max_y = _getImagePositionYInPixel( i_Slide.getScanBoundMaxY_sc() );

        // The y flip usually makes the lower bound the larger pixel value. On an 800 pixel, 80000
        // µm high slide, bounds of 10000 and 70000 µm map to 700 and 100, and the swap makes them
        // min 100, max 700.
        if( min_x > max_x )
        {
            tmp = min_x;
            min_x = max_x;
        }
        else
        {
            tmp = max_x;
        }

        max_x = tmp;

        if( min_y > max_y )
        {
            tmp = min_y;
            min_y = max_y;
        }
        else
        {
            tmp = max_y;
        }

        max_y = tmp;

        // After the swaps, width and height are the spans between the sorted bounds.
        g2d.drawRect( min_x, min_y, Math.abs( min_x - max_x ), Math.abs( min_y - max_y ) );
    }

    /**
     * Row labels are drawn once per row, from the well in column 0, centred in the margin left of
     * the scan area. Column labels are drawn once per column, from the well in row 0, centred in
     * the margin above it. Only the smaller bound on each axis is needed, so no full swap is done.
     */
    private void _drawLabels( Graphics2D g2d )
    {
        if( i_WellInfoList != null )
        {
            g2d.setColor( i_LabelColor );
            g2d.setStroke( i_LabelStroke );
            g2d.setFont( i_LabelFont );

            int min_x = _getImagePositionXInPixel( i_Slide.getScanBoundMinX_sc() );
            int max_x = _getImagePositionXInPixel( i_Slide.getScanBoundMaxX_sc() );
            int min_y = _getImagePositionYInPixel( i_Slide.getScanBoundMinY_sc() );
            int max_y = _getImagePositionYInPixel( i_Slide.getScanBoundMaxY_sc() );

            if( min_x > max_x )
            {
                min_x = max_x;
            }

            if( min_y > max_y )
            {
                min_y = max_y;
            }

            for( int i = 0; i < i_WellInfoList.size(); i++ )
            {
                WellInfo well_info = (WellInfo) i_WellInfoList.elementAt( i );

                // activity.1 paint the row label
                if( well_info.getWellCol() == 0 )
                {
                    FontRenderContext frc = g2d.getFontRenderContext();
                    TextLayout tl = new TextLayout( well_info.getWellRowLabel(), i_LabelFont, frc );
                    double label_w = tl.getBounds().getWidth();
                    double label_h = tl.getBounds().getHeight();
                    // drawString positions the baseline, so adding half the text height centres
                    // the label on the well's row; with the scan area starting at 120 pixels, the
                    // label is centred at x 60.
                    g2d.drawString( well_info.getWellRowLabel(), ( min_x / 2 ) - (int) ( label_w / 2 ), _getImagePositionYInPixel( well_info.getNominalCenterPositionY_um() ) + (int) ( label_h / 2 ) );
                }

                // activity.2 paint the column label
                if( well_info.getWellRow() == 0 )
                {
                    FontRenderContext frc = g2d.getFontRenderContext();
                    TextLayout tl = new TextLayout( well_info.getWellColLabel(), i_LabelFont, frc );
                    double label_w = tl.getBounds().getWidth();
                    double label_h = tl.getBounds().getHeight();
                    // The label is centred on the well's column, halfway between the image top and
                    // the scan area's top edge.
                    g2d.drawString( well_info.getWellColLabel(), _getImagePositionXInPixel( well_info.getNominalCenterPositionX_um() ) - (int) ( label_w / 2 ), ( min_y / 2 ) + (int) ( label_h / 2 ) );
                }
            }
        }
    }

    /**
     * Pixels from the left edge: with 1000 pixels over 100000 µm, 25000 µm maps to 250.
     */
    private int _getImagePositionXInPixel( double um )
    {
        return (int) Math.round( um * i_BufferedImageWidth / i_SlideWidth );
    }

    /**
     * On an 800 pixel, 80000 µm high slide, 20000 µm maps to 800 - 200 = 600.
     */
    private int _getImagePositionYInPixel( double um )
    {
        // The y axis is flipped so that larger stage positions are drawn higher up.
        int posPixelY = (int) Math.round( i_BufferedImageHeight - um * i_BufferedImageHeight / i_SlideHeight );
        return posPixelY;
    }
}
