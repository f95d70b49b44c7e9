/*
 * Standalone window titled "XDCE Data Exporter" that hosts a ReportPanel in investigator mode for
 * the product named by the first argument. main tries to switch to Nimbus, then builds and shows
 * the frame on the Swing event thread. The constructor adds a Help menu, places the panel, fills
 * its report list and packs the frame. The help dialog renders DataExport.htm from the application
 * directory as HTML and is created only once.
 */
package com.api.applications.boxer;

import com.api.applications.boxer.ui.panels.ReportPanel;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.api.framework.util.SimpleImageIcon;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.html.HTMLEditorKit;

public class XdceInvestigator extends JFrame
{
	public static void main(String args[])
	{
		final String productName;
		
		// Declared final so the Runnable below can capture it.
		productName = args[0];
		
		try
		{
		// Any failure while switching look and feel is ignored and the default one stays in place.
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
		{
			if ("Nimbus".equals(info.getName()))
				UIManager.setLookAndFeel(info.getClassName());
		}
		}
		catch(Exception e)
		{
		}

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				XdceInvestigator view = new XdceInvestigator(productName);
				view.setVisible(true);
			}
			});
	}

	private ReportPanel     m_Panel;
	
	public XdceInvestigator(String productName)
        {
                setTitle("XDCE Data Exporter");
                setIconImage(SimpleImageIcon.loadImageIcon("/images/data_inspection.gif").getImage());

		// Closing the window ends the whole process.
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				System.exit(0);
			}
		});
		
		
		m_Panel = new ReportPanel(productName,ReportPanel.ReportPanelUsage.INVESTIGATOR);
		
		JMenu helpMenu = new JMenu("Help");
		JMenuItem helpItem = new JMenuItem("Help");
		helpItem.addActionListener(new ActionListener()
			{
				// Created on the first Help click and reused after that, so the page is loaded
				// only once.
				private XdceInvestigatorHelpDialog m_HelpDlg;
				
				public void actionPerformed(ActionEvent e)
				{
					if(m_HelpDlg==null)
						m_HelpDlg = new XdceInvestigatorHelpDialog();
					m_HelpDlg.setVisible(true);
				}
			});
		helpMenu.add(helpItem);
		JMenuBar bar = new JMenuBar();
		bar.add(helpMenu);
		this.setJMenuBar(bar);
	
		this.getContentPane().add(m_Panel);
		// Fills the report list after the panel is in the content pane and before the frame is
		// packed.
		m_Panel.buildReportList();
                pack();
	}
	
	private class XdceInvestigatorHelpDialog extends JDialog
	{
		public XdceInvestigatorHelpDialog()
		{
			String helpFileName;
			JEditorPane helpPane; 
			JScrollPane scrollPane;
			
			helpPane = new JEditorPane();
			helpPane.setEditable(false);
			this.setTitle("XDCE Data Exporter Help");
			// 900 by 600 is the size that pack below uses for the dialog.
			this.setPreferredSize(new Dimension(900,600));
			scrollPane = new JScrollPane(helpPane);
			helpPane.setEditorKit(new HTMLEditorKit());
			// The help page is looked up as DataExport.htm directly in the application directory.
			helpFileName = Platform.getApplicationDir() + File.separator + "DataExport.htm";
			try
			{
				helpPane.setPage((new File(helpFileName)).toURI().toURL());
			}
			catch(Exception e)
			{
				// A load failure is only logged, so the dialog still opens with an empty pane.
				Debug.warn(this,"Failed to load help file:" + helpFileName,e);
			}
			this.getContentPane().add(scrollPane);
			this.pack();
		}
	}
}
