/*
 * Describes saving an image as raw binary frames: the general panel shows width, height and the
 * byte size of one frame, plus a note on frame order. getGeneralAttributesPanel reads the
 * dimensions from the image and builds the frame-size label, which setDataType later rewrites when
 * the data type changes. The other interface methods return fixed values or do nothing.
 */
package com.api.ui.panels;

import com.api.image.FiveDImage;
import com.api.image.formats.attributes.GenericFileAttributesModel;
import com.api.image.formats.attributes.IImageFormatAttributes;
import com.api.image.processing.dataprocessors.DataProcessor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.text.DecimalFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RawFileFormatAttributesPanel extends GenericFileAttributesModel implements IImageFormatAttributes
{
    private final FiveDImage m_QuantitativeImage;
    /**
     * Groups digits in threes, so 1048576 prints as 1,048,576 with the default locale's separator.
     */
    private final DecimalFormat m_ValueFormatter;

    private JLabel m_FrameSizeLbl;

    /**
     * Width and height stay 0 until getGeneralAttributesPanel first reads them from the image.
     */
    private int m_Width;

    private int m_Height;

    /**
     * Starts at 0 until setDataType is called; its byte size comes from
     * DataProcessor.getDataTypeByteSize.
     */
    private int m_DataType;

    //---------------------------------------------------------------------------------------------------
    public RawFileFormatAttributesPanel( final FiveDImage quantitativeImage ) {
        m_QuantitativeImage = quantitativeImage;
        m_ValueFormatter = new DecimalFormat("###,###,###");
    }
    
    //---------------------------------------------------------------------------------------------------
    @Override
    public JComponent getGeneralAttributesPanel() {
        final JPanel generalAttributesPanel = new JPanel();
        generalAttributesPanel.setLayout(new GridBagLayout());
        
        // Each call rereads the image size and builds a new panel, replacing m_FrameSizeLbl, so
        // setDataType updates only the most recently built label.
        m_Width = m_QuantitativeImage.getImageWidth();
        m_Height = m_QuantitativeImage.getImageHeight();
        
        String text = "<html><b>Image Width: " + m_Width + "</b><br><b>Image Height: " + m_Height + "</b><br>";
        JLabel imageInfo = new JLabel(text);
        generalAttributesPanel.add(imageInfo, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 5, 0, 5), 0, 0));
        
        // One frame's bytes are width times height times bytes per value, e.g. 512 x 512 with a
        // 2-byte type gives 524,288.
        int frameSize = m_Width * m_Height * DataProcessor.getDataTypeByteSize(m_DataType);
        String formattedByteSize = m_ValueFormatter.format(frameSize);
        text = "<html><b>Frame Size: " + formattedByteSize + " bytes"; 
        m_FrameSizeLbl = new JLabel(text);
        generalAttributesPanel.add(m_FrameSizeLbl, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        
        // Z changes fastest, then time point, then channel, as the example list shows.
        text = "<html>The frames of the image will be saved in binary format in Z|T|C order.<br>" +
               "<br>" +
               "<b>Example: </b>The frames in an image with 5-ZSections, 3-Timepoints and 2-Channels<br>" +
               "will appear in the following order:<ul>" +
               "<li>C1-T1:Z1,Z2,Z3,Z4,Z5</li>" +
               "<li>C1-T2:Z1,Z2,Z3,Z4,Z5</li>" +
               "<li>C1-T3:Z1,Z2,Z3,Z4,Z5</li>" +
               "<li>C2-T1:Z1,Z2,Z3,Z4,Z5</li>" +
               "<li>C2-T2:Z1,Z2,Z3,Z4,Z5</li>" +
               "<li>C2-T3:Z1,Z2,Z3,Z4,Z5</li>" +
               "</ul>";
        JLabel info = new JLabel(text);
        generalAttributesPanel.add(info, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        
        return generalAttributesPanel;
    }

    //---------------------------------------------------------------------------------------------------
    @Override
    public JComponent getSpecificAttributesPanel() {
        // There are no format-specific options, so no component is supplied.
        return null;
    }

    //---------------------------------------------------------------------------------------------------
    @Override
    public void setEnabledChannels(boolean[] enabledChannels) {
        // no operation.
    }

    //---------------------------------------------------------------------------------------------------
    @Override
    public void setZSectionRange(int fromZsection, int toZsection) {
        // no operation.
    }

    //---------------------------------------------------------------------------------------------------
    @Override
    public void setTimePointRange(int fromTimePoint, int toTimePoint) {
        // no operation.
    }

    //---------------------------------------------------------------------------------------------------
    @Override
    public boolean isSavingToFile() {
        return true;
    }

    //---------------------------------------------------------------------------------------------------
    @Override
    public boolean isPanelValid() {
        return true;
    }

    //---------------------------------------------------------------------------------------------------
    @Override
    public boolean isDestinationPathSelected() {
        // Reports no destination path, matching the null returned by getSelectedDestinationPath.
        return false;
    }

    //---------------------------------------------------------------------------------------------------
    @Override
    public File getSelectedDestinationPath() {
        return null;
    }
    
    //---------------------------------------------------------------------------------------------------
    public void setDataType( final int dataType ) {
        // The type is stored even before the panel exists, so the label built later already uses
        // it.
        m_DataType = dataType;
        
        // The label is null until getGeneralAttributesPanel runs; the new size uses the width and
        // height cached there.
        if (m_FrameSizeLbl != null) {
            int frameSize = m_Width * m_Height * DataProcessor.getDataTypeByteSize(m_DataType);
            String formattedByteSize = m_ValueFormatter.format(frameSize);
            String text = "<html><b>Frame Size: " + formattedByteSize + " bytes"; 
            m_FrameSizeLbl.setText(text);
        }
    }

}
