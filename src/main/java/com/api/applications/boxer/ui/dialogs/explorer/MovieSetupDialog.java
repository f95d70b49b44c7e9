/*
 * Builds a modal dialog that sets up and drives playback of the current image through either its
 * time points or its Z sections. setViewerPanel connects it to a viewer panel, that panel's canvas
 * and a data-review model. Image-stack or data-reset changes from the model, and channel
 * activation on the canvas's quantitative image, then refresh which controls are enabled and the
 * slider ranges. Play copies the chosen axis, 1-based range, loop mode and frame rate into an
 * AnimationToolModel and runs it on a SwingWorker thread. The step buttons and stop act on the
 * data model's indices directly and stop any run first. Frame rate, axis counts, current indices
 * and the animation model are also pushed to a SaveMovieDialog, which handles saving.
 */
package com.api.applications.boxer.ui.dialogs.explorer;

import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.events.RangeSliderEvent;
import com.api.applications.boxer.listeners.RangeSliderEventListener;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.renderers.CompositeViewer;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.applications.boxer.ui.panels.utils.RangeSlider;
import com.api.framework.util.SimpleImageIcon;
import com.api.image.FiveDImage;
import com.api.image.ImageEvent;
import com.api.image.ImageListener;
import com.api.iwl.util.GuiUtil;
import com.api.tools.AnimationToolModel;
import com.api.ui.UIUtility;
import com.api.ui.components.ImageCanvas;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//=============================================================================

/**
 * MovieSetupDialog implements a dialog that can be used to configure the data
 * for an animation sequence for the currently loaded image.
 *
 */
public class MovieSetupDialog        extends JDialog
                                       implements RangeSliderEventListener, PropertyChangeListener {

   //--------------------------------------------------------------------------
   //
   // Constants
   //
   //--------------------------------------------------------------------------

   private final SaveMovieDialog m_SaveMovieDialog;

   /**
    * Both sizes are passed to GuiUtil.centerWindow, but the pack() call at the end of _initUI then
    * resizes the dialog to its preferred size, so the laid-out components set the final size.
    */
   private final int     m_DialogWidth                  = 400;
   private final int     m_DialogHeight                 = 500;

   //--------------------------------------------------------------------------
   //
   // Instance Variables
   //
   //--------------------------------------------------------------------------

   // Range components
   private RangeSlider   m_TimePointRangeSlider;
   /**
    * Accepts 1 to 10 in steps of 1, and its value can only change through the arrows because
    * _initUI makes the spinner's text field non-editable.
    */
   private JSpinner      m_TimePointIncrementSpinner;

   /**
    * Created disabled; updateImageStatusInfo enables it only when the data model reports more than
    * one Z section.
    */
   private RangeSlider   m_ZSessionRangeSlider;
   private JSpinner      m_ZSessionIncrementSpinner;

   /**
    * The group keeps at most one of T and Z selected, and that choice decides which axis both play
    * and the step buttons move through, with T selected at start.
    */
   private ButtonGroup   m_RangeGroup;
   private JRadioButton  m_TimePointRadioButton;
   private JRadioButton  m_ZSessionRadioButton;

   // Loop Type components
   private ButtonGroup   m_TypeGroup;
   /**
    * _retrieveMoviePlayParametersFromGUI maps each loop-type button to one play mode: Swing to
    * ping-pong, F-Loop to loop, and Backward and Forward to the modes of those names. F-Loop is
    * selected at start.
    */
   private JRadioButton  m_SwingRadioButton;
   private JRadioButton  m_FLoopRadioButton;
   private JRadioButton  m_BNoneRadioButton;
   private JRadioButton  m_FNoneRadioButton;

   // Movie Control Buttons
   private JButton       m_SaveMovieButton;
   /**
    * _setMoviePlaying enables Stop only while a run is active and enables the other four buttons
    * only while none is.
    */
   private JButton       m_StopMovieButton;
   private JButton       m_StepForwardMovieButton;
   private JButton       m_StepBackwardButton;
   private JButton       m_PlayMovieButton;

   private ImageIcon     m_SaveMovieIcon;
   private ImageIcon     m_StopMovieIcon;
   private ImageIcon     m_StepForwardMovieIcon;
   private ImageIcon     m_StepBackwardIcon;
   private ImageIcon     m_PlayMovieIcon;

   // Frame rate and repeat delay components
   private JLabel        m_FrameRateLabel;
   private JLabel        m_RepeatDelayLabel;

   /**
    * The frame-rate slider runs from 0 to 60 frames per second, and 0 is treated as 1. The
    * repeat-delay slider runs from 0 to 200 in hundredths of a second.
    */
   private JSlider       m_FrameRateSlider;
   private JSlider       m_RepeatDelaySlider;

   /**
    * Playback engine. The slider listeners write its frame and loop delays,
    * _retrieveMoviePlayParametersFromGUI writes its axis, range and mode, and the worker thread
    * calls its run(). The save dialog is also given this instance.
    */
   private AnimationToolModel m_Model            = null;

   /**
    * The channel-activation listener is attached to this image, so the listener has to be removed
    * from it before the field is replaced.
    */
   private FiveDImage        m_Quantitative5DImage;
   /**
    * When this is null, _updateMovieState disables all movie controls. Otherwise it goes to the
    * save dialog, and _animatorStop rereads it at the current Z and T after a run is stopped.
    */
   private FiveDImage        m_5DImage;

   /**
    * The listener instance is kept so it can be removed later; each remove method sets its field
    * back to null afterwards, so a repeated removal does nothing.
    */
   private ImageListener     m_ImageListener;
   private ImageCanvas       m_ImageCanvas;
   private ActionListener    m_CanvasActionListener;

   // Viewer Panel
   private ViewerImagePanel m_ViewerImagePanel;

   // Data Review Model
   private IDataReviewViewerModel m_DrModel;

   //--------------------------------------------------------------------------
   //
   // Constructors
   //
   //--------------------------------------------------------------------------
   /**
    * Constructs an instance.
    */
   public MovieSetupDialog(Window parent) {

      super(parent);

      // Because the dialog is modal, setVisible(true) blocks the caller until the dialog is hidden
      // again.
      setModal(true);

      // Use explorer icon
      parent.setIconImage(SimpleImageIcon.loadImageIcon("/images/image_explorer.gif").getImage());

      // The model and the save dialog are created before _initUI because the slider listeners and
      // _disableMovie built there call into both. The initial delay of 0 is replaced by the
      // frame-rate value whenever play starts.
      m_Model = new AnimationToolModel();
      m_Model.setDelay(0);
      m_SaveMovieDialog = new SaveMovieDialog(MovieSetupDialog.this);
      _initUI();
   }

   //--------------------------------------------------------------------------
   //
   // Private Methods
   //
   //--------------------------------------------------------------------------

   private void _initUI() {

      // 1..10 is only a starting range; _updateMovieState resets the sliders to 1..maxT and
      // 1..maxZ once an image is known. Their values are 1-based positions, converted to 0-based
      // when play starts.
      m_TimePointRangeSlider = new RangeSlider(1, 10);
      Dimension dimension = new Dimension(90, 35);
      m_TimePointRangeSlider.setMaximumSize(dimension);
      m_TimePointRangeSlider.setMinimumSize(dimension);
      m_TimePointRangeSlider.setPreferredSize(dimension);
      // rangeChanged does nothing, so a change to the range has no effect until the next play
      // reads the slider.
      m_TimePointRangeSlider.addRangeSliderEventListener(this);

      // The editor's text field is made non-editable on the next line, which leaves the arrows as
      // the only way to change the value within 1..10.
      SpinnerNumberModel spinnerNumberModel = new SpinnerNumberModel(1, 1, 10, 1);
      m_TimePointIncrementSpinner = new JSpinner(spinnerNumberModel);
      ((JSpinner.DefaultEditor) m_TimePointIncrementSpinner.getEditor()).getTextField().setEditable(false);

      m_ZSessionRangeSlider = new RangeSlider(1, 10);
      m_ZSessionRangeSlider.setEnabled(false);
      m_ZSessionRangeSlider.setMaximumSize(dimension);
      m_ZSessionRangeSlider.setMinimumSize(dimension);
      m_ZSessionRangeSlider.setPreferredSize(dimension);
      m_ZSessionRangeSlider.addRangeSliderEventListener(this);

      // Both increment spinners share this fixed width of 60 and the default widget height.
      Dimension dimension1 = new Dimension(60, UIUtility.getDefaultWidgetHeight());
      m_TimePointIncrementSpinner.setMaximumSize(dimension1);
      m_TimePointIncrementSpinner.setMinimumSize(dimension1);
      m_TimePointIncrementSpinner.setPreferredSize(dimension1);

      SpinnerNumberModel spinnerNumberModel2 = new SpinnerNumberModel(1, 1, 10, 1);
      m_ZSessionIncrementSpinner  = new JSpinner(spinnerNumberModel2);
      ((JSpinner.DefaultEditor) m_ZSessionIncrementSpinner.getEditor()).getTextField().setEditable(false);

      m_ZSessionIncrementSpinner.setMaximumSize(dimension1);
      m_ZSessionIncrementSpinner.setMinimumSize(dimension1);
      m_ZSessionIncrementSpinner.setPreferredSize(dimension1);
      m_ZSessionIncrementSpinner.setEnabled(false);

      m_RangeGroup = new ButtonGroup();

      // T starts selected, which matches the Z slider and spinner starting disabled.
      m_TimePointRadioButton = new JRadioButton();
      m_TimePointRadioButton.setSelected(true);
      m_ZSessionRadioButton  = new JRadioButton();

      m_RangeGroup.add(m_TimePointRadioButton);
      m_RangeGroup.add(m_ZSessionRadioButton);

      m_TypeGroup = new ButtonGroup();

      m_SwingRadioButton = new JRadioButton("Swing");
      m_FLoopRadioButton = new JRadioButton("F-Loop");
      m_FLoopRadioButton.setSelected(true);
      m_BNoneRadioButton = new JRadioButton("Backward");
      m_FNoneRadioButton = new JRadioButton("Forward");

      m_TypeGroup.add(m_SwingRadioButton);
      m_TypeGroup.add(m_FLoopRadioButton);
      m_TypeGroup.add(m_BNoneRadioButton);
      m_TypeGroup.add(m_FNoneRadioButton);

      m_SaveMovieIcon = SimpleImageIcon.loadImageIcon("/images/save_movie24.gif");
      m_StopMovieIcon = SimpleImageIcon.loadImageIcon("/images/stop_movie24.jpg");
      m_StepForwardMovieIcon = SimpleImageIcon.loadImageIcon("/images/step_forward24.jpg");
      m_StepBackwardIcon = SimpleImageIcon.loadImageIcon("/images/step_backward24.jpg");
      m_PlayMovieIcon = SimpleImageIcon.loadImageIcon("/images/play_movie24.jpg");

      Insets buttonInsets = new Insets(2, 2, 2, 2);
      // The button is built with a name, and setText(null) then removes the text so only the icon
      // shows, with the tooltip naming the action. The other four buttons follow the same pattern.
      m_SaveMovieButton = new JButton("Save");
      m_SaveMovieButton.setIcon(m_SaveMovieIcon);
      m_SaveMovieButton.setText(null);
      m_SaveMovieButton.setToolTipText("Save Movie...");
      m_SaveMovieButton.setMargin(buttonInsets);
      m_SaveMovieButton.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent actionEvent) {
            // Before saving is enabled, the save dialog gets its viewer and model from
            // setViewerPanel and its counts, animation model and image from _updateMovieState.
            m_SaveMovieDialog.setVisible(true);
         }
      });

      m_StopMovieButton = new JButton("Stop");
      m_StopMovieButton.setIcon(m_StopMovieIcon);
      m_StopMovieButton.setText(null);
      m_StopMovieButton.setToolTipText("Stop Movie...");
      m_StopMovieButton.setMargin(buttonInsets);
      m_StopMovieButton.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent actionEvent) {
            _stop();
         }
      });

      m_StepForwardMovieButton = new JButton("Step Forward");
      m_StepForwardMovieButton.setIcon(m_StepForwardMovieIcon);
      m_StepForwardMovieButton.setText(null);
      m_StepForwardMovieButton.setToolTipText("Step Forward...");
      m_StepForwardMovieButton.setMargin(buttonInsets);
      m_StepForwardMovieButton.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent actionEvent) {
            // Any running animation is stopped first, which also rereads the image at the data
            // model's current indices before the step.
            _animatorStop();

            // Both next indices are computed with wraparound, but only the one for the selected
            // axis is written back. Example: with 5 Z sections and Z index 4, newZ becomes 5,
            // which is not below 5, so it wraps to 0.
            int newZ = m_DrModel.getDRZIndex() + 1;
            int newT = m_DrModel.getDRTimeIndex() + 1;

            if ( newZ >= m_DrModel.getDRNumberOfZSections() ) {
               newZ = 0;
            }
            if ( newT >= m_DrModel.getDRNumberOfTimePoints() ) {
               newT = 0;
            }

            // The data model's index is set directly. The range sliders are not consulted, so
            // stepping walks the full axis one position at a time.
            if ( m_TimePointRadioButton.isSelected() ) {
               m_DrModel.setDRTimeIndex(newT);
            } else {
               m_DrModel.setDRZIndex(newZ);
            }
         }
      });

      m_StepBackwardButton = new JButton("Step Backward");
      m_StepBackwardButton.setIcon(m_StepBackwardIcon);
      m_StepBackwardButton.setText(null);
      m_StepBackwardButton.setToolTipText("Step Backward...");
      m_StepBackwardButton.setMargin(buttonInsets);
      m_StepBackwardButton.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent actionEvent) {
            _animatorStop();

            // Mirrors step forward: an index that drops below 0 wraps to the last one. For
            // example, T index 0 with 8 time points becomes 7.
            int newZ = m_DrModel.getDRZIndex() - 1;
            int newT = m_DrModel.getDRTimeIndex() - 1;

            if ( newZ < 0 ) {
               newZ = m_DrModel.getDRNumberOfZSections() - 1;
            }
            if ( newT < 0 ) {
               newT = m_DrModel.getDRNumberOfTimePoints() - 1;
            }

            if ( m_TimePointRadioButton.isSelected() ) {
               m_DrModel.setDRTimeIndex(newT);
            } else {
               m_DrModel.setDRZIndex(newZ);
            }
         }
      });

      m_PlayMovieButton = new JButton("Play");
      m_PlayMovieButton.setIcon(m_PlayMovieIcon);
      m_PlayMovieButton.setText(null);
      m_PlayMovieButton.setToolTipText("Play Movie...");
      m_PlayMovieButton.setMargin(buttonInsets);
      m_PlayMovieButton.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent actionEvent) {

            // _play stops any run, copies the current GUI settings into the model, and then starts
            // a new worker.
            _play();
         }
      });

      // The starting texts match the sliders' initial values of 1 frame/sec and 0 delay.
      m_FrameRateLabel = new JLabel("Frame Rate: 1 frames/sec", JLabel.CENTER);
      m_RepeatDelayLabel = new JLabel("Repeat Delay: 0.0 sec", JLabel.CENTER);

      // Zero is the slider minimum, but this listener and _retrieveMoviePlayParametersFromGUI both
      // treat it as 1, which keeps the delay calculation from dividing by zero.
      m_FrameRateSlider = new JSlider(JSlider.HORIZONTAL, 0, 60, 1);
      m_FrameRateSlider.addChangeListener(new ChangeListener() {

         @Override
         public void stateChanged(ChangeEvent changeEvent) {
            int value = m_FrameRateSlider.getValue();
            if (value == 0) {
               value = 1;
            }
            m_FrameRateLabel.setText("Frame Rate: " + value + " frames/sec");
            m_SaveMovieDialog.setFrameRate(value);
            // The frame delay is 1000 divided by frames per second, rounded. For example, 30 gives
            // 33, 7 gives 143 and 1 gives 1000. The save dialog receives the rate itself, not the
            // delay.
            int delay = Math.round(1000.0f / value);
            m_Model.setDelay(delay);
         }

      });

      // The raw Hashtable maps Integer slider positions to labels. Position 1 is labelled instead
      // of 0 because 0 plays as 1 frame/sec.
      Hashtable labelTable = new Hashtable();
      labelTable.put(1, new JLabel("1"));
      labelTable.put(10, new JLabel("10"));
      labelTable.put(20, new JLabel("20"));
      labelTable.put(30, new JLabel("30"));
      labelTable.put(40, new JLabel("40"));
      labelTable.put(50, new JLabel("50"));
      labelTable.put(60, new JLabel("60"));
      m_FrameRateSlider.setMajorTickSpacing(10);
      m_FrameRateSlider.setMinorTickSpacing(5);
      m_FrameRateSlider.setLabelTable(labelTable);
      m_FrameRateSlider.setPaintTicks(true);
      m_FrameRateSlider.setPaintLabels(true);
      m_FrameRateSlider.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
      Dimension sliderDimension = new Dimension(280, 50);
      m_FrameRateSlider.setMaximumSize(sliderDimension);
      m_FrameRateSlider.setMinimumSize(sliderDimension);
      m_FrameRateSlider.setPreferredSize(sliderDimension);

      // Units are hundredths of a second, so the range 0 to 200 covers 0.0 to 2.0 seconds.
      m_RepeatDelaySlider = new JSlider(JSlider.HORIZONTAL, 0, 200, 0);
      m_RepeatDelaySlider.addChangeListener(new ChangeListener() {

         @Override
         public void stateChanged(ChangeEvent changeEvent) {
            float floatValue = m_RepeatDelaySlider.getValue();
            // The label divides by 100, while the model receives the value times 10. For example,
            // 50 shows 0.5 sec and sets a loop delay of 500, the same thousandths-of-a-second
            // scale as the frame delay.
            m_RepeatDelayLabel.setText("Repeat Delay: " + (floatValue / 100) + " sec");
            m_Model.setLoopDelay((int) (floatValue * 10));
         }

      });

      m_RepeatDelaySlider.setMajorTickSpacing(50);
      m_RepeatDelaySlider.setMinorTickSpacing(10);
      m_RepeatDelaySlider.setPaintTicks(true);
      m_RepeatDelaySlider.setPaintLabels(true);
      // With minor ticks every 10, snapping keeps the value on multiples of 10, which are
      // tenth-of-a-second steps.
      m_RepeatDelaySlider.setSnapToTicks(true);
      m_RepeatDelaySlider.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
      Hashtable repeatLabelTable = new Hashtable();
      repeatLabelTable.put(0, new JLabel("0.0"));
      repeatLabelTable.put(50, new JLabel("0.5"));
      repeatLabelTable.put(100, new JLabel("1.0"));
      repeatLabelTable.put(150, new JLabel("1.5"));
      repeatLabelTable.put(200, new JLabel("2.0"));
      m_RepeatDelaySlider.setLabelTable(repeatLabelTable);

      Container contentpane = getContentPane();

      setTitle("Animation and Movies");
      GuiUtil.centerWindow(this, m_DialogWidth, m_DialogHeight);

      JPanel contentPanel = new JPanel();
      contentpane.add(contentPanel, BorderLayout.CENTER);
      contentPanel.setLayout(new BorderLayout());
      contentPanel.setBorder(GuiUtil.emptyBorder5);

      JPanel rangePanel = new JPanel();
      // Two equal rows: the T panel on top and the Z panel below it.
      rangePanel.setLayout(new GridLayout(2, 1));
      rangePanel.setBorder(
         BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder("Range"),
            BorderFactory.createEmptyBorder(2, 2, 2, 2)));

      JPanel playControlPanel = new JPanel();
      playControlPanel.setBorder(BorderFactory.createCompoundBorder(
         BorderFactory.createTitledBorder("Play Control"),
         BorderFactory.createEmptyBorder(2, 2, 2, 2)));

      contentPanel.add(rangePanel, BorderLayout.NORTH);
      contentPanel.add(playControlPanel, BorderLayout.CENTER);

      // Range panel contains two slider panels.

      // Time point slider panel
      JPanel timePointPanel = new JPanel();    // Border
      timePointPanel.setLayout(new BorderLayout());
      timePointPanel.setBorder(
         BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder("T"),
            BorderFactory.createEmptyBorder(0, 2, 0, 2)));
      JPanel allTimePointPanel = new JPanel();    // Slider area
      allTimePointPanel.setLayout(new BorderLayout());
      allTimePointPanel.setBorder(new EmptyBorder(0, 30, 0, 20));
      allTimePointPanel.add(m_TimePointRangeSlider, BorderLayout.CENTER);
      timePointPanel.add(allTimePointPanel, BorderLayout.CENTER);

      JPanel timePointIncrementPanel = new JPanel();                // Increment area
      timePointIncrementPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
      timePointIncrementPanel.add(new JLabel("Increment:", JLabel.RIGHT));
      timePointIncrementPanel.add(m_TimePointIncrementSpinner);
      timePointPanel.add(timePointIncrementPanel, BorderLayout.SOUTH);
      // Each axis radio button sits at the west edge of its titled panel, beside that axis's range
      // slider.
      timePointPanel.add(m_TimePointRadioButton, BorderLayout.WEST);

      // Z-session slider panel
      JPanel zSessionPanel = new JPanel();    // Border
      zSessionPanel.setLayout(new BorderLayout());
      zSessionPanel.setBorder(
         BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder("Z"),
            BorderFactory.createEmptyBorder(0, 2, 0, 2)));
      JPanel allZSessionPanel = new JPanel();    // Slider area
      allZSessionPanel.setLayout(new BorderLayout());
      allZSessionPanel.setBorder(new EmptyBorder(0, 30, 0, 20));
      allZSessionPanel.add(m_ZSessionRangeSlider, BorderLayout.CENTER);
      zSessionPanel.add(allZSessionPanel, BorderLayout.CENTER);

      JPanel zSessionIncrementPanel = new JPanel();                // Increment area
      zSessionIncrementPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
      zSessionIncrementPanel.add(new JLabel("Increment:", JLabel.RIGHT));
      zSessionIncrementPanel.add(m_ZSessionIncrementSpinner);
      zSessionPanel.add(zSessionIncrementPanel, BorderLayout.SOUTH);
      zSessionPanel.add(m_ZSessionRadioButton, BorderLayout.WEST);

      rangePanel.add(timePointPanel);
      rangePanel.add(zSessionPanel);

      // Play control panel contains types and repeat rates as well as start, stop, etc. buttons
      playControlPanel.setLayout(new GridBagLayout());

      // In the GridBag layout, each loop-type button sits in column 0 and its label or slider
      // spans columns 1 to 4 beside it. The button strip added last spans all five columns.
      int row = 0;

      //========== Row 1 ==========
      playControlPanel.add(m_SwingRadioButton, new GridBagConstraints(
         0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.BOTH,
         new Insets(1, 1, 1, 1), 0, 0));

      // The bottom inset of -15 lets the label reach 15 pixels into the slider row below, which
      // tightens the gap between the label and its slider. The repeat-delay label uses the same
      // inset.
      playControlPanel.add(m_FrameRateLabel, new GridBagConstraints(
         1, row, 4, 1, 0.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.BOTH,
         new Insets(1, 1, -15, 1), 0, 0));

      row++;
      //========== Row 2 ==========
      playControlPanel.add(m_FLoopRadioButton, new GridBagConstraints(
         0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.BOTH,
         new Insets(1, 1, 1, 1), 0, 0));

      playControlPanel.add(m_FrameRateSlider, new GridBagConstraints(
         1, row, 4, 1, 0.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.BOTH,
         new Insets(1, 1, 1, 1), 0, 0));

      row++;
      //========== Row 3 ==========
      playControlPanel.add(m_BNoneRadioButton, new GridBagConstraints(
         0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.BOTH,
         new Insets(1, 1, 1, 1), 0, 0));

      playControlPanel.add(m_RepeatDelayLabel, new GridBagConstraints(
         1, row, 4, 1, 0.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.BOTH,
         new Insets(1, 1, -15, 1), 0, 0));

      row++;
      //========== Row 4 ==========
      playControlPanel.add(m_FNoneRadioButton, new GridBagConstraints(
         0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.BOTH,
         new Insets(1, 1, 1, 1), 0, 0));

      playControlPanel.add(m_RepeatDelaySlider, new GridBagConstraints(
         1, row, 4, 1, 0.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.BOTH,
         new Insets(1, 1, 1, 1), 0, 0));

      JPanel movieButtonsPanel = new JPanel();                      // Buttons area
      // Each button gets its own FlowLayout panel inside the 1x5 grid, so the buttons keep their
      // preferred size while the five cells share the width equally.
      movieButtonsPanel.setLayout(new GridLayout(1, 5));
      JPanel movieButtonPanel = new JPanel();
      movieButtonPanel.add(m_SaveMovieButton);
      movieButtonsPanel.add(movieButtonPanel);
      movieButtonPanel = new JPanel();
      movieButtonPanel.add(m_StopMovieButton);
      movieButtonsPanel.add(movieButtonPanel);
      movieButtonPanel = new JPanel();
      movieButtonPanel.add(m_StepBackwardButton);
      movieButtonsPanel.add(movieButtonPanel);
      movieButtonPanel = new JPanel();
      movieButtonPanel.add(m_StepForwardMovieButton);
      movieButtonsPanel.add(movieButtonPanel);
      movieButtonPanel = new JPanel();
      movieButtonPanel.add(m_PlayMovieButton);
      movieButtonsPanel.add(movieButtonPanel);

      row++;
      playControlPanel.add(movieButtonsPanel, new GridBagConstraints(
         0, row, 5, 1, 0.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.BOTH,
         new Insets(1, 1, 1, 1), 0, 0));

      // pack sizes the dialog from the preferred sizes of its contents, replacing the size given
      // to centerWindow.
      pack();
   
      // This puts the controls in the idle state: Stop is disabled and everything else is enabled.
      // That includes the Z slider and spinner that were created disabled, until
      // updateImageStatusInfo sets them from the data model.
      _setMoviePlaying(false);
   }

   /**
    * Setup the animation tool to work with the program ImageCanvas
    * and DataReviewViewerModel.
    *
    * @param aViewer The composite viewer passed on to the save movie dialog.
    *
    * @param aViewerPanel The viewer panel used by the MovieSetupDialog.
    *
    * @param aDRModel The data review model used by the MovieSetupDialog.
    */
   public void setViewerPanel(final CompositeViewer aViewer, final ViewerImagePanel aViewerPanel,
                              final IDataReviewViewerModel aDRModel) {

      // Save this for later

      m_ViewerImagePanel = aViewerPanel;

      // The arguments are used here rather than m_DrModel because m_DrModel still refers to the
      // previous data model at this point.
      m_Model.setViewerImagePanel(m_ViewerImagePanel,
         aDRModel);

      // Update local plus set up the listeners
      if (m_DrModel != null) {
         // The dialog detaches from the old model before replacing it, so it stops reacting to
         // that model's property changes.
         m_DrModel.removePropertyChangeListener(this);
      }
      m_DrModel = aDRModel;
      m_DrModel.addPropertyChangeListener(this);
      // This relies on m_DrModel, which is assigned just above. Stepping, stopping and status
      // updates all read m_DrModel, so this method must run before they are used.
      updateImageStatusInfo();

      // Make sure the save movie dialog has the view panel and the data review model
      m_SaveMovieDialog.setViewerPanel(aViewer, aViewerPanel, m_DrModel);

      // This has to run before m_ImageCanvas is reassigned, because it removes the listener from
      // whichever canvas the field still holds.
      _removeCanvasListener();

      //---------- Update to canvas
      m_ImageCanvas = m_ViewerImagePanel.getImageCanvas();

      // The new listener goes on the newly assigned canvas and is stored so a later setViewerPanel
      // can remove it.
      _addCanvasListener();

      // This comes after the canvas is assigned because it reads both images from m_ImageCanvas
      // without a null check, so the viewer panel must return a canvas.
      _updateFromNewImage();
   }

   /**
    * Updates the image status controls when the image stack or the
    * displayed image position changes.
    *
    * @param event
    */
   @Override
   public void propertyChange(PropertyChangeEvent event) {

      // Only image-stack replacement and data reset trigger a refresh; events with any other
      // property name are ignored.
      boolean doUpdate = false;

      if (event.getPropertyName().equals(IDataReviewViewerModel.IMAGE_STACK_PROPERTY)) {
         // We need an update
         doUpdate = true;
      } else if (event.getPropertyName().equals(IDataReviewViewerModel.DATA_RESET_PROPERTY)) {
         // We need an update
         doUpdate = true;
      }

      if (doUpdate) {
         // The refresh only enables or disables each axis's controls and sends the current
         // position to the save dialog. Slider ranges change only through _updateMovieState.
         updateImageStatusInfo();
      }
   }

   /**
    * Attaches a new action listener to the current canvas when there is one and stores it in
    * m_CanvasActionListener for later removal. The listener's switch has no cases, so no event ID
    * triggers any action.
    */
   private void _addCanvasListener() {

      if (m_ImageCanvas != null) {
         m_ImageCanvas.addActionListener(m_CanvasActionListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

               // No canvas actions are handled
               switch (e.getID()) {
               }
            }

         });
      }
   }

   /**
    * Stops any running animation before changing visibility.
    */
   @Override
   public void setVisible(boolean aBoolean) {
      // Any running animation is stopped whether the dialog is being shown or hidden, so a run
      // does not continue once the dialog is hidden.
      _animatorStop();
      super.setVisible(aBoolean);
   }

   /**
    * Use this method to connect to and reset the tool based on the current
    * image that is visible.
    *
    */
   private void _updateFromNewImage() {

      // Removal comes first because it works on the old m_Quantitative5DImage; once the field is
      // reassigned, the old image could no longer be detached.
      _removeImageListener();

      // The quantitative image receives the channel listener, and the 5D image is the one checked
      // for null, passed to the save dialog and reread on stop.
      m_Quantitative5DImage = m_ImageCanvas.getQuantitativeDataImage();
      m_5DImage = m_ImageCanvas.get5DImage();
      _addImageListener();

      // This runs after the listener is attached, so the state reflects the newly read images.
      _updateMovieState();
   }

   private void _removeCanvasListener() {

      // Both fields are checked, and the listener field is cleared after removal, so a second
      // call, or a call before any canvas was set, does nothing.
      if ((m_ImageCanvas != null) && (m_CanvasActionListener != null)) {
         m_ImageCanvas.removeActionListener(m_CanvasActionListener);
         m_CanvasActionListener = null;
      }
   }

   private void _addImageListener() {

      if (m_Quantitative5DImage != null) {
         // Only channel activation events re-run _updateMovieState; every other image event falls
         // to the default branch and is ignored.
         m_Quantitative5DImage.addImageListener(m_ImageListener = new ImageListener() {

            @Override
            public void imageChanged(ImageEvent event) {

               switch (event.getID()) {
                  case ImageEvent.IE_CHANNEL_ACTIVATION:
                     _updateMovieState();
                     break;
                  default:
                     break;
               }
            }
         });
      }
   }

   private void _removeImageListener() {

      // The same guard as for the canvas listener: the removal happens only when both the image
      // and the listener exist, and the field is cleared afterwards.
      if ((m_Quantitative5DImage != null) && (m_ImageListener != null)) {

         m_Quantitative5DImage.removeImageListener(m_ImageListener);
         m_ImageListener = null;
      }
   }

   public void setFiveDImage(final FiveDImage aFiveDImage) {

   }

   /**
    * Called to notify MovieSetupDialog that key facts about the current
    * image have changed and an update is needed.
    *
    */
   private void _updateMovieState() {

      if (m_5DImage != null) {
         // Learn about the image

         int maxZ = m_DrModel.getDRNumberOfZSections();
         // The T count uses active time points, the same count updateImageStatusInfo uses, while
         // the step buttons wrap on the total number of time points.
         int maxT = m_DrModel.getDRNumberOfActiveTimePoints();

         // Do we need to update the UI?
         boolean updateUI = false;
         boolean updateT = false, updateZ = false;

         // Each slider's current maximum is compared with the new count, and ranges and buttons
         // are rebuilt only when a count differs from it. If neither count changed, the enabled
         // state is left as it was.
         if (maxT != m_TimePointRangeSlider.getMaxValue()) {
            updateUI = true;
            updateT = true;
         }
         if (maxZ != m_ZSessionRangeSlider.getMaxValue()) {
            updateUI = true;
            updateZ = true;
         }

         if (updateUI) {
            if (updateT) {
               m_TimePointRangeSlider.setRange(1, maxT);
            }
            if (updateZ) {
               m_ZSessionRangeSlider.setRange(1, maxZ);
            }

            // With at most one section and one time point there is nothing to animate. For
            // example, maxZ 1 and maxT 1 lead to _disableMovie, which also collapses both sliders
            // to 1..1.
            if ((maxZ <= 1) && (maxT <= 1)) {
               // This is a single image can not make a movie
               _disableMovie();
            } else {
               // This is a multi-image we can make a movie
               if (maxZ > 1) {
                  // Z is selected first and T second, and the shared group keeps only the last
                  // selection. So T ends up selected when both axes have more than one position,
                  // and Z only when T has a single one.
                  m_ZSessionRadioButton.setSelected(true);
               } else {
                  m_ZSessionRadioButton.setEnabled(false);
               }

               if (maxT > 1) {
                  m_TimePointRadioButton.setSelected(true);
               } else {
                  m_TimePointRadioButton.setEnabled(false);
               }
               // The save dialog receives the counts, the animation model and the image before
               // saving is enabled.
               m_SaveMovieDialog.setMaxT(maxT);
               m_SaveMovieDialog.setMaxZ(maxZ);
               m_SaveMovieDialog.setAnimationToolModel(m_Model);
               m_SaveMovieDialog.setFiveDImage(m_5DImage);
               _enableMovie();
            }
         }

         // The model's viewer panel and data model are set again on every call with an image, even
         // when the ranges did not change.
         m_Model.setViewerImagePanel(m_ViewerImagePanel, m_DrModel);
      } else {
         // With no 5D image, the movie controls are disabled whatever the previous counts were.
         _disableMovie();
      }
   }

   /**
    * true disables every setting control and every button except Stop; false does the reverse.
    * Neither value looks at the image's Z or T counts.
    */
   private void _setMoviePlaying(boolean state) {

      m_SaveMovieButton.setEnabled(!state);
      m_StopMovieButton.setEnabled(state);
      m_StepForwardMovieButton.setEnabled(!state);
      m_StepBackwardButton.setEnabled(!state);
      m_PlayMovieButton.setEnabled(!state);

      m_TimePointRangeSlider.setEnabled(!state);
      m_ZSessionRangeSlider.setEnabled(!state);
      m_TimePointRadioButton.setEnabled(!state);
      m_TimePointIncrementSpinner.setEnabled(!state);
      m_ZSessionIncrementSpinner.setEnabled(!state);
      m_ZSessionRadioButton.setEnabled(!state);
      m_FrameRateSlider.setEnabled(!state);
      m_RepeatDelaySlider.setEnabled(!state);
      m_SwingRadioButton.setEnabled(!state);
      m_FLoopRadioButton.setEnabled(!state);
      m_BNoneRadioButton.setEnabled(!state);
      m_FNoneRadioButton.setEnabled(!state);
   }

   /**
    * Disables all five buttons, collapses both range sliders to 1..1 and disables them, then
    * disposes the save dialog and turns off its saving.
    */
   private void _disableMovie() {

      m_SaveMovieButton.setEnabled(false);
      m_StopMovieButton.setEnabled(false);
      m_StepForwardMovieButton.setEnabled(false);
      m_StepBackwardButton.setEnabled(false);
      m_PlayMovieButton.setEnabled(false);

      m_TimePointRangeSlider.setRange(1, 1);
      m_ZSessionRangeSlider.setRange(1, 1);
      m_TimePointRangeSlider.setEnabled(false);
      m_ZSessionRangeSlider.setEnabled(false);
      
      m_SaveMovieDialog.dispose();
      m_SaveMovieDialog.setEnableSaveMovie(false);
   }

   /**
    * Stop stays disabled here; only _setMoviePlaying(true) enables it when a run starts.
    */
   private void _enableMovie() {
      m_SaveMovieButton.setEnabled(true);
      m_StopMovieButton.setEnabled(false);
      m_StepForwardMovieButton.setEnabled(true);
      m_StepBackwardButton.setEnabled(true);
      m_PlayMovieButton.setEnabled(true);

      m_SaveMovieDialog.setEnableSaveMovie(true);
   }

   // ----- begin RangeSliderEvent
   @Override
   public void rangeChanged(RangeSliderEvent e) {
      // Range changes are read when playback starts
   }

   // ----- end RangeSliderEvent
   /**
    * From an external source we received an update
    */
   public void updateImageStatusInfo() {

      // Indexes are origin 1
      int currentZSession = m_DrModel.getDRZIndex() + 1;
      // Indices are converted to 1-based for the save dialog: Z index 0 is reported as section 1.
      int currentTimePoint = m_DrModel.getDRTimeIndex() + 1;
      // An axis counts as present only with more than one position, so a count of 1 disables that
      // axis's controls the same way a count of 0 does.
      boolean hasZSection = (m_DrModel.getDRNumberOfZSections() > 1);
      boolean hasTimePoints = (m_DrModel.getDRNumberOfActiveTimePoints() > 1);

      // Turn off/on Z sections
      if (hasZSection == true) {
         // For each axis, its radio button, range slider and increment spinner are enabled or
         // disabled together.
         m_ZSessionRadioButton.setEnabled(true);
         m_ZSessionRangeSlider.setEnabled(true);
         m_ZSessionIncrementSpinner.setEnabled(true);
      } else {
         m_ZSessionRadioButton.setEnabled(false);
         m_ZSessionRangeSlider.setEnabled(false);
         m_ZSessionIncrementSpinner.setEnabled(false);
      }

      // Turn off/on TimePoints
      if (hasTimePoints == true) {
         m_TimePointRadioButton.setEnabled(true);
         m_TimePointRangeSlider.setEnabled(true);
         m_TimePointIncrementSpinner.setEnabled(true);
      } else {
         m_TimePointRadioButton.setEnabled(false);
         m_TimePointRangeSlider.setEnabled(false);
         m_TimePointIncrementSpinner.setEnabled(false);
      }

      // Homogenize radio button state
      if ((hasZSection == false) && (m_ZSessionRadioButton.isSelected())) {
         // If the Z axis disappears while it is selected, the selection moves to T, so play and
         // step no longer target a disabled axis.
         m_TimePointRadioButton.setSelected(true);
      }

      // The save dialog receives 1-based positions together with which axes exist.
      m_SaveMovieDialog.updateImageStatusInfo(currentZSession, currentTimePoint, hasZSection, hasTimePoints);
   }

   //========== Algorithm Parameters ==========
   //  Get data from gui and use to drive the animator.
   private void _retrieveMoviePlayParametersFromGUI() {

      // Start and end for range
      if (m_TimePointRadioButton.isSelected()) {
         // T mode loops through time only; the Z index stays where the data model has it.
         m_Model.setLoopThruZ(false);
         m_Model.setLoopThruT(true);

         // Indexes are origin 1
         int currentMinT = m_TimePointRangeSlider.getCurrentMinValue() - 1;
         // Slider positions are 1-based and the model's bounds are 0-based. For example, a T range
         // of 2..5 sets start 1 and end 4.
         int currentMaxT = m_TimePointRangeSlider.getCurrentMaxValue() - 1;

         m_Model.setStartT(currentMinT);
         m_Model.setEndT(currentMaxT);
      } else {
         m_Model.setLoopThruZ(true);
         m_Model.setLoopThruT(false);

         // Indexes are origin 1
         int currentMinZ = m_ZSessionRangeSlider.getCurrentMinValue() - 1;
         // The same 1-based to 0-based conversion as for T: a Z range of 1..3 sets start 0 and end
         // 2.
         int currentMaxZ = m_ZSessionRangeSlider.getCurrentMaxValue() - 1;

         m_Model.setStartZ(currentMinZ);
         m_Model.setEndZ(currentMaxZ);
      }

      // Play Type, how to get range
      if (m_SwingRadioButton.isSelected()) {
         // Exactly one loop-type button is selected, because F-Loop starts selected and the group
         // keeps a single selection.
         m_Model.setPlayMode(AnimationToolModel.PlayMode.PLAY_METHOD_PING_PONG);
      } else if (m_FLoopRadioButton.isSelected()) {
         m_Model.setPlayMode(AnimationToolModel.PlayMode.PLAY_METHOD_LOOP);
      } else if (m_BNoneRadioButton.isSelected()) {
         m_Model.setPlayMode(AnimationToolModel.PlayMode.PLAY_METHOD_BACKWARD);
      } else if (m_FNoneRadioButton.isSelected()) {
         m_Model.setPlayMode(AnimationToolModel.PlayMode.PLAY_METHOD_FORWARD);
      }

      // Frame delay between each frame in animation.
      int frameRate = m_FrameRateSlider.getValue();
      if (frameRate == 0) {
         frameRate = 1;
      }
      // The delay is recomputed here with the same 0-to-1 rule, so it is correct even when the
      // slider was never moved; the initial value of 1 gives 1000.
      int delay = Math.round(1000.0f / frameRate);
      m_Model.setDelay(delay);
   }

   /**
    * Order matters: any run is stopped, the GUI settings are written to the model, and then a
    * worker is started. The start is skipped if the model still reports that it is running.
    */
   private void _play() {
      // Stop any active run
      _animatorStop();

      // Get data from GUI and set on the animator
      _retrieveMoviePlayParametersFromGUI();

      // Execute the run in a swing worker
      _animatorStart();
   }

   private void _stop() {
      _animatorStop();
   }

   /**
    * Runs the animation in a swing worker if it is not already running.
    */
   private void _animatorStart() {
      // If a run is still active, nothing starts and the controls are left as they are.
      if (!m_Model.isRunning()) {
         // doInBackground calls the model's run() on the worker thread, away from the event
         // dispatch thread. done() runs on the event dispatch thread after doInBackground returns
         // or throws, and it re-enables the controls that were disabled just before execute().
         SwingWorker<Void, Void> runner = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {

               // The worker thread gets a fixed name so it can be identified while the animation
               // runs.
               Thread.currentThread().setName("MovieSetupBThread");

               // Run the animation
               m_Model.run();
               return null;
            }

            // Bring controls in synch with run
            @Override
            protected void done() {
               // Re-enable the controls so the user can set parameters and press "play" again
               _setMoviePlaying(false);
            }
         };

         // We starting a valid run
         _setMoviePlaying(true);

         // Execute the animation in a swing worker
         runner.execute();
      }
   }

   private void _animatorStop() {
      // Only act when running
      if (m_Model.isRunning()) {
         // A wait cursor is shown while the stop takes place; the finally block restores the
         // default cursor even if the stop or the reread throws.
         setCursor(new Cursor(Cursor.WAIT_CURSOR));

         try {
            // Signal the thread to stop
            m_Model.synchronizedStop();

            // Restore image
            if (m_5DImage != null) {
               // The section at the data model's current Z and T is read again, so the image again
               // holds the indexed section after playback.
               m_5DImage.readZTSection(m_DrModel.getDRZIndex(), m_DrModel.getDRTimeIndex());
            }
         } finally {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
         }
      }
   }

   //--------------------------------------------------------------------------
   //
   // Public API
   //
   //--------------------------------------------------------------------------
   /**
    * Use this method to setup the movie saving part of the dialog.
    * @param iStack
    * @param savePath
    * @param fileNumber
    */
   public void setup(ImageStack iStack, String savePath, int fileNumber) {
      // Passes the image stack, save path and file number to the save dialog unchanged.
      m_SaveMovieDialog.setup(iStack, savePath, fileNumber);
   }
}

//=============================================================================
