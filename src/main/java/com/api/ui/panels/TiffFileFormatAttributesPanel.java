package com.api.ui.panels;

import com.api.image.FiveDImage;
import com.api.image.FiveDImageConstants;
import com.api.image.formats.TiffImage;
import com.api.image.formats.attributes.IImageFormatAttributes;
import com.api.image.formats.attributes.TiffFileAttributesModel;
import com.api.image.formats.tiff.ArrayworxTiffStyle;
import com.api.image.formats.tiff.CellomicsTiffStyle;
import com.api.image.formats.tiff.CellworxTiffStyle;
import com.api.image.formats.tiff.DeltaVisionTiffStyle;
import com.api.image.formats.tiff.GenericTiffStyle;
import com.api.image.formats.tiff.LeicaTiffStyle;
import com.api.image.formats.tiff.MetamorphTiffStyle;
import com.api.image.formats.tiff.TiffFrame;
import com.api.image.formats.tiff.ZeissTiffStyle;
import com.api.ui.components.TextControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Acts as both the view and the model: the controls' listeners call setters inherited from
 * TiffFileAttributesModel, so the chosen values live in this object and no separate model object
 * exists.
 */
public class TiffFileFormatAttributesPanel
extends TiffFileAttributesModel
implements IImageFormatAttributes
{
    // attribute parameter events:
    public static final int EVENT_PHOTO_INTERP_CHANGE           = 0;
    
    /**
     * Command string of the photo interpretation event; it is stored in EVENT_CMDS at the index
     * equal to EVENT_PHOTO_INTERP_CHANGE.
     */
    public static final String EVENT_PHOTO_INTERP_CHANGE_STR    = "PhotoInterpChange";
    
    /**
     * Indexed by event id in _notifyParameterChanged, so entry i must be the command for event id
     * i; a new event constant needs its string at the matching position.
     */
    private static final String[] EVENT_CMDS =
    {
        EVENT_PHOTO_INTERP_CHANGE_STR
    };
    
    /**
     * The two color mode buttons share one ButtonGroup, so selecting one clears the other;
     * _updateEnabledState reads the grayscale button to decide whether style choices are allowed.
     */
    private JRadioButton m_GrayscaleImageRadioCtrl;
    private JRadioButton m_RGBImageRadioCtrl;
    
    /**
     * Null until getGeneralAttributesPanel runs; _updateEnabledState checks it, because the range
     * setters may be called before any panel exists.
     */
    private JPanel m_TiffStylePanel;
    private JRadioButton m_DVNamingRadioCtrl;
    private JRadioButton m_ArrayworxNamingRadioCtrl;
    private JRadioButton m_CellworxNamingRadioCtrl;
    private JRadioButton m_MetamorphNamingRadioCtrl;
    private JRadioButton m_LeicaNamingRadioCtrl;
    private JRadioButton m_CellomicsNamingRadioCtrl;
    /**
     * Shown with the label "Generic" and stores the GenericTiffStyle instance when selected.
     */
    private JRadioButton m_CustomNamingRadioCtrl;
    private JRadioButton m_ZeissNamingRadioCtrl;

    /**
     * Source image whose attributes seed the controls; it may be null, and each use checks for
     * null or uses instanceof before reading it.
     */
    private final FiveDImage m_QuantitativeImage;
    
    /**
     * The text controls are created by the panel builders, so they are null until the matching
     * get...Panel method has run.
     */
    private TextControl m_CommentCtrl;
    
    private TextControl m_ArtistCtrl;
    private TextControl m_CopyrightCtrl;
    private TextControl m_HostComputerCtrl;
    private TextControl m_MakeCtrl;
    private TextControl m_ModelCtrl;
    
    /**
     * One flag per channel, as set by setEnabledChannels; _calculateNumFrames reads the first 15
     * entries.
     */
    private boolean[] m_ChannelsEnabled;
    /**
     * Enabled channels times Z sections times time points, recomputed by _calculateNumFrames after
     * each range or channel change.
     */
    private int m_NumFrames;
    /**
     * Inclusive bounds; a range whose end is before its start counts as one section in
     * _calculateNumFrames.
     */
    private int m_ZStart, m_ZEnd;
    private int m_TStart, m_TEnd;
    
    // the various TIFF variants supported:
    private final ArrayworxTiffStyle m_ArrayworxTiffStyle;
    private final CellomicsTiffStyle m_CellomicsTiffStyle;
    private final CellworxTiffStyle m_CellworxTiffStyle;
    private final DeltaVisionTiffStyle m_DeltaVisionTiffStyle;
    private final GenericTiffStyle m_GenericTiffStyle;
    private final LeicaTiffStyle m_LeicaTiffStyle;
    private final MetamorphTiffStyle m_MetamorphTiffStyle;
    private final ZeissTiffStyle m_ZeissTiffStyle;

    // the list of objects interested in "attributes changed" events
    private final Vector<ActionListener> m_Listeners;

    /**
     * Creates one instance of each TIFF style up front, so selecting a style button always passes
     * that same instance to setTiffStyle. The listener list is created here. Controls are built
     * later, by the panel getters.
     */
    public  TiffFileFormatAttributesPanel(FiveDImage quantitativeImage)
    {
        m_QuantitativeImage = quantitativeImage;
        
        m_ArrayworxTiffStyle = new ArrayworxTiffStyle();
        m_CellomicsTiffStyle = new CellomicsTiffStyle();
        m_CellworxTiffStyle = new CellworxTiffStyle();
        m_DeltaVisionTiffStyle = new DeltaVisionTiffStyle();
        m_GenericTiffStyle = new GenericTiffStyle();
        m_LeicaTiffStyle = new LeicaTiffStyle();
        m_MetamorphTiffStyle = new MetamorphTiffStyle();
        m_ZeissTiffStyle = new ZeissTiffStyle();

        m_Listeners = new Vector<>();
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // IImageFormatAttributes implementation
    ///////////////////////////////////////////////////////////////////////////////////
    @Override
    public JComponent getGeneralAttributesPanel()
    {
        // Each call builds fresh controls and points the fields at them, so the state methods act
        // on the most recently built panel.
        JPanel retValue = new JPanel();
        retValue.setLayout(new GridBagLayout());
        
        // Separate groups keep the style choice and the color choice independent: each group
        // allows one selection.
        ButtonGroup colorButtonGroup = new ButtonGroup();
        ButtonGroup styleButtonGroup = new ButtonGroup();
        // Row counter for the outer grid; each section goes into its own row and y advances after
        // it.
        int y = 0;
        
        // Comments:
        //
        JPanel commentPanel = new JPanel();
        commentPanel.setLayout(new GridBagLayout());
        
        commentPanel.add(new JLabel("Comments:"), new GridBagConstraints(0, 0, 1, 1, 0., 0., GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(4, 5, 0, 0), 0, 0));

        m_CommentCtrl = new TextControl();
        // Copies the text into the model's comments whenever the control fires its action event;
        // edits that fire no action event are not stored.
        m_CommentCtrl.addActionListener(new ActionListener()
                                           {
                                                @Override
                                                public void actionPerformed(ActionEvent e)
                                                {
                                                    TiffFileFormatAttributesPanel.this.setComments(m_CommentCtrl.getText());
                                                }
                                            });
        commentPanel.add(m_CommentCtrl, new GridBagConstraints(1, 0, 1, 1, 1., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(4, 5, 0, 5), 0, 0));

        // Spans two columns and fills horizontally, so the comment row stretches to the width of
        // the panel.
        retValue.add(commentPanel, new GridBagConstraints(0, y, 2, 1, 1., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        y += 1;

        // Tiff Style:
        //
        m_TiffStylePanel = new JPanel();
        m_TiffStylePanel.setBorder(BorderFactory.createTitledBorder("TIFF Style"));
        m_TiffStylePanel.setLayout(new GridBagLayout());
        m_DVNamingRadioCtrl = new JRadioButton("DeltaVision");
        // Each style button stores its own style instance in the model and then resets the color
        // mode display to grayscale through _updateFromTiffStyle.
        m_DVNamingRadioCtrl.addActionListener(new ActionListener()
                                              {
                                                  @Override
                                                    public void actionPerformed(ActionEvent e)
                                                    {
                                                        TiffFileFormatAttributesPanel.this.setTiffStyle(m_DeltaVisionTiffStyle);
                                                        _updateFromTiffStyle();
                                                    }
                                                }
                                             );
        // The style buttons form a three-column grid: DeltaVision, ArrayWoRx and CellWoRx in
        // column 0, Cellomics, Metamorph and Leica in column 1, Zeiss and Generic in column 2.
        m_TiffStylePanel.add(m_DVNamingRadioCtrl, new GridBagConstraints(0, 0, 1, 1, 1., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        styleButtonGroup.add(m_DVNamingRadioCtrl);
        m_ArrayworxNamingRadioCtrl = new JRadioButton("ArrayWoRx");
        m_ArrayworxNamingRadioCtrl.addActionListener(new ActionListener()
                                             {
                                                @Override
                                                public void actionPerformed(ActionEvent e)
                                                {
                                                    TiffFileFormatAttributesPanel.this.setTiffStyle(m_ArrayworxTiffStyle);
                                                    _updateFromTiffStyle();
                                                }
                                            }
                                         );
        m_TiffStylePanel.add(m_ArrayworxNamingRadioCtrl, new GridBagConstraints(0, 1, 1, 1, 1., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        styleButtonGroup.add(m_ArrayworxNamingRadioCtrl);
        m_CellworxNamingRadioCtrl = new JRadioButton("CellWoRx");
        m_CellworxNamingRadioCtrl.addActionListener(new ActionListener()
                                            {
                                                @Override
                                                public void actionPerformed(ActionEvent e)
                                                {
                                                    TiffFileFormatAttributesPanel.this.setTiffStyle(m_CellworxTiffStyle);
                                                    _updateFromTiffStyle();
                                                }
                                            }
                                        );
        m_TiffStylePanel.add(m_CellworxNamingRadioCtrl, new GridBagConstraints(0, 2, 1, 1, 1., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        styleButtonGroup.add(m_CellworxNamingRadioCtrl);
        m_CellomicsNamingRadioCtrl = new JRadioButton("Cellomics");
        m_CellomicsNamingRadioCtrl.addActionListener(new ActionListener()
                                               {
                                                    @Override
                                                    public void actionPerformed(ActionEvent e)
                                                    {
                                                        TiffFileFormatAttributesPanel.this.setTiffStyle(m_CellomicsTiffStyle);
                                                        _updateFromTiffStyle();
                                                    }
                                                }
                                            );
        m_TiffStylePanel.add(m_CellomicsNamingRadioCtrl, new GridBagConstraints(1, 0, 1, 1, 1., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        styleButtonGroup.add(m_CellomicsNamingRadioCtrl);
        m_MetamorphNamingRadioCtrl = new JRadioButton("Metamorph");
        m_MetamorphNamingRadioCtrl.addActionListener(new ActionListener()
                                            {
                                                @Override
                                                public void actionPerformed(ActionEvent e)
                                                {
                                                    TiffFileFormatAttributesPanel.this.setTiffStyle(m_MetamorphTiffStyle);
                                                    _updateFromTiffStyle();
                                                }
                                            }
                                        );
        m_TiffStylePanel.add(m_MetamorphNamingRadioCtrl, new GridBagConstraints(1, 1, 1, 1, 1., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        styleButtonGroup.add(m_MetamorphNamingRadioCtrl);
        m_LeicaNamingRadioCtrl = new JRadioButton("Leica");
        m_LeicaNamingRadioCtrl.addActionListener(new ActionListener()
                                        {
                                             @Override
                                             public void actionPerformed(ActionEvent e)
                                             {
                                                 TiffFileFormatAttributesPanel.this.setTiffStyle(m_LeicaTiffStyle);
                                                 _updateFromTiffStyle();
                                             }
                                         }
                                     );
        m_TiffStylePanel.add(m_LeicaNamingRadioCtrl, new GridBagConstraints(1, 2, 1, 1, 1., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        styleButtonGroup.add(m_LeicaNamingRadioCtrl);
        m_ZeissNamingRadioCtrl = new JRadioButton("Zeiss");
        m_ZeissNamingRadioCtrl.addActionListener(new ActionListener()
                                        {
                                             @Override
                                             public void actionPerformed(ActionEvent e)
                                             {
                                                 TiffFileFormatAttributesPanel.this.setTiffStyle(m_ZeissTiffStyle);
                                                 _updateFromTiffStyle();
                                             }
                                         }
                                     );
        m_TiffStylePanel.add(m_ZeissNamingRadioCtrl, new GridBagConstraints(2, 0, 1, 1, 1., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        styleButtonGroup.add(m_ZeissNamingRadioCtrl);
        // Labelled "Generic" but held in m_CustomNamingRadioCtrl; it selects m_GenericTiffStyle.
        m_CustomNamingRadioCtrl = new JRadioButton("Generic");
        m_CustomNamingRadioCtrl.addActionListener(new ActionListener()
                                            {
                                                @Override
                                                public void actionPerformed(ActionEvent e)
                                                {
                                                    TiffFileFormatAttributesPanel.this.setTiffStyle(m_GenericTiffStyle);
                                                    _updateFromTiffStyle();
                                                }
                                            }
                                        );
        m_TiffStylePanel.add(m_CustomNamingRadioCtrl, new GridBagConstraints(2, 1, 1, 1, 1., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        styleButtonGroup.add(m_CustomNamingRadioCtrl);
        retValue.add(m_TiffStylePanel, new GridBagConstraints(0, y, 2, 1, 1., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        y += 1;

        // Color Mode:
        //
        JPanel colorModePanel = new JPanel();
        colorModePanel.setBorder(BorderFactory.createTitledBorder("Color Mode"));
        colorModePanel.setLayout(new GridBagLayout());

        m_GrayscaleImageRadioCtrl = new JRadioButton("Grayscale Image");

        m_GrayscaleImageRadioCtrl.addActionListener(new ActionListener()
                                                    {
                                                        @Override
                                                        public void actionPerformed(ActionEvent e)
                                                        {
                                                            // Grayscale stores the monochrome interpretation,
                                                            // sends the change event and refreshes the enabled
                                                            // state.
                                                            setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_MONOCHROME);
                                                            _notifyParameterChanged(EVENT_PHOTO_INTERP_CHANGE);
                                                            _updateEnabledState();
                                                        }
                                                    }
                                                );

        colorModePanel.add(m_GrayscaleImageRadioCtrl, new GridBagConstraints(0, 0, 1, 1, 0., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        colorButtonGroup.add(m_GrayscaleImageRadioCtrl);
        m_RGBImageRadioCtrl = new JRadioButton("RGB Image");
        m_RGBImageRadioCtrl.addActionListener(new ActionListener()
                                                    {
                                                        @Override
                                                        public void actionPerformed(ActionEvent e)
                                                        {
                                                            // This listener runs only when this button is
                                                            // clicked. Clicking the grayscale button does not
                                                            // run it.
                                                            if (m_RGBImageRadioCtrl.isSelected() == true)
                                                            {
                                                                setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_RGB);
                                                            }
                                                            else
                                                            {
                                                                setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_MONOCHROME);
                                                            }
                                                            _notifyParameterChanged(EVENT_PHOTO_INTERP_CHANGE);
                                                            _updateEnabledState();
                                                        }
                                                    }
                                                );
        colorModePanel.add(m_RGBImageRadioCtrl, new GridBagConstraints(1, 0, 1, 1, 1., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
        colorButtonGroup.add(m_RGBImageRadioCtrl);
        
        // setSelected fires no action event, so this marks grayscale in the UI without calling
        // setPhotometricInterpretation or notifying listeners.
        m_GrayscaleImageRadioCtrl.setSelected(true);

        retValue.add(colorModePanel, new GridBagConstraints(0, y, 2, 1, 1., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        y += 1;
        
        // Runs only after every control above exists, because it writes to the comment control and
        // to both button groups.
        _populateGeneralAttributes();

        return retValue;
    }

    private void _populateGeneralAttributes()
    {
        TiffFrame tiffFrame = null;
        
        if (m_QuantitativeImage != null)
        {
            if (m_QuantitativeImage instanceof TiffImage)
            {
                tiffFrame = ((TiffImage)m_QuantitativeImage).getTiffFrame(0, 0, 0);
            }
            
            // Shows the image's own comments in the control; the model's comments change only when
            // the control fires an action event.
            m_CommentCtrl.setText(m_QuantitativeImage.getImageComments());
        }
        
        // Uses m_NumFrames from any earlier range or channel setters and the grayscale selection
        // made above; with one frame or fewer, all style buttons are disabled here.
        _updateEnabledState();

        // The style is stored directly, because a disabled button ignores doClick. This stores
        // the DeltaVision style in the model and resets the color mode to grayscale. It must come
        // before the RGB check below, because _updateFromTiffStyle would otherwise undo an RGB
        // selection.
        m_DVNamingRadioCtrl.setSelected(true);
        setTiffStyle(m_DeltaVisionTiffStyle);
        _updateFromTiffStyle();

        // instanceof is false for null, so a missing image or a non-TIFF image stays grayscale.
        if (m_QuantitativeImage instanceof TiffImage)
        {
            if (m_QuantitativeImage.getPhotometricInterpretation() == FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_RGB)
            {
                // doClick runs the RGB listener, which stores the RGB interpretation, notifies
                // listeners and recomputes enabled state; the color buttons are never disabled by
                // _updateEnabledState, so the click always takes effect.
                m_RGBImageRadioCtrl.doClick();
            }
        }
    }

    /**
     * Only moves the color selection back to grayscale. setSelected fires no action event, so the
     * grayscale listener does not run and neither the model's interpretation nor the listeners are
     * updated here.
     */
    private void _updateFromTiffStyle()
    {
        m_GrayscaleImageRadioCtrl.setSelected(true);
    }
    @Override
    public JComponent getSpecificAttributesPanel()
    {
        // Two-column grid: labels right-aligned in column 0, text controls stretching in column 1,
        // one field per row.
        JPanel retValue = new JPanel();
        retValue.setLayout(new GridBagLayout());
        
        int y = 0;
        TiffFrame tiffFrame = null;

        if ((m_QuantitativeImage != null) &&
            (m_QuantitativeImage instanceof TiffImage))
        {
            tiffFrame = ((TiffImage)m_QuantitativeImage).getTiffFrame(0, 0, 0);
        }

        // SOURCE:
        //
        retValue.add(new JLabel("Artist:"), new GridBagConstraints(0, y, 1, 1, 0., 0., GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(3, 5, 0, 0), 0, 0));
        // Each field's listener copies its text into the matching model setter when the control
        // fires an action event, in the same way as the comment control.
        m_ArtistCtrl = new TextControl();
        m_ArtistCtrl.addActionListener(new ActionListener()
                                           {
                                                @Override
                                                public void actionPerformed(ActionEvent e)
                                                {
                                                    TiffFileFormatAttributesPanel.this.setArtist(m_ArtistCtrl.getText());
                                                }
                                            });
        retValue.add(m_ArtistCtrl, new GridBagConstraints(1, y, 1, 1, 1., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 0, 5), 0, 0));
        y += 1;
        retValue.add(new JLabel("Copyright:"), new GridBagConstraints(0, y, 1, 1, 0., 0., GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(3, 5, 0, 0), 0, 0));
        m_CopyrightCtrl = new TextControl();
        m_CopyrightCtrl.addActionListener(new ActionListener()
                                           {
                                                @Override
                                                public void actionPerformed(ActionEvent e)
                                                {
                                                    TiffFileFormatAttributesPanel.this.setCopyright(m_CopyrightCtrl.getText());
                                                }
                                            });
        retValue.add(m_CopyrightCtrl, new GridBagConstraints(1, y, 1, 1, 1., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 0, 5), 0, 0));
        y += 1;
        retValue.add(new JLabel("Host Computer:"), new GridBagConstraints(0, y, 1, 1, 0., 0., GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(3, 5, 0, 0), 0, 0));
        m_HostComputerCtrl = new TextControl();
        m_HostComputerCtrl.addActionListener(new ActionListener()
                                           {
                                                @Override
                                                public void actionPerformed(ActionEvent e)
                                                {
                                                    TiffFileFormatAttributesPanel.this.setHostComputer(m_HostComputerCtrl.getText());
                                                }
                                            });
        retValue.add(m_HostComputerCtrl, new GridBagConstraints(1, y, 1, 1, 1., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 0, 5), 0, 0));
        y += 1;
        retValue.add(new JLabel("Make:"), new GridBagConstraints(0, y, 1, 1, 0., 0., GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(3, 5, 0, 0), 0, 0));
        m_MakeCtrl = new TextControl();
        m_MakeCtrl.addActionListener(new ActionListener()
                                           {
                                                @Override
                                                public void actionPerformed(ActionEvent e)
                                                {
                                                    TiffFileFormatAttributesPanel.this.setMake(m_MakeCtrl.getText());
                                                }
                                            });
        retValue.add(m_MakeCtrl, new GridBagConstraints(1, y, 1, 1, 1., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 0, 5), 0, 0));
        y += 1;
        retValue.add(new JLabel("Model:"), new GridBagConstraints(0, y, 1, 1, 0., 0., GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(3, 5, 0, 0), 0, 0));
        m_ModelCtrl = new TextControl();
        m_ModelCtrl.addActionListener(new ActionListener()
                                          {
                                                @Override
                                                public void actionPerformed(ActionEvent e)
                                                {
                                                    TiffFileFormatAttributesPanel.this.setModel(m_ModelCtrl.getText());
                                                }
                                            });
        retValue.add(m_ModelCtrl, new GridBagConstraints(1, y, 1, 1, 1., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 0, 5), 0, 0));
        y += 1;

        // Must follow the creation of all five text controls, because it writes each control's
        // text.
        _updateSpecificAttributes();

        return retValue;
    }
    
    /**
     * Seeds the model from the image, then copies the model's values back into the five text
     * controls so the view and the model start equal.
     */
    private void _updateSpecificAttributes()
    {
        TiffFrame tiffFrame = null;
        // The null test is redundant with instanceof but harmless; a non-TIFF image skips the
        // frame lookup.
        if ((m_QuantitativeImage != null) &&
            (m_QuantitativeImage instanceof TiffImage))
        {
            // Reads the frame at index (0, 0, 0), so all five TIFF tags are taken from that one
            // frame.
            tiffFrame = ((TiffImage)m_QuantitativeImage).getTiffFrame(0, 0, 0);
        }
        
        if (tiffFrame != null)
        {
            // A TIFF source copies all five tags from its first frame into the model.
            setArtist(tiffFrame.getArtist());
            setCopyright(tiffFrame.getCopyright());
            setMake(tiffFrame.getMake());
            setModel(tiffFrame.getModel());
            setHostComputer(tiffFrame.getHostComputer());
        }
        else if (m_QuantitativeImage != null)
        {
            setMake(m_QuantitativeImage.getApplicationCompany());
            // Joins name and version with one space, e.g. name "Viewer" and version "2.1" give
            // "Viewer 2.1".
            setModel(m_QuantitativeImage.getApplicationName() + " " + m_QuantitativeImage.getApplicationVersion());
        }
        
        // With a null image neither branch runs, so the controls simply show the model's current
        // values.
        m_ArtistCtrl.setText(getArtist());
        m_CopyrightCtrl.setText(getCopyright());
        m_MakeCtrl.setText(getMake());
        m_ModelCtrl.setText(getModel());
        m_HostComputerCtrl.setText(getHostComputer());
    }
    
    public void setDataType(int dataType)
    {
        
    }
    
    /**
     * Stores the flags, recomputes the frame count and re-enables or disables the style buttons to
     * match.
     */
    @Override
    public void setEnabledChannels(boolean[] channels)
    {
        // Keeps the caller's array reference, so later changes the caller makes to that array are
        // seen by the next frame count.
        m_ChannelsEnabled = channels;
        
        _calculateNumFrames();
        
        _updateEnabledState();
    }
    
    @Override
    public void setZSectionRange(int zStart, int zEnd)
    {
        // Stores the inclusive Z range. The frame count reads m_ChannelsEnabled, so
        // setEnabledChannels must already have been called.
        m_ZStart = zStart;
        m_ZEnd = zEnd;
        
        _calculateNumFrames();
        
        _updateEnabledState();
    }

    @Override
    public void setTimePointRange(int tStart, int tEnd)
    {
        // Stores the inclusive time range and recomputes frames and enabled state in the same way
        // as the Z setter.
        m_TStart = tStart;
        m_TEnd = tEnd;
        
        _calculateNumFrames();
        
        _updateEnabledState();
    }

    @Override
    public boolean isSavingToFile()
    {
        // A fixed answer: this panel always reports that it saves to a file.
        return true;
    }

    @Override
    public boolean isPanelValid()
    {
        return true;
    }

    @Override
    public boolean isDestinationPathSelected()
    {
        // No destination path is chosen in this panel, so this is always false and
        // getSelectedDestinationPath returns null.
        return false;
    }

    @Override
    public File getSelectedDestinationPath()
    {
        return null;
    }
    
    /**
     * Style controls are enabled only when the export has more than one frame and grayscale is
     * selected. Before the general panel is built the grayscale button is null, which counts as
     * not grayscale.
     */
    private void _updateEnabledState()
    {
        boolean isGrayscale = false;
        boolean isStackImage = false;
        
        if (m_GrayscaleImageRadioCtrl != null)
        {
            isGrayscale = m_GrayscaleImageRadioCtrl.isSelected();
        }
        
        // For example, 1 channel with one Z section and one time point gives 1 frame, so the style
        // buttons are disabled.
        isStackImage = (m_NumFrames > 1);
        
        // For example, 2 channels, Z 3 to 5 and one time point give 6 frames; with grayscale
        // selected the buttons are enabled, and with RGB selected they are disabled.
        boolean isControlEnabled = (isStackImage && isGrayscale);

        // Skipped until the general panel exists; all eight style buttons are created together
        // with the panel, so checking the panel alone is enough.
        if (m_TiffStylePanel != null)
        {
            m_TiffStylePanel.setEnabled(isControlEnabled);

            // Sets each style button separately, because disabling the panel does not disable the
            // components inside it.
            m_DVNamingRadioCtrl.setEnabled(isControlEnabled);
            m_MetamorphNamingRadioCtrl.setEnabled(isControlEnabled);
            m_LeicaNamingRadioCtrl.setEnabled(isControlEnabled);
            m_ArrayworxNamingRadioCtrl.setEnabled(isControlEnabled);
            m_CellworxNamingRadioCtrl.setEnabled(isControlEnabled);
            m_CellomicsNamingRadioCtrl.setEnabled(isControlEnabled);
            m_ZeissNamingRadioCtrl.setEnabled(isControlEnabled);
            m_CustomNamingRadioCtrl.setEnabled(isControlEnabled);
        }
    }
    
    /**
     * Needs m_ChannelsEnabled to be non-null with at least 15 entries; it reads exactly the first
     * 15 flags.
     */
    private void _calculateNumFrames()
    {
        int numChannels = 0;
        int numZSections = 0;
        int numTimePoints = 0;
        
        // Counts the enabled flags among indices 0 to 14; entries past index 14 are not counted.
        for (int channelIndex = 0;
             channelIndex < 15;
             channelIndex++)
        {
            if (m_ChannelsEnabled[channelIndex] == true)
            {
                numChannels++;
            }
        }
        // Inclusive count, e.g. Z 3 to 5 gives 5 - 3 + 1 = 3. An end before the start, e.g. 5 to
        // 3, gives -1 and is raised to 1. The time range follows the same rule.
        numZSections = m_ZEnd - m_ZStart + 1;
        if (numZSections < 1)
        {
            numZSections = 1;
        }
        numTimePoints = m_TEnd - m_TStart + 1;
        if (numTimePoints < 1)
        {
            numTimePoints = 1;
        }
        // With no enabled channels the product is 0, which is not more than 1, so the style
        // buttons are disabled.
        m_NumFrames = numChannels * numZSections * numTimePoints;
    }
    
    /**
     * Adds and removes lock this object, the same lock _notifyParameterChanged holds while copying
     * the list. A listener added twice is called twice.
     */
    public synchronized void addActionListener(ActionListener listener)
    {
        m_Listeners.addElement(listener);
    }
    
    public synchronized void removeActionListener(ActionListener listener)
    {
        m_Listeners.removeElement(listener);
    }
    
    private void _notifyParameterChanged(int eventID)
    {
        // The event's id is the event number and its command is the string at that index in
        // EVENT_CMDS, e.g. id 0 gives "PhotoInterpChange".
        ActionEvent event = new ActionEvent(this, eventID, EVENT_CMDS[eventID]);

        Vector clonedListeners;

        // syncronize the creation of a copy of the list of listeners:
        synchronized(this)
        {
            // Copying under the lock lets listeners add or remove listeners during dispatch
            // without affecting this loop; calls are made outside the lock.
            clonedListeners = (Vector)m_Listeners.clone();
        }

        int listenersA = clonedListeners.size();
        // Listeners are called in the order they were added, on the caller's thread; an exception
        // thrown by one listener stops the loop before later listeners run.
        for (int i = 0; i < listenersA; i++)
        {
            ((ActionListener)clonedListeners.elementAt(i)).actionPerformed(event);
        }
    }
}
