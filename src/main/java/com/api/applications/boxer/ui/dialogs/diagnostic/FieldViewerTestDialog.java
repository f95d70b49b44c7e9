/*
 * Runs a small dialog that loads every TIFF image from a chosen folder and then steps through them
 * one at a time or in a timed loop. Open runs a chooser and hands the folder to a background
 * loading thread. That thread fills the shared image array, resets the index and enables Next and
 * Loop only once loading ends. Loop starts a second thread that calls the step routine repeatedly.
 * The Stop button and a new load end that thread through the shared stop flag.
 */
package com.api.applications.boxer.ui.dialogs.diagnostic;

import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.utils.TiffFileFilter;
import com.api.framework.util.ByteArrayIOSwapped;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class FieldViewerTestDialog extends JDialog
{
	public static final int MAX_ELAPSED_TIME_IN_SECOND = 60;
	
	private BoxerAppWindow m_MainFrame = null;
	private ScanManager m_ScanManager  = null;
	/**
	 * Created lazily by getSharedInstance, but the constructor is public, so other instances can
	 * still be built directly.
	 */
	private static FieldViewerTestDialog s_Instance = null;
	private ByteArrayIOSwapped m_ByteArrayIO = null;
	
	/**
	 * Replaced on each successful open with one entry per TIFF file, in the order listFiles
	 * returns them.
	 */
	private PlanarImage[] SourceImageList = null;
	private final PlanarImage m_CurrentImage = null;
	private int m_CurrentIndex = 0;
	private final int m_ImageWidth  = 0;
	private final int m_ImageHeight = 0;
	private ICScanner m_ICScanner = null;
	
	private final int m_DialogWidth  = 600;
	private final int m_DialogHeight = 400;
	
	private JTextArea m_InfoArea = null;
	private JButton m_OpenButton = null;
	private JButton m_NextButton = null;
	private JButton m_LoopButton = null;
	private JTextField m_SpeedField = null;
	private JFileChooser m_FileChooser;
	
	private String m_Message = null;
	/**
	 * The loop thread runs while this is false. Stop and a new load set it true, and each worker
	 * clears it when it finishes.
	 */
	private boolean m_ShouldStop = false;
	// End Declare Global Dialog Members
	
	/** Returns the shared dialog, creating it on first use */
	public static synchronized FieldViewerTestDialog getSharedInstance(BoxerAppWindow parent)
	{
		// The method is synchronized, so two threads asking at once cannot both create a dialog.
		if (s_Instance == null)
		{
			s_Instance = new FieldViewerTestDialog(parent);
		}
		return s_Instance;
	}
	
	public FieldViewerTestDialog(BoxerAppWindow parent)
	{
		super(parent);
		m_MainFrame = parent;
		
		// Init all Dialog Members here
		m_ScanManager = BoxerAppWindow.getSharedInstance().getScanManager();
		
		m_ByteArrayIO = new ByteArrayIOSwapped();
		m_ICScanner = ICScanner.getSharedInstance();
		
		// End Init all Dialog Members here
		
		setTitle("Field Image Generator");
		GuiUtil.centerWindow(this, m_DialogWidth, m_DialogHeight);
		setResizable(false);
		
		Container contentPane = getContentPane();
		
		JPanel panelRoot = new JPanel();
		panelRoot.setBorder(GuiUtil.etchedBorder);
		panelRoot.setLayout(new BorderLayout());
		contentPane.add(panelRoot, BorderLayout.CENTER);
		
		// init all controls here, notice use anonymous class event handler in this dialog
		{
			m_InfoArea = new JTextArea();
			m_InfoArea.setEditable(false);
			panelRoot.add(new JScrollPane(m_InfoArea), BorderLayout.CENTER);
			
			m_OpenButton = new JButton("Open");
			m_OpenButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Built once and reused, so the chooser keeps the folder it last showed
					// between opens.
					if (m_FileChooser == null)
					{
						m_FileChooser = new BugFixFileChooser("C:\\works\\temp\\boxer");
						m_FileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
						m_FileChooser.setDialogTitle("Choose Source Image Folder");
					}
					
					// Show dialog
					int value = m_FileChooser.showDialog(FieldViewerTestDialog.this, "Open");
					if (value == JFileChooser.APPROVE_OPTION)
					{
						String pathName = m_FileChooser.getSelectedFile().getAbsolutePath();
						// Loading happens off the event thread, so this listener returns at once
						// while the files are read.
						new OpenFileThread(pathName).start();
					}
				}
			});
			
			// next, button
			m_NextButton = new JButton("Next");
			m_NextButton.setEnabled(false);
			m_NextButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Disabling the button for the step stops a second click from starting an
					// overlapping step.
					m_NextButton.setEnabled(false);
					_next();
					m_NextButton.setEnabled(true);
				}
			});
			
			// slideShow, button
			m_LoopButton = new JButton("Loop");
			m_LoopButton.setEnabled(false);
			m_LoopButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The button label doubles as the state: "Loop" means idle, and "Stop" means a
					// loop thread is running.
					if (m_LoopButton.getText().equals("Loop"))
					{
						m_LoopButton.setText("Stop");
						new DisplayImageInLoopThread().start();
					}
					else
					{
						// This only raises the flag. The running thread notices it after its
						// current sleep, up to one interval later.
						m_ShouldStop = true;
						m_LoopButton.setText("Loop");
					}
				}
			});
			
			m_SpeedField = new JTextField("1000", 8);
		}
		// End init all controls here
		
		// layout all controls here		
		{
			// Bottom Panel
			JPanel panelBottom = new JPanel();
			panelBottom.add(m_OpenButton);
			panelBottom.add(m_NextButton);
			panelBottom.add(m_LoopButton);
			panelBottom.add(new JLabel("  at  ", JLabel.CENTER));
			panelBottom.add(m_SpeedField);
			panelBottom.add(new JLabel("  ms / image", JLabel.LEFT));
			
			panelRoot.add(panelBottom, BorderLayout.SOUTH);
		}
		// End layout all controls here
	}
	
	public void appendInfo(final String message)
	{
		// The last message is kept in m_Message. The text area is updated through invokeLater, so
		// this can be called from any thread.
		m_Message = message;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				m_InfoArea.append(message);
			}
		});
	}
	
	public void setInfo(final String message)
	{
		m_Message = message;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				m_InfoArea.setText(message);
			}
		});
	}
	
	private void _next()
	{
	}
	
	private class OpenFileThread extends Thread
	{
		private final String m_InputPath;
		
		public OpenFileThread(String inputPath)
		{
			m_InputPath = inputPath;
		}
		
		public void run()
		{
			m_NextButton.setEnabled(false);
			m_LoopButton.setEnabled(false);
			// Raising the flag here makes a running loop thread exit while the folder is replaced.
			m_ShouldStop = true;
			m_CurrentIndex = 0;
			m_InfoArea.setText("");
			
			File srcDir = new File(m_InputPath);
			File[] fList = srcDir.listFiles(new TiffFileFilter());
			// listFiles returns null if the path cannot be listed. In that case, or for a folder
			// with no TIFFs, the previous image array stays in place.
			if (fList != null && fList.length > 0)
			{
				SourceImageList = new PlanarImage[fList.length];
				for (int z = 0; z < fList.length; ++z)
				{
					SourceImageList[z] = JAI.create("fileload", fList[z].getAbsolutePath());
					m_InfoArea.append("open " + fList[z].getAbsolutePath() + "...\n");
				}
			}
			
			m_LoopButton.setEnabled(true);
			m_NextButton.setEnabled(true);
			m_ShouldStop = false;
		}
	}
	
	private class DisplayImageInLoopThread extends Thread
	{
		public DisplayImageInLoopThread() {}
		
		public void run()
		{
			m_NextButton.setEnabled(false);
			
			long interval = 1000;
			try
			{
				// The interval is parsed from the speed field: " 250 " trims to 250 ms. Text that
				// is not a number falls back to 1000.
				interval = Long.parseLong(m_SpeedField.getText().trim());
			}
			catch (Exception e)
			{
				interval = 1000;
			}
			
			while (!m_ShouldStop)
			{
				FieldViewerTestDialog.this._next();
				// The interruption and any other exception from sleep are swallowed, so the loop
				// only ends through the stop flag.
				try { Thread.sleep(interval); } catch (Exception inner) {}
			}
			
			// Clearing the flag on exit lets the next Loop click start a thread that actually
			// runs.
			m_ShouldStop = false;
			m_NextButton.setEnabled(true);
		}
	}
}
