/*
 * JPEG save-options panel that is also the attributes model it edits, so the control writes
 * straight into the inherited compression quality. getGeneralAttributesPanel builds a label and a
 * 0 to 100 integer field and then loads the model's value into that field. The field maps the
 * percentage to the model's 0 to 1 quality. The other interface methods accept and ignore their
 * input or return constants, and the constructor does not use its image.
 */
package com.api.ui.panels;

import com.api.image.FiveDImage;
import com.api.image.formats.attributes.IImageFormatAttributes;
import com.api.image.formats.attributes.JpegFileAttributesModel;
import com.api.ui.components.IntegerTextFieldControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JpegFileFormatAttributesPanel extends JpegFileAttributesModel implements IImageFormatAttributes
{
    // Instance variables
    private IntegerTextFieldControl m_QualityCtrl;

    public JpegFileFormatAttributesPanel(FiveDImage image) {
    }

    public JComponent getGeneralAttributesPanel() {
        // Set up the panel
        JPanel generalAttributesPanel = new JPanel();
        generalAttributesPanel.setLayout(new GridBagLayout());

        // Set up the components
        JLabel jpegQualityStr = new JLabel("JPEG Quality Level (0 to 100)");

        // Column 0 has zero weight, so the label keeps its natural width.
        generalAttributesPanel.add(jpegQualityStr, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(7, 5, 5, 0), 0, 0));

        // Set up numeric control
        m_QualityCtrl = new IntegerTextFieldControl(3, 0, 100, 75);
        m_QualityCtrl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int quality = m_QualityCtrl.getValue();
                // Divides the integer percentage by 100, so 75 becomes 0.75.
                setCompressionQuality(quality / 100.0f);
            }
        });
        // Weight 1.0 gives column 1 any extra horizontal space.
        generalAttributesPanel.add(m_QualityCtrl, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));

        // Attempt to set the component values from the model
        _populateGeneralAttributes();

        return generalAttributesPanel;
    }

    /**
     * Must run after getGeneralAttributesPanel has created m_QualityCtrl, because it writes into
     * that control; the cast truncates, so 0.333 becomes 33.
     */
    private void _populateGeneralAttributes() {
        m_QualityCtrl.setValue((int) (getCompressionQuality() * 100.0f));
    }

    /**
     * JPEG has no format-specific options, so callers receive null here.
     */
    public JComponent getSpecificAttributesPanel() {
        return null;
    }

    public void setDataType(int dataContent) {
    }

    public void setEnabledChannels(boolean[] enabledChannelArray) {
    }

    public void setZSectionRange(int zStart, int zEnd) {
    }

    public void setTimePointRange(int timeStart, int timeEnd) {
    }

    /**
     * This panel reports that it saves to a file, but it never selects a destination itself.
     */
    public boolean isSavingToFile() {
        return true;
    }

    public boolean isPanelValid() {
        return true;
    }

    public boolean isDestinationPathSelected() {
        return false;
    }

    public File getSelectedDestinationPath() {
        return null;
    }
}
