/*
 * Lets the user pick one of five animation modes and cycles the data review viewer model through
 * time points, Z sections, fields, wells, or wells and fields together. Mode buttons are enabled
 * from the model's counts whenever the image stack property changes. The start and stop buttons
 * share one listener that stops any running worker and, on start, launches a new SwingWorker. The
 * worker loops on a background thread, computes each next index with wrap-around, and applies it
 * on the event thread with invokeAndWait.
 */
package com.api.applications.boxer.ui.components.datareview;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.lookandfeel.IUIActionButton;
import com.api.framework.util.RunnableWithArgs;
import com.api.framework.util.SimpleImageIcon;
import com.api.scripting.IJyWell;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;

public class DRAnimationPanel extends JPanel implements PropertyChangeListener
{
    private JRadioButton      m_TimeLoop;
    private JRadioButton      m_ZLoop;
    private JRadioButton      m_WellLoop;
    private JRadioButton      m_FieldLoop;
    private JRadioButton      m_WellFieldLoop;
    private ActionButton           m_StartButton;
    private ActionButton           m_StopButton;
    private IDataReviewViewerModel m_Model;
    private DRAnimationAction m_AnimateAction;

    public DRAnimationPanel(IDataReviewViewerModel model)
    {
        this.setLayout(new BorderLayout());
        m_Model = model;
        m_Model.addPropertyChangeListener(this);

        JPanel p = new JPanel();
        p.setLayout(new GridLayout(0, 1));
        p.setBorder(new TitledBorder(" ")); // To keep the buttons "inside" the border.
        ButtonGroup group = new ButtonGroup();
        m_WellLoop = new JRadioButton("Animate Wells (Single Field)");
        m_FieldLoop = new JRadioButton("Animate Fields (Single Well)");
        m_WellFieldLoop = new JRadioButton("Animate Wells and Fields");
        m_TimeLoop = new JRadioButton("Animate Time");
        m_ZLoop = new JRadioButton("Animate Z");
        group.add(m_WellLoop);
        group.add(m_FieldLoop);
        group.add(m_WellFieldLoop);
        group.add(m_TimeLoop);
        group.add(m_ZLoop);
        p.add(m_WellLoop);
        p.add(m_FieldLoop);
        p.add(m_WellFieldLoop);
        p.add(m_TimeLoop);
        p.add(m_ZLoop);
        // Until an image stack arrives, only the well-and-field mode is usable; it is never
        // disabled and serves as the default.
        m_WellLoop.setEnabled(false);
        m_FieldLoop.setEnabled(false);
        m_TimeLoop.setEnabled(false);
        m_ZLoop.setEnabled(false);
        m_WellFieldLoop.setSelected(true); // Default to this mode.


        this.add(p, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        m_StartButton = new IUIActionButton(SimpleImageIcon.loadImageIcon("/images/play_movie24.jpg"));
        m_StopButton = new IUIActionButton(SimpleImageIcon.loadImageIcon("/images/stop_movie24.jpg"));
        // One listener instance serves both buttons, so start and stop act on the same
        // m_LoopWorker.
        m_AnimateAction = new DRAnimationAction();
        m_StartButton.addActionListener(m_AnimateAction);
        m_StopButton.addActionListener(m_AnimateAction);
        m_StopButton.setEnabled(false);

        buttonPanel.add(m_StartButton);
        buttonPanel.setToolTipText("Start the animation");
        buttonPanel.add(m_StopButton);
        buttonPanel.setToolTipText("Stop the animation");
        this.add(buttonPanel, BorderLayout.SOUTH);
    }

    public void propertyChange(PropertyChangeEvent pce)
    {
        if(pce.getPropertyName().equals(IDataReviewViewerModel.IMAGE_STACK_PROPERTY))
        {
            m_WellFieldLoop.setSelected(true); // Always default to this mode.
            // A mode is enabled only when there is more than one value to step through; for
            // example, a stack with a single time point leaves Animate Time disabled.
            m_TimeLoop.setEnabled(m_Model.getDRNumberOfActiveTimePoints() > 1);
            m_ZLoop.setEnabled(m_Model.getDRNumberOfZSections() > 1);
            m_WellLoop.setEnabled(m_Model.getDRScannedWells().size() > 1);
            m_FieldLoop.setEnabled(m_Model.getDRNumberOfFields() > 1);
        }
    }

    private class DRAnimationAction implements ActionListener
    {
        /**
         * Holds the most recent worker across clicks, so a later click can stop it and check
         * whether it has finished.
         */
        private TimeLoopWorker m_LoopWorker;

        public DRAnimationAction()
        {
        }

        public void actionPerformed(ActionEvent event)
        {
        	// Every click, start or stop, first sets the stop flag. The worker leaves its loop
        	// only after finishing its current pass.
        	if (m_LoopWorker != null) {
        		m_LoopWorker.stop();
        	}

            if(event.getSource() == m_StartButton)
            {
                m_StartButton.setEnabled(false);
                m_StopButton.setEnabled(true);
                // Fail safe in case they try running another loop when the previous hasn't terminated.
                if ( (m_LoopWorker != null) && (m_LoopWorker.isRunning()) ) {
    					String msg;
    					msg = "Previous image loop has not yet completed.";
    					EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Please wait...", msg);
    					return;
                }
                // Each start creates a fresh worker because a SwingWorker instance can execute
                // only once.
                m_LoopWorker = new TimeLoopWorker();
                m_LoopWorker.execute();
            }
            else // The stop button was pressed.
            {
                m_StopButton.setEnabled(false);
                m_StartButton.setEnabled(true);
            }
        }

    }

    private class TimeLoopWorker extends SwingWorker<Void, Void>
    {
        /**
         * Set by stop() from the event thread and checked at the top of each pass. The loop has no
         * delay of its own, so its pace comes from the invokeAndWait round trips.
         */
        private boolean m_Stop = false;
        /**
         * True from construction, so a worker counts as running even before execute; cleared only
         * in done().
         */
        private boolean m_IsRunning = true;

        public void stop() {
        	m_Stop = true;
        }

        @Override
        protected Void doInBackground() throws Exception
        {
            int currIndex, newIndex;
            Thread.currentThread().setName("TimeLoopWorkerThread");

            while(!m_Stop)
            {
                // The radio buttons are read on every pass, so choosing another mode during a run
                // switches what is animated from the next pass on.
                if(m_TimeLoop.isSelected())
                {
                    currIndex = m_Model.getDRTimeIndex();
                    newIndex = currIndex + 1;
                    // Wraps to the first time point; for example, with 5 active time points, index
                    // 4 gives 5, which is not below 5, so 0 is used.
                    if(newIndex >= m_Model.getDRNumberOfActiveTimePoints())
                        newIndex = 0;
                    final int n = newIndex;
                    // invokeAndWait blocks this thread until the model setter has run on the event
                    // thread, so the next pass reads the updated index. An exception from the
                    // setter ends doInBackground, and done() still runs.
                    SwingUtilities.invokeAndWait(new RunnableWithArgs(n)
                    {
                        @Override
                        public void run()
                        {
                            m_Model.setDRTimeIndex(n);
                        }
                    });
                }
                else if(m_ZLoop.isSelected())
                {
                    newIndex = m_Model.getDRZIndex() + 1;
                    if(newIndex >= m_Model.getDRNumberOfZSections())
                        newIndex = 0;
                    final int n = newIndex;
                    SwingUtilities.invokeAndWait(new RunnableWithArgs(n)
                    {
                        @Override
                        public void run()
                        {
                            m_Model.setDRZIndex(n);
                        }
                    });
                }
                else if(m_FieldLoop.isSelected())
                {
                    newIndex = m_Model.getDRFieldIndex() + 1;
                    if(newIndex >= m_Model.getDRNumberOfFields())
                        newIndex = 0;
                    final int n = newIndex;
                    SwingUtilities.invokeAndWait(new RunnableWithArgs(n)
                    {
                        @Override
                        public void run()
                        {
                            m_Model.setDRFieldIndex(n);
                        }
                    });
                }
                else if(m_WellLoop.isSelected()) // Animate the wells.
                {
                    final String nextWell = _nextWellId();
                    // With no scanned wells there is no next well, so the loop ends and the worker
                    // finishes.
                    if(nextWell == null)
                        break;
                    SwingUtilities.invokeAndWait(new RunnableWithArgs(nextWell)
                    {
                        @Override
                        public void run()
                        {
                            m_Model.setDRWellId(nextWell);
                        }
                    });
                }
                else if(m_WellFieldLoop.isSelected()) // Animate the wells and fields.
                {
                    // Fields advance within the current well; past the last field, the field wraps
                    // to 0 and the next well is taken. For example, with 3 fields, index 2 gives
                    // 3, so the field becomes 0 and the well changes.
                    String currWell = m_Model.getDRWellId();
                    int nextField = m_Model.getDRFieldIndex() + 1;
                    String nextWell = currWell;
                    if(nextField >= m_Model.getDRNumberOfFields())
                    {
                        nextField = 0;
                        nextWell = _nextWellId();
                        if(nextWell == null)
                            break;
                    }

                    final String w = nextWell;
                    // Both values travel through RunnableWithArgs and are read back with getArgs;
                    // the field index is set before the well id.
                    SwingUtilities.invokeAndWait(new RunnableWithArgs(nextField, w)
                    {
                        @Override
                        public void run()
                        {
							m_Model.setDRFieldIndex((Integer)getArgs()[0]);
							m_Model.setDRWellId((String)getArgs()[1]);
                        }
                    });
                }
            }
            return null;
        }

        @Override
        public void done()
        {
        	// Runs on the event thread after doInBackground has returned or thrown, which marks
        	// the worker finished for the fail-safe check in actionPerformed.
        	m_IsRunning = false;
        }

		public boolean isRunning() {
			return m_IsRunning;
		}

		/**
		 * Finds the current well's position in the scanned list and returns the ID of the one
		 * after it. For example, with A1, A2, A3 and A3 current, the index becomes 3, which wraps
		 * to 0 and gives A1. A current well not in the list also gives the first well, and an
		 * empty list gives null.
		 */
		private String _nextWellId()
        {
            List<IJyWell> wellList = m_Model.getDRScannedWells();
            if(wellList.size() == 0)
                return null;
            int index = 0;
            boolean found = false;
            for(IJyWell wi : wellList)
            {
                if(wi.getID().equals(m_Model.getDRWellId()))
                {
                    found = true;
                    break;
                }
                index++;
            }
            index++;
            if(!found || (index >= wellList.size()))
                index = 0;
            return wellList.get(index).getID();
        }
    }
}
