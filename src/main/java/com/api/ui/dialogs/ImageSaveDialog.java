/*
 * Collects the parameters for saving the image on an ImageCanvas and shows them in a dialog. The
 * left panel picks the 5D ranges, output format, data type and pixel scaling, and the right panel
 * holds the attributes for the chosen format. Two listeners keep the panels in step: parameter
 * changes are pushed into the attributes panel, and a TIFF photometric interpretation change
 * pushes limits back onto the parameter panel. Pressing "Next" hides the dialog and, if the
 * attributes panel has no destination yet, opens a file chooser. The caller then reads isApproved
 * and getSelectedFile.
 */
package com.api.ui.dialogs;

import com.api.framework.applications.BaseApplication;
import com.api.framework.file.FileUtility;
import com.api.framework.geometry.RoiBox;
import com.api.image.FiveDImageConstants;
import com.api.image.formats.FileFormat;
import com.api.image.formats.TiffImageConstants;
import com.api.image.formats.attributes.IImageFormatAttributes;
import com.api.image.processing.PixelTransform;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.ui.components.ImageCanvas;
import com.api.ui.panels.DialogOptionsPanel;
import com.api.ui.panels.FiveDParameterControlPanel;
import com.api.ui.panels.SaveFileFormatAttributesPanel;
import com.api.ui.panels.TiffFileFormatAttributesPanel;
import com.api.ui.windows.ToolDialog;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFrame;

public class ImageSaveDialog extends ToolDialog 
{
	/**
	 * Serves as the button label passed to DialogOptionsPanel and as the key used to enable or
	 * disable that same button.
	 */
	private final static String NEXT_APPROVE_OPTION = "Next";
	private FiveDParameterControlPanel m_FiveDParameterControl;
	private SaveFileFormatAttributesPanel m_SaveAttributesPanel;
	private DialogOptionsPanel m_SaveCancelPanel;
	
	/**
	 * Holds the result the caller reads after the dialog hides; _clearAttributes resets it each
	 * time the window opens.
	 */
	private boolean m_IsApproved;
	/**
	 * Holds a file or a folder, depending on whether the attributes panel is saving to a file; it
	 * is null unless a destination was chosen.
	 */
	private File m_SelectedFile;
	
	
	/**
	 * Kept as fields so _removeListeners can detach exactly the instances that _addListeners
	 * registered.
	 */
	private ActionListener m_FiveDParameterListener;
	private ActionListener m_SaveAttributesListener;
	

	public ImageSaveDialog(JFrame parentFrame, ImageCanvas imageCanvas)
	{
		super(parentFrame, 800, 580, "Image Save Parameters...", true, false);
		_init(imageCanvas);
	}
	
	/**
	 * Both panels and the button panel must exist before setImageCanvas runs, because it calls
	 * methods on all three.
	 */
	private void _init(ImageCanvas imageCanvas)
	{
		_addParameterControl();		
		_addSaveCancel();
		
		BaseApplication app = BaseApplication.getInstance();
		app.getHelpManager().enableHelpKey(this, "tools.ImageSaveDialog");
		setImageCanvas(imageCanvas);
	}
	
	/**
	 * Detaches the listeners first and attaches new ones last, so repeated calls never leave a
	 * handler registered twice. In between, both panels are reloaded from the new canvas.
	 */
	@Override
	public void setImageCanvas(ImageCanvas imageCanvas)
	{
		_removeListeners();
		
		super.setImageCanvas(imageCanvas);
		
		//the single channel select cab screw this up so always init to multi
		m_FiveDParameterControl.setSingleChannelSelect(false);
		m_FiveDParameterControl.setImageCanvas(imageCanvas);
		m_SaveAttributesPanel.setImageCanvas(imageCanvas);
		// Copies the parameter panel's current channels, Z and T ranges, format, data type and
		// scaling into the attributes panel, so the two panels start out agreeing for this canvas.
		m_SaveAttributesPanel.setEnabledChannels(m_FiveDParameterControl.getSelectedChannels());
		m_SaveAttributesPanel.setZSectionRange(m_FiveDParameterControl.getStartZ(), m_FiveDParameterControl.getEndZ());
		m_SaveAttributesPanel.setTimePointRange(m_FiveDParameterControl.getStartT(), m_FiveDParameterControl.getEndT());
		m_SaveAttributesPanel.setDestinationFileFormat(m_FiveDParameterControl.getSaveAsFileFormat());
		m_SaveAttributesPanel.setDestinationDataType(m_FiveDParameterControl.getDataType());
		m_SaveAttributesPanel.setDestinationPixelTransformMethod(m_FiveDParameterControl.getPixelScalingMethod());
		// "Next" is enabled only while the attributes panel reports that saving is possible.
		m_SaveCancelPanel.setButtonEnabled(NEXT_APPROVE_OPTION, m_SaveAttributesPanel.isSaveEnabled());
		m_SaveCancelPanel.getDefaultButton().requestFocusInWindow();
		_addListeners();
	}

	@Override
	protected void performOpeningWindowActions()
	{
		// Clears the last run's approval and file so that a cancelled reopen does not report an
		// old result.
		_clearAttributes();
	}
	
	@Override
	protected void performOpenedWindowActions()
	{
		m_SaveCancelPanel.getDefaultButton().requestFocusInWindow();
	}
	
	public FiveDParameterControlPanel get5DParameterControl()
	{
		return m_FiveDParameterControl;
	}
	
	public boolean isApproved()
	{
		return m_IsApproved;
	}
	
	public File getSelectedFile()
	{
		return m_SelectedFile;
	}
	
	/**
	 * Read live from the parameter panel, so it reflects the format shown when the call is made.
	 */
	public FileFormat getSelectedFileFormat()
	{
		return m_FiveDParameterControl.getSaveAsFileFormat();
	}
	
	public RoiBox getRoi()
	{
		return m_FiveDParameterControl.getRoi();
	}
	
	private void _clearAttributes()
	{
		m_IsApproved = false;
		m_SelectedFile = null;
		m_SaveCancelPanel.reset();
	}
	
	public IImageFormatAttributes getCurrentFormatAttributes()
	{
		return m_SaveAttributesPanel.getCurrentFormatAttributes();
	}
	
	/**
	 * The parameter panel sits in grid column 0 and the attributes panel in column 1 of row 0.
	 * Only the attributes panel fills in both directions.
	 */
	private void _addParameterControl()
	{
		m_FiveDParameterControl = new FiveDParameterControlPanel();
		m_SaveAttributesPanel = new SaveFileFormatAttributesPanel(this);
		
		m_Container.add(m_FiveDParameterControl, new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
										new Insets(10, 5, 0, 0), 0, 0));
		m_Container.add(m_SaveAttributesPanel, new GridBagConstraints(1, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
																		new Insets(10, 0, 0, 5), 0, 0));
	}
	
	private void _addListeners()
	{
		// The assignment inside the call stores the new listener, so _removeListeners can find it
		// later.
		m_FiveDParameterControl.addActionListener(m_FiveDParameterListener = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				switch (event.getID())
				{
					//file format selected
					case FiveDParameterControlPanel.EVENT_FILETYPE_CHANGE_ID:
					{
						FileFormat format = m_FiveDParameterControl.getSaveAsFileFormat();
												
						// Any format other than TIFF (compared by display name) turns the data
						// type and transform controls back on and restores multi-channel trimming.
						// This undoes the locks the TIFF RGB branch below may have set.
						if (format.getDisplayName().compareTo(TiffImageConstants.FILE_FORMAT_NAME) != 0)
						{
							//could have changed from a tiff whose pixel settings have beeen disabled so restore
							m_FiveDParameterControl.setDataTypeControlEnabled(true);
							m_FiveDParameterControl.setTransformControlEnabled(true);
							
							//since tiff disallows single channel only, possible selection of the same
							m_FiveDParameterControl.setSingleChannelSelect(false);
							
							//enable multi channel selection
							m_FiveDParameterControl.restoreTrimDefaults(true);
						}
						
						//update 5D attributes panel to match new format						
						m_SaveAttributesPanel.setDestinationFileFormat(format);
						// A format change can change whether saving is valid, so the "Next" state
						// is checked again here.
						m_SaveCancelPanel.setButtonEnabled(NEXT_APPROVE_OPTION, m_SaveAttributesPanel.isSaveEnabled());
					}
					break;
					
					//selected channels changed
					case FiveDParameterControlPanel.EVENT_CHANNEL_SELECT_CHANGE_ID:
					{
						// The channel selection is passed on as-is, one flag per channel.
						boolean[] selectedChannels = m_FiveDParameterControl.getSelectedChannels();
						m_SaveAttributesPanel.setEnabledChannels(selectedChannels);
					}
					break;
					
					//z section range changed
					case FiveDParameterControlPanel.EVENT_Z_SECTION_CHANGE_ID:
					{
						m_SaveAttributesPanel.setZSectionRange(m_FiveDParameterControl.getStartZ(), m_FiveDParameterControl.getEndZ());
					}
					break;
					
					//time point range changed
					case FiveDParameterControlPanel.EVENT_T_POINT_CHANGE_ID:
					{
						m_SaveAttributesPanel.setTimePointRange(m_FiveDParameterControl.getStartT(), m_FiveDParameterControl.getEndT());
					}
					break;
					
					//pixel data type changed
					case FiveDParameterControlPanel.EVENT_PIXEL_TYPE_CHANGED_ID:
					{
						m_SaveAttributesPanel.setDestinationDataType(m_FiveDParameterControl.getDataType());
					}
					break;
					
					//pixel transform method changed
					case FiveDParameterControlPanel.EVENT_PIXEL_SCALING_CHANGED_ID:
					{
						m_SaveAttributesPanel.setDestinationPixelTransformMethod(m_FiveDParameterControl.getPixelScalingMethod());
					}
					break;
				}
			}
		});
		
		m_SaveAttributesPanel.addActionListener(m_SaveAttributesListener = new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent event) 
			{
				switch (event.getID())
				{
					//format attributes changed
					case SaveFileFormatAttributesPanel.EVENT_PHOTO_INTERP_CHANGE:
					{
						//if tiff save options changed, this could affect the color space
						IImageFormatAttributes attributes = m_SaveAttributesPanel.getCurrentFormatAttributes();
						
						// Only the TIFF attributes panel carries a photometric interpretation, so
						// other formats ignore this event.
						if (attributes instanceof TiffFileFormatAttributesPanel)
						{
							//if RGB color space is selected, force to RGB 8 bit types
							FiveDImageConstants.ImagePhotometricInterp interp = ((TiffFileFormatAttributesPanel)attributes).getPhotometricInterpretation();
							
							switch(interp)
							{
								// With RGB chosen, the data type is forced to unsigned byte and
								// scaling to the display min/max, and both controls are locked.
								case PHOTOMETRIC_INTERP_RGB:
								{
									//force to 8 bit data
									m_FiveDParameterControl.setDataType(DataProcessor.DATATYPE_UBYTE);
									
									//disable the control
									m_FiveDParameterControl.setDataTypeControlEnabled(false);
									
									//set to match image canvas display
									m_FiveDParameterControl.setPixelScalingMethod(PixelTransform.TransformMethod.TRANSFORM_METHOD_DISPLAY_MINMAX);
									
									//disable this control for rgb
									m_FiveDParameterControl.setTransformControlEnabled(false);
									
									ImageCanvas.ImageCanvasPhotometricInterp enumInterp = getImageCanvas().getPhotometricInterpretation();
									
									// A palette or black-and-white canvas is further limited to a
									// single channel, which is the image's first enabled channel.
									if ((enumInterp == ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_PALETTE) ||
										(enumInterp == ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_BW))
									{
										//force to a single channel and select the first enabled one
										int idx = getImageCanvas().getQuantitativeDataImage().getFirstEnabledChannel();
										m_FiveDParameterControl.setSingleChannelSelect(true, idx);
									}
								}
								break;
								
								// Any other interpretation unlocks both controls and restores
								// multi-channel selection.
								default:
								{
									//enable the control
									m_FiveDParameterControl.setDataTypeControlEnabled(true);
									m_FiveDParameterControl.setTransformControlEnabled(true);
									
									//enable multi channel selection
									m_FiveDParameterControl.setSingleChannelSelect(false);
									m_FiveDParameterControl.restoreTrimDefaults(true);
								}
							}
						}
					}
					break;
					
					//save enable changed
					case SaveFileFormatAttributesPanel.EVENT_VALIDITY_CHANGE:
					{
						// The attributes panel reports that its validity changed, so the approve
						// button follows isSaveEnabled.
						m_SaveCancelPanel.setButtonEnabled(NEXT_APPROVE_OPTION, m_SaveAttributesPanel.isSaveEnabled());
					}
					break;
				}
			}
		});
	}
	
	/**
	 * Both listener fields are still null the first time this runs, from _init through
	 * setImageCanvas, which is why they are checked.
	 */
	private void _removeListeners()
	{
		if ((m_FiveDParameterControl != null) && (m_FiveDParameterListener != null))
		{
			m_FiveDParameterControl.removeActionListener(m_FiveDParameterListener);
		}
		
		if ((m_SaveAttributesPanel != null) && (m_SaveAttributesListener != null))
		{
			m_SaveAttributesPanel.removeActionListener(m_SaveAttributesListener);
		}
	}
	
	/**
	 * The button row spans both columns of row 1. Its listener is added once here and is never
	 * removed.
	 */
	private void _addSaveCancel()
	{
		m_SaveCancelPanel = new DialogOptionsPanel(NEXT_APPROVE_OPTION);
		
	
		m_Container.add(m_SaveCancelPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, 
									new Insets(10, 10, 10, 10), 0, 0));
		
		m_SaveCancelPanel.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent event) 
			{
				// The approval flag is read before the dialog is hidden. When it is false, the
				// stored result stays as the opening reset left it.
				DialogOptionsPanel panel = (DialogOptionsPanel)event.getSource();
				
				boolean approved = panel.isApproved();
				
				//see if usr wants to pick saved file
				display(false);
				
				if (approved)
				{
					//if a destination was not already selected then display popup
					if (!m_SaveAttributesPanel.isDestinationPathSelected())
					{
						// No destination has been picked in the attributes panel, so the file
						// chooser supplies one. The prompt and suffix depend on whether saving
						// goes to a file or a folder.
						FileChooserDialogInterface fileChooser = FileChooserDialogFactory.getInstance(ImageSaveDialog.this);
						
						//select the desired format
						if (m_SaveAttributesPanel.isSavingToFile())
						{
							//if unsaved data within this image, set the default name to the multi file name with the * char removed
							String defaultFilename = getImageCanvas().get5DImage().getFilename();
							
							// For a multi-file image, the default name comes from the displayed
							// image path without its suffix, and a trailing "*" is removed. For
							// example, "stack*" becomes "stack".
							if (get5DImage().isMultifileImage())
							{
								File displayedFileObject = new File(getImageCanvas().get5DImage().getDisplayedImagePath());
								defaultFilename = FileUtility.getFilenameNoSuffix(displayedFileObject.getName());
								
								if (defaultFilename.endsWith("*"))
								{
									defaultFilename = defaultFilename.substring(0, defaultFilename.length() - 1);
								}
							}
							
							fileChooser.setBaseSaveFilename(defaultFilename);
							// The chooser is given the suffix of the format currently selected in
							// the parameter panel.
							fileChooser.showSaveDialog(ImageSaveDialog.this, "Select File to Save", m_FiveDParameterControl.getSaveAsFileTypeSuffix());
							
							// Approval is set only when the chooser is approved and returns a
							// non-null file. Otherwise m_IsApproved keeps its false value from the
							// opening reset.
							if (fileChooser.isFileSelectionApproved())
							{
								m_SelectedFile = fileChooser.getSelectedFile();
								
								if (m_SelectedFile != null)
								{
									m_IsApproved = true;
								}
							}
						}
						else
						{
							//saving to folder
							fileChooser.showSaveDialog(ImageSaveDialog.this, "Select Folder Location", "");
							
							// In folder mode the suffix is empty and the chosen path is kept as
							// the destination folder.
							if (fileChooser.isFileSelectionApproved())
							{
								m_SelectedFile = fileChooser.getSelectedFile();
								
								if (m_SelectedFile != null)
								{
									m_IsApproved = true;
								}
							}
						}
					}
					else
					{
						//user selected destination already so don't bother with go to folder/file popup
						m_SelectedFile = m_SaveAttributesPanel.getSelectedDestinationPath();
						// A destination was already picked in the attributes panel, so no chooser
						// is shown.
						m_IsApproved = true;
					}
				}
			}
		});
	}
}
