/*
 * A modal dialog that writes a range of Z sections or time points from the viewer as an AVI movie.
 * The user picks the T or Z range and its increment, a compression quality and a frame rate, then
 * chooses a file. A background thread then steps the data-review model through each index on the
 * Swing event thread and captures the cropped canvas image of the viewer panel. Each captured
 * frame goes to SaveAviMovieUtility, and the original Z and T are restored at the end. Cancel sets
 * a flag that the frame loops check. Before Save is pressed, the caller must supply the image, the
 * viewer panel, the renderer and the model, and call updateImageStatusInfo.
 */
package com.api.applications.boxer.ui.dialogs.explorer;

import com.api.applications.boxer.BoxerPreferences;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.events.RangeSliderEvent;
import com.api.applications.boxer.listeners.RangeSliderEventListener;
import com.api.applications.boxer.managers.ConcurrencyManager;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.renderers.CompositeViewer;
import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.applications.boxer.ui.panels.utils.RangeSlider;
import com.api.applications.boxer.utils.AVIMovieFileChooserFilter;
import com.api.applications.boxer.utils.SaveAviMovieUtility;
import com.api.framework.swing.ProgressBarInterface;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.image.FiveDImage;
import com.api.iwl.util.GuiUtil;
import com.api.tools.AnimationToolModel;
import com.api.ui.UIUtility;
import com.api.ui.components.ImageCanvas;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.util.Hashtable;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Both listener roles are thin: rangeChanged is empty and most ProgressBarInterface methods do
 * nothing. The title is changed only through super.setTitle, because setTitle itself is overridden
 * as a no-op.
 */
public class SaveMovieDialog extends JDialog implements RangeSliderEventListener, ProgressBarInterface {
	/**
	 * Supplies every captured frame and the 5D image whose Z and T are restored after the movie is
	 * written. It is set by setViewerPanel and must be set before a save starts.
	 */
	private ViewerImagePanel m_ViewerImagePanel;
	
//	------------- Set-up member variable
	private final int m_DialogWidth = 400;
	private final int m_DialogHeight = 545;
	
	private final String m_DefaultTitle = "Save Movie";
	/**
	 * Caching progress is shown by appending a percentage to this title, for example "Save Movie :
	 * Caching Image...42%".
	 */
	private final String m_CachingImageTitle = m_DefaultTitle + " : Caching Image...";
	private final String m_CreatingMovieTitle = m_DefaultTitle + " : Creating Movie... ";

//	----------- UI member variables
	private	int	m_CurrentZIndex = 0;
	/**
	 * Both indices are zero-based, converted from the one-based values passed to
	 * updateImageStatusInfo. The index for the axis that is not selected stays fixed at this value
	 * for the whole movie.
	 */
	private	int	m_CurrentTimePointIndex = 0;
	/**
	 * The range sliders are one-based (1..max), and _saveMovie subtracts 1 from their values.
	 */
	private RangeSlider m_TimePointRangeSlider = null;
	private JSpinner 			m_TimePointIncrementSpinner = null;
	private RangeSlider 		m_ZSessionRangeSlider = null;
	private JSpinner 			m_ZSessionIncrementSpinner = null;
	private ButtonGroup 		m_RangeGroup = null;
	private JRadioButton 		m_TimePointRadioButton = null;
	private JRadioButton 		m_ZSessionRadioButton = null;
	private JLabel				m_CompresionQualityLabel=null;
	private JLabel				m_FrameRateLabel=null;
	private JLabel				m_MovieDurationLabel=null;
	private JSlider				m_FrameRateSlider=null;
	private JSlider				m_CompressionQualitySlider=null;
	private JButton				m_SaveButton = null;
	private JButton				m_CancelButton = null;
	final private JFileChooser	m_SaveMovieFileChooser;
	
	
//	---------- Support member variables
	private	AnimationToolModel	m_Model = null;
	private FiveDImage			m_Image = null;
	/**
	 * Cancel sets this flag on the event thread and the worker's loops read it. _saveMovie resets
	 * it to false just before each new worker starts.
	 */
	private boolean				m_ProcessCancelled=false;
	private IDataReviewViewerModel	m_DrModel = null;
	
	private CompositeViewer m_Renderer;

	/**
	 * Builds all controls and the layout. Both range sliders start at 1..10 until setMaxT and
	 * setMaxZ give the real bounds.
	 */
	public SaveMovieDialog(javax.swing.JDialog parentDialog) {
		super(parentDialog);
		setModal(true);

		m_SaveMovieFileChooser = new BugFixFileChooser();
		m_SaveMovieFileChooser.setFileFilter(new AVIMovieFileChooserFilter());
		m_SaveMovieFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		m_SaveMovieFileChooser.setAcceptAllFileFilterUsed(false);

		//	---------------- Range panel component
		m_TimePointRangeSlider = new RangeSlider(1,10);
		Dimension slidersize = new Dimension(90, 36);
		m_TimePointRangeSlider.setMaximumSize(slidersize);
		m_TimePointRangeSlider.setMinimumSize(slidersize);
		m_TimePointRangeSlider.setPreferredSize(slidersize);
		m_TimePointRangeSlider.addRangeSliderEventListener(this);
		// Increments run from 1 to 10. The worker divides by the increment when it counts frames,
		// so it must never be zero.
		SpinnerNumberModel spinnerModel = new SpinnerNumberModel(1, 1, 10, 1);
		m_TimePointIncrementSpinner = new JSpinner(spinnerModel);
		((JSpinner.DefaultEditor)m_TimePointIncrementSpinner.getEditor()).getTextField().setEditable(false);

		m_ZSessionRangeSlider = new RangeSlider(1, 10);
		// Z controls start disabled; updateImageStatusInfo enables them when the image is a Z
		// stack.
		m_ZSessionRangeSlider.setEnabled(false);
		m_ZSessionRangeSlider.setMaximumSize(slidersize);
		m_ZSessionRangeSlider.setMinimumSize(slidersize);
		m_ZSessionRangeSlider.setPreferredSize(slidersize);
		m_ZSessionRangeSlider.addRangeSliderEventListener(this);
		Dimension spinnerSize = new Dimension(60, UIUtility.getDefaultWidgetHeight());
		m_TimePointIncrementSpinner.setMaximumSize(spinnerSize);
		m_TimePointIncrementSpinner.setMinimumSize(spinnerSize);
		m_TimePointIncrementSpinner.setPreferredSize(spinnerSize);
		spinnerModel = new SpinnerNumberModel(1, 1, 10, 1);
		m_ZSessionIncrementSpinner = new JSpinner(spinnerModel);
		((JSpinner.DefaultEditor)m_ZSessionIncrementSpinner.getEditor()).getTextField().setEditable(false);
		m_ZSessionIncrementSpinner.setMaximumSize(spinnerSize);
		m_ZSessionIncrementSpinner.setMinimumSize(spinnerSize);
		m_ZSessionIncrementSpinner.setPreferredSize(spinnerSize);
		m_ZSessionIncrementSpinner.setEnabled(false);

		m_RangeGroup = new ButtonGroup();
		m_TimePointRadioButton = new JRadioButton();
		// Time-point mode is the default; the ButtonGroup lets only one of the two modes be
		// selected.
		m_TimePointRadioButton.setSelected(true);
		m_ZSessionRadioButton = new JRadioButton();
		m_RangeGroup.add(m_TimePointRadioButton);
		m_RangeGroup.add(m_ZSessionRadioButton);

		//	---------------- Movie panel component
		m_FrameRateLabel = new JLabel("Frame Rate: 1 frames/sec", SwingConstants.CENTER);
		m_CompresionQualityLabel = new JLabel("Compression Quality: 100", SwingConstants.CENTER);
		m_MovieDurationLabel = new JLabel("Movie Duration: 100 sec", SwingConstants.CENTER);
		// The slider allows 0, but both the label and _saveMovie treat 0 as 1 frame per second.
		m_FrameRateSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 1);
		m_FrameRateSlider.addChangeListener
		(
				new ChangeListener()	{
					public void stateChanged(ChangeEvent changeevent) {
						int sliderValue = m_FrameRateSlider.getValue();
						if(sliderValue == 0)
							sliderValue = 1;
						m_FrameRateLabel.setText("Frame Rate: " + sliderValue + " frames/sec");
					}
				}
		);

		Hashtable<Integer, JLabel> frameRateLabels = new Hashtable<Integer, JLabel>();
		// The first label sits at 1 rather than 0, so the scale starts at the lowest rate actually
		// used.
		frameRateLabels.put(1, new JLabel("1"));
		for (int i = 10; i <= 100; i += 10) {
			frameRateLabels.put(i, new JLabel(String.format("%d", i)));
		}
		m_FrameRateSlider.setMajorTickSpacing(10);
		m_FrameRateSlider.setMinorTickSpacing(5);
		m_FrameRateSlider.setPaintTicks(true);
		m_FrameRateSlider.setLabelTable(frameRateLabels);
		m_FrameRateSlider.setPaintLabels(true);
		m_FrameRateSlider.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

		Dimension sliderSize = new Dimension(260, 66);
		m_FrameRateSlider.setMaximumSize(sliderSize);
		m_FrameRateSlider.setMinimumSize(sliderSize);
		m_FrameRateSlider.setPreferredSize(sliderSize);
		

		// Quality starts at 100. _saveMovie maps 1..100 onto 0.01..1.0, and a value of 0 is
		// treated as 1.
		m_CompressionQualitySlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 100);
		m_CompressionQualitySlider.addChangeListener
		(
				new ChangeListener()	{
					public void stateChanged(ChangeEvent changeevent) {
						int sliderValue = m_CompressionQualitySlider.getValue();
						if(sliderValue == 0)
							sliderValue = 1;
						m_CompresionQualityLabel.setText("Compression Quality: " + sliderValue);
					}
				}
		);
		Hashtable<Integer, JLabel> compresionQualityLabels = new Hashtable<Integer, JLabel>();
		compresionQualityLabels.put(1, new JLabel("1"));
		for (int i = 10; i <= 100; i += 10) {
			 compresionQualityLabels.put(i, new JLabel(String.format("%d", i)));
		}
		m_CompressionQualitySlider.setMajorTickSpacing(10);
		m_CompressionQualitySlider.setMinorTickSpacing(5);
		m_CompressionQualitySlider.setPaintTicks(true);
		m_CompressionQualitySlider.setLabelTable(compresionQualityLabels);
		m_CompressionQualitySlider.setPaintLabels(true);

		//	---------------- Result panel component
		m_SaveButton = new JButton("Save");
		m_SaveButton.addActionListener
		(
				new ActionListener()	{
					public void actionPerformed(ActionEvent actionevent) {
						// The chooser starts in the last movie folder saved in the preferences,
						// but only if that folder still exists.
						BoxerPreferences boxerPref = BoxerConfigEngine.getSharedInstance().getBoxerPreferences(); 
						String lastDir = boxerPref.getMovieResultFolderPath();
						if(lastDir != null && !lastDir.trim().equals(""))
						{
							File flastDir = new File(lastDir);
							if(flastDir.exists())
							{
								m_SaveMovieFileChooser.setCurrentDirectory(flastDir);
							}
						}					
						m_SaveMovieFileChooser.setDialogTitle("Save Movie");
						if(m_SaveMovieFileChooser.showDialog(SaveMovieDialog.this, "Save") == JFileChooser.APPROVE_OPTION)
						{
							File selectedFile = m_SaveMovieFileChooser.getSelectedFile();
							// The parent folder is stored before any extension is added, so the
							// next save opens in the same place.
							boxerPref.setMovieResultFolderPath(selectedFile.getParentFile().getAbsolutePath());
							
							String	filePath = selectedFile.getAbsolutePath();
							// The check ignores case: "run.AVI" is kept as it is, while "run"
							// becomes "run.avi".
							if(!filePath.toLowerCase().endsWith(".avi"))
								filePath += ".avi";
							boolean saveMovie = true;
							// Check whether the file exists
							File	movieFile = new File(filePath);
							// An existing file is overwritten only after the user answers Yes; any
							// other answer skips the save.
							if(movieFile.exists()) {
								if(JOptionPane.showConfirmDialog(SaveMovieDialog.this, "File "+movieFile.getPath()+" exists! Overwite it?", "Overwrite existing file", JOptionPane.YES_NO_OPTION)!= JOptionPane.YES_OPTION)
									saveMovie = false;
							}
							if(saveMovie)
								_saveMovie(filePath);
						}
					}
				}
		);
		
		m_CancelButton = new JButton("Cancel");
		m_CancelButton.addActionListener
		(
				new ActionListener()	{
					public void actionPerformed(ActionEvent actionevent) {
						// If a worker is running, its loops stop at their next check, and the
						// partial file is closed and deleted.
						m_ProcessCancelled=true;
						dispose();
					}
				}
		);

		//	---------------- Set-up GUI
		Container contentPanel = getContentPane();
		super.setTitle(m_DefaultTitle);
		// The dialog is centred at a fixed 400 by 545 size and cannot be resized.
		GuiUtil.centerWindow(this, m_DialogWidth, m_DialogHeight);
		this.setResizable(false);
		
		JPanel topPanel = new JPanel();
		contentPanel.add(topPanel, BorderLayout.CENTER);
		topPanel.setLayout(new BorderLayout());
		topPanel.setBorder(GuiUtil.emptyBorder5);
		
		JPanel rangePanel = new JPanel();
		// Two rows: the T panel above the Z panel, each with its own radio button on the left.
		rangePanel.setLayout(new GridLayout(2, 1));
		rangePanel.setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(
								"Range"
								),
						BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		
		JPanel moviePanel = new JPanel();
		moviePanel.setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(
								"Movie Control"
								),
						BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		
		topPanel.add(rangePanel, BorderLayout.NORTH);
		topPanel.add(moviePanel, BorderLayout.CENTER);
		
		JPanel timePointPanel = new JPanel();
		timePointPanel.setLayout(new BorderLayout());
		timePointPanel.setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder("T"),
						BorderFactory.createEmptyBorder(0, 2, 0, 2)));
		
		JPanel t =new JPanel();
		t.setLayout(new BorderLayout());
        EmptyBorder eb = new EmptyBorder(0, 30, 0, 20);
        t.setBorder(eb);
        t.add(m_TimePointRangeSlider, BorderLayout.CENTER);		
		timePointPanel.add(t, BorderLayout.CENTER);
		JPanel increment = new JPanel();
		increment.setLayout(new FlowLayout(FlowLayout.CENTER));
		increment.add(new JLabel("Increment:", SwingConstants.RIGHT));
		increment.add(m_TimePointIncrementSpinner);
		timePointPanel.add(increment, BorderLayout.SOUTH);
		timePointPanel.add(m_TimePointRadioButton, BorderLayout.WEST);
		
		JPanel zSessionPanel = new JPanel();
		zSessionPanel.setLayout(new BorderLayout());
		zSessionPanel.setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder("Z"),
						BorderFactory.createEmptyBorder(0, 2, 0, 2)));
		
		JPanel z =new JPanel();
		z.setLayout(new BorderLayout());
        eb = new EmptyBorder(0, 30, 0, 20);
        z.setBorder(eb);
        z.add(m_ZSessionRangeSlider, BorderLayout.CENTER);		
        zSessionPanel.add(z, BorderLayout.CENTER);
		increment = new JPanel();
		increment.setLayout(new FlowLayout(FlowLayout.CENTER));
		increment.add(new JLabel("Increment:", SwingConstants.RIGHT));
		increment.add(m_ZSessionIncrementSpinner);
		zSessionPanel.add(increment, BorderLayout.SOUTH);
		zSessionPanel.add(m_ZSessionRadioButton, BorderLayout.WEST);
		
		rangePanel.add(timePointPanel);
		rangePanel.add(zSessionPanel);

		moviePanel.setLayout(new GridBagLayout());
		GridBagConstraints c = null;

		// k is the grid row, one per control. The negative bottom insets pull each label closer to
		// the slider below it.
		int	k = 0;
		c = new GridBagConstraints(0, k, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, 
				new Insets(1, 1, -5, 1), 0, 0);
		moviePanel.add(m_CompresionQualityLabel, c);

		k++;
		c = new GridBagConstraints(0, k, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(1, 1, 30, 1), 0, 0);
		moviePanel.add(m_CompressionQualitySlider, c);

		k++;
		c = new GridBagConstraints(0, k, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(1, 1, -15, 1), 0, 0);
		moviePanel.add(m_FrameRateLabel, c);

		k++;
		c = new GridBagConstraints(0, k, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(1, 1, 1, 1), 0, 0);
		moviePanel.add(m_FrameRateSlider, c);

		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		bottomPanel.add(m_SaveButton);
		bottomPanel.add(m_CancelButton);

		topPanel.add(bottomPanel, BorderLayout.SOUTH);
	}	

	/**
	 * Sets the Z range to 1..maxZ. With more than one section it selects Z mode, which deselects T
	 * through the group; otherwise Z mode is disabled. If setMaxT is then called with maxT above
	 * 1, T mode ends up selected, so call order decides the default.
	 */
	public void setMaxZ(int maxZ) {
		m_ZSessionRangeSlider.setRange(1, maxZ);
		if(maxZ > 1)
			m_ZSessionRadioButton.setSelected(true);
		else
			m_ZSessionRadioButton.setEnabled(false);
	}

	/**
	 * Works the same way as setMaxZ, but for the time axis.
	 */
	public void setMaxT(int maxT) {
		m_TimePointRangeSlider.setRange(1, maxT);
		if(maxT > 1)
			m_TimePointRadioButton.setSelected(true);
		else
			m_TimePointRadioButton.setEnabled(false);
	}
	
	public void setAnimationToolModel(AnimationToolModel model) {
		m_Model = model;
	}	

	public void setFiveDImage(FiveDImage img) {
		m_Image = img;
	}	

	/**
	 * Save and Cancel are enabled or disabled together.
	 */
	public void setEnableSaveMovie(boolean enable) {
		m_SaveButton.setEnabled(enable);
		m_CancelButton.setEnabled(enable);
	}	

	public void setFrameRate(int newFrameRate) {
		m_FrameRateSlider.setValue(newFrameRate);
	}	

	/**
	 * Stores the renderer, panel and model that the worker uses to switch movie mode, change
	 * indices and capture frames.
	 */
	public void setViewerPanel(CompositeViewer renderer, ViewerImagePanel panel, IDataReviewViewerModel model) {
		m_Renderer = renderer;
		m_ViewerImagePanel = panel;
		m_DrModel = model;
	}

	public void showTitle(String title) {
		super.setTitle(title);
	}	
	
	public void rangeChanged(RangeSliderEvent rangesliderevent)
	{}
	
	/**
	 * Converts the current indices to zero-based values and enables or disables each axis's
	 * controls. If Z mode was selected but the image is not a Z stack, it falls back to T mode.
	 * There is no matching fallback for T.
	 */
	public void updateImageStatusInfo(int currentZIndex, int currentTimePointIndex, boolean isZStack, boolean isTimeSeries){
		//	Change the status
		m_CurrentZIndex = currentZIndex - 1;
		m_CurrentTimePointIndex = currentTimePointIndex - 1;
		if(isZStack){
			m_ZSessionRadioButton.setEnabled(true);
			m_ZSessionRangeSlider.setEnabled(true);
			m_ZSessionIncrementSpinner.setEnabled(true);
		} else {
			m_ZSessionRadioButton.setEnabled(false);
			m_ZSessionRangeSlider.setEnabled(false);
			m_ZSessionIncrementSpinner.setEnabled(false);
		}
		if(isTimeSeries){
			m_TimePointRadioButton.setEnabled(true);
			m_TimePointRangeSlider.setEnabled(true);
			m_TimePointIncrementSpinner.setEnabled(true);
		} else {
			m_TimePointRadioButton.setEnabled(false);
			m_TimePointRangeSlider.setEnabled(false);
			m_TimePointIncrementSpinner.setEnabled(false);
		}
		if(!isZStack && m_ZSessionRadioButton.isSelected())
			m_TimePointRadioButton.setSelected(true);
	}

	//	ProgressBarInterface
	
	public void setPercentDone(int i) {
		// Any value of 100 or more restores the plain title; lower values show the caching
		// percentage.
		if(i >= 100)
			super.setTitle(m_DefaultTitle);
		else
			super.setTitle(m_CachingImageTitle + i+ "%");
	}
	
	public void setDone()
	{}
	
	public void toFront(){}
	
	public void toBack(){}
	
	public void setBusy(boolean flag, String caption){}

	public void setBusy(boolean flag){}

	/**
	 * A no-op, so interface callers cannot change the title; the dialog's own title updates go
	 * through showTitle.
	 */
	public void setTitle(String caption){}

	/**
	 * Works out zero-based ranges and starts the worker, returning at once; nothing happens when
	 * no image has been set. In T mode Z is fixed at the current section: for example, a T slider
	 * at 3..7 gives minT 2 and maxT 6. Z mode works the other way round.
	 */
	public void _saveMovie(String fullPathName) {
		
		if(m_Image != null) {
			int minZ=0, maxZ=0, minT=0, maxT=0;
			if(m_TimePointRadioButton.isSelected()) {
				minZ = m_CurrentZIndex;
				maxZ = m_CurrentZIndex;
				minT = m_TimePointRangeSlider.getCurrentMinValue() - 1;
				maxT = m_TimePointRangeSlider.getCurrentMaxValue() - 1;
			} else {
				minZ = m_ZSessionRangeSlider.getCurrentMinValue() - 1;
				maxZ = m_ZSessionRangeSlider.getCurrentMaxValue() - 1;
				minT = m_CurrentTimePointIndex;
				maxT = m_CurrentTimePointIndex;				
			}			
			int quality=m_CompressionQualitySlider.getValue();
			if(quality == 0)
				quality = 1;
			// For example, a quality of 75 becomes 0.75, and a quality of 0 becomes 0.01.
			float fQuality = quality/100f;
			int framePerSecond=m_FrameRateSlider.getValue();
			if(framePerSecond == 0)
				framePerSecond = 1;			
			float fFramePerSecond = (float)framePerSecond;
			m_ProcessCancelled=false;
			new SaveAviMovieWithBoxerToolOnlyThread(fullPathName, minT, maxT, minZ, maxZ, fQuality, fFramePerSecond).start();
		}
	}
	
    /**
     * Points the chooser at the image stack's file path and suggests a name built from the plate
     * label and the field number. The ".avi" extension is added when the file is saved.
     */
    public void setup(ImageStack imageStack, String plateId, int fieldSampleId) {
    	File imageStackFolder = imageStack.getFile();
		m_SaveMovieFileChooser.setCurrentDirectory(new File(imageStackFolder.getAbsolutePath()));
		m_SaveMovieFileChooser.setSelectedFile(new File(ImageStack.makeLabelFromId(plateId) + "(fld " + fieldSampleId + ")"));
    }

    /**
     * Writes the movie off the event thread. Model changes and frame captures are each passed to
     * the event thread and waited for.
     */
    private class SaveAviMovieWithBoxerToolOnlyThread extends Thread {
		private String		m_OutputFilePath=null;
		private final float m_Quality;
		private float	m_FramePerSecond=1;
		private BufferedImage	m_BufferedImage=null;
		private int m_minT, m_maxT;
		private int m_minZ, m_maxZ;
		/**
		 * Field initialisers read the spinners when the thread object is constructed, so the
		 * increments stay fixed for this run even if the spinners change.
		 */
		private final int m_StepT = ((Integer)m_TimePointIncrementSpinner.getValue()).intValue();
		private final int m_StepZ = ((Integer)m_ZSessionIncrementSpinner.getValue()).intValue();
		
		public SaveAviMovieWithBoxerToolOnlyThread(String outputFilePath, int minT, int maxT, int minZ, int maxZ, float quality, float framePerSecond) {
			super("SaveAviMovieWithBoxerToolOnlyThread");
			m_OutputFilePath = outputFilePath;
			m_minT=minT; m_maxT=maxT; m_minZ=minZ; m_maxZ=maxZ;
			m_Quality=quality;
			m_FramePerSecond=framePerSecond;
		}
		
		/**
		 * Disables Save for the whole run. It records the current Z and T, captures a first frame
		 * only to learn the frame size, then writes one frame per Z and T pair, with Z in the
		 * outer loop. On success it restores the indices, resets the title, ends movie mode and
		 * closes the dialog. An exception is logged and leaves the dialog open. Save is re-enabled
		 * in both cases.
		 */
		public void run() {
			m_SaveButton.setEnabled(false);
			int currentZIndex=0, currentTimeIndex=0;

			Debug.info(this, "Creating AVI movie (A) " + m_OutputFilePath + "...");
			try {
				if(m_Renderer != null) {
					m_Renderer.setMovieMode(true);
					// Taking the lock and releasing it at once makes the thread wait until the
					// lock is free, before it starts capturing.
					ConcurrencyManager.s_MovieLock.lock(getClass().getSimpleName() + ".run");
					ConcurrencyManager.s_MovieLock.unlock(getClass().getSimpleName() + ".run");
				}
				FiveDImage image = m_ViewerImagePanel.get5DImage();
				currentZIndex = image.getCurrentZSection();
				currentTimeIndex = image.getCurrentTimePoint();
				// If the first capture is null, no file is created, but the original indices are
				// still restored below.
				BufferedImage firstImage = _getPanelBufferredImage();
				if(firstImage != null) {
					showTitle("Creating Movie...");

					int minZ=m_minZ, maxZ=m_maxZ;
					int minT=m_minT, maxT=m_maxT;
					// The frame count must match the frames actually added, because it is passed
					// to the AVI writer up front. Example: Z 2..4 and T 0..9 give 3 * 10 = 30
					// frames. One of the two ranges is always a single index, so this equals the
					// number of increment steps in the selected range.
					int imageCount = ((maxZ - minZ) / m_StepZ + 1) * ((maxT - minT) / m_StepT + 1);
					// The frame rate is passed as an int, so its fractional part is dropped.
					SaveAviMovieUtility aviMovieUtility = new SaveAviMovieUtility(new File(m_OutputFilePath), firstImage.getWidth(), firstImage.getHeight(), (int) m_FramePerSecond, imageCount);
					int count = 0;
					int lastPercentage=0;
					// For example, T 0..9 with an increment of 3 visits 0, 3, 6 and 9, which is
					// four frames and matches (9 - 0) / 3 + 1. Cancelling is checked at both loop
					// levels.
					for(int zIndex = minZ; zIndex <= maxZ && !m_ProcessCancelled; zIndex += m_StepZ) {
						_updateZ(zIndex);	
						for(int tIndex = minT; tIndex <= maxT && !m_ProcessCancelled; tIndex += m_StepT) {						
							_updateT(tIndex);
							
							aviMovieUtility.addImage(_getPanelBufferredImage());
							count++;
							// Integer percentage: with 30 frames, the first frame gives 3 and the
							// tenth gives 33. The title is updated only when the value changes.
							int percent = count*100/imageCount; 
							if(percent != lastPercentage) {
								lastPercentage = percent;
								String title;
								if(lastPercentage >= 100)
									title = m_DefaultTitle;
								else
									title = m_CreatingMovieTitle + lastPercentage + "%";
								showTitle(title);
							}							
						}
					}
					
					// A cancelled movie is closed without finishAVI, and the partial file is then
					// deleted.
					if(m_ProcessCancelled) {
						aviMovieUtility.closeFileIOStream();
						File toDelete = new File(m_OutputFilePath);
						if(toDelete.delete())
							Debug.info(this, "Movie creation was cancelled. Movie file "+m_OutputFilePath+" has been deleted"); 
						else
							Debug.info(this, "Movie creation was cancelled.");
					} else {
						aviMovieUtility.finishAVI();
						Debug.info(this, "Finished creating movie " + m_OutputFilePath);
					}
				}
				// Reads back the Z and T that were shown before the movie started, so the viewer
				// returns to them.
				image.readZTSection(currentZIndex, currentTimeIndex);
				
				showTitle(m_DefaultTitle);
				if(m_Renderer != null)
					m_Renderer.setMovieMode(false);
				
				dispose();

			} catch (Exception e) {
				e.printStackTrace();
				Debug.warn(this, "Unable to save the AVI movie ", e);
			}
			m_SaveButton.setEnabled(true);
		}
		
		/**
		 * Sets the model's time index on the event thread. When called from another thread, it
		 * waits for that update and then for the movie lock, so the next capture sees the new
		 * frame. A failure is only logged, and the loop still captures a frame.
		 */
		private void _updateT(final int newTIndex) {
			Debug.debug("_updateT: START");
			Runnable setTimeIndex = new RunnableWithArgs(newTIndex) {
				public void run() {
					// RunnableWithArgs carries the index, read back here as getArgs()[0].
					Debug.debug("Set time index: T = "+(Integer)getArgs()[0]);
					m_DrModel.setDRTimeIndex(((Integer)getArgs()[0]).intValue());

				}
			};
			if (SwingUtilities.isEventDispatchThread()) {
				setTimeIndex.run();
			} else {
				try {
					SwingUtilities.invokeAndWait(setTimeIndex);
					ConcurrencyManager.s_MovieLock.lock(getClass().getSimpleName() + "._updateT");
					ConcurrencyManager.s_MovieLock.unlock(getClass().getSimpleName() + "._updateT");
				} catch (Exception e) {
					Debug.warn("Failed to update T in movie");
				}
			}
		}
		
		/**
		 * The Z counterpart of _updateT, with the same threading and waiting.
		 */
		private void _updateZ(final int newZIndex) {
			Runnable setZIndex = new RunnableWithArgs(newZIndex) {
				public void run() {
					Debug.debug("Set Z index: Z = "+(Integer)getArgs()[0]);
					m_DrModel.setDRZIndex(((Integer)getArgs()[0]).intValue());
				}
			};
			if (SwingUtilities.isEventDispatchThread()) {
				setZIndex.run();
			} else {
				try {
					SwingUtilities.invokeAndWait(setZIndex);
					ConcurrencyManager.s_MovieLock.lock(getClass().getSimpleName() + "._updateZ");
					ConcurrencyManager.s_MovieLock.unlock(getClass().getSimpleName() + "._updateZ");
				} catch (Exception e) {
					Debug.warn("Failed to update Z in movie.");
				}
			}
		}

		/**
		 * Captures the panel image on the event thread and crops it to the image's pixel bounds.
		 * The result comes back through m_BufferedImage, which is cleared first, so the method
		 * returns null if the crop produces nothing.
		 */
		private BufferedImage _getPanelBufferredImage() throws Exception{
			Runnable getImage =
			new Runnable () {
				public void run() {
					Debug.debug("_getPanelBufferedImage - GET IMAGE START");

					BufferedImage bufferImage = m_ViewerImagePanel.getCopyOfCanvasImage();
					ImageCanvas imageCanvas = m_ViewerImagePanel.getImageCanvas();

					PlanarImage panelImage = PlanarImage.wrapRenderedImage(bufferImage);
				    ImageCanvas ic = imageCanvas;
				    int vw = ic.getViewWidth();
				    int vh = ic.getViewHeight();
				    int miw = panelImage.getWidth();
				    int mih = panelImage.getHeight();
				    // The crop is limited by both the visible view and the captured image: a 600
				    // wide view over a 500 wide image allows at most 500.
				    int cw = Math.min(vw, miw);
				    int ch = Math.min(vh, mih);
				    
				    Rectangle roi = ic.getImagePixelBounds();
				    int croppedImageWidth = Math.min(roi.width, cw);
				    int croppedImageHeight = Math.min(roi.height, ch);
				    // Trims a region that runs past the image edge. For example, with miw 500,
				    // roi.x 100 and width 450, the end at 550 exceeds 500, so the width becomes
				    // 500 - 100 - 1 = 399.
				    if(roi.x + roi.width > miw) {
				    	roi.width = miw - roi.x - 1;
				    	croppedImageWidth = roi.width;
				    }
				    
				    if(roi.y + roi.height > mih) {
				    	roi.height = mih - roi.y - 1;
				    	croppedImageHeight = roi.height;
				    }
				    // The JAI "crop" operation takes the source image, then x, y, width and height
				    // as floats, in that order.
				    ParameterBlock pb = new ParameterBlock();
					pb.addSource(panelImage);
					pb.add((float)roi.x);
					pb.add((float)roi.y);
					pb.add((float)croppedImageWidth);
					pb.add((float)croppedImageHeight);

					PlanarImage croppedImage = JAI.create("crop", pb);
					if(croppedImage != null)
						m_BufferedImage = croppedImage.getAsBufferedImage();
				 
					Debug.debug("_getPanelBufferedImage - GET IMAGE END");
				}
			};
			
			m_BufferedImage=null;
			// Off the event thread the method waits for the capture to finish; on the event thread
			// it runs it directly, which avoids invokeAndWait being called from the event thread.
			if (!SwingUtilities.isEventDispatchThread()) {
				SwingUtilities.invokeAndWait(getImage);
			}
			else {
				getImage.run();
			}			
			
			
			return m_BufferedImage;
		}
	}
}
