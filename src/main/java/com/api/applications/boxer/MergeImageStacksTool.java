/*
 * Standalone window for merging image stacks. main turns a product name argument into its root
 * preference node name and tries to switch to the Nimbus look and feel. It then creates a minimal
 * application object for that product, and only afterwards builds the frame on the Swing event
 * thread. The frame only hosts a MergeImageStacksPanel and exits the process on cancel or close.
 */
package com.api.applications.boxer;

import com.api.applications.boxer.ui.panels.MergeImageStacksPanel;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.managers.ScanManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class MergeImageStacksTool extends JFrame
{
	public static void main(String args[])
	{
		String productName;
		String rootPreferenceNodeName;

		// Without a product name the usage text is printed and the process exits with status 0.
		if(args.length < 1)
		{
			System.out.println("Usage: MergeImageStacksTool [product name]");
			System.exit(0);
		}

		productName = args[0];

		// Default node name, replaced when a known product name matches; for example "IN Cell
		// Analyzer 2200" selects Mark2Constants.ROOT_PREFERENCE_NAME, "incell_analyzer_2200".
		rootPreferenceNodeName="incell_analyzer_2000";
		if(productName.equals("IN Cell Analyzer 2000"))
			rootPreferenceNodeName="incell_analyzer_2000";
		else if(productName.equals(Mark2Constants.APP_NAME))
			rootPreferenceNodeName=Mark2Constants.ROOT_PREFERENCE_NAME;
		else if(productName.equals("IN Cell Analyzer 6000"))
			rootPreferenceNodeName="incell_analyzer_6000";
		else if(productName.equals(LynxConstants.APP_NAME))
			rootPreferenceNodeName=LynxConstants.ROOT_PREFERENCE_NAME;
		else if(productName.equals(MahiConstants.APP_NAME))
			rootPreferenceNodeName=MahiConstants.ROOT_PREFERENCE_NAME;
		else if(productName.equals("IN Cell Analyzer 6500"))
			rootPreferenceNodeName="incell_analyzer_6500";
		else if(productName.equals("Cytell Analyzer"))
			rootPreferenceNodeName="cytell_analyzer";
		else
		{
			// An unrecognised name also exits with status 0, so the frame is never shown.
			System.out.println("Unknown product name: " + productName);
			System.exit(0);
		}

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
		// Built before the frame is queued, so the product and preference node are set up before
		// the panel is created.
		new MergeImageStackApplication(productName,rootPreferenceNodeName);

		try
		{ 
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					MergeImageStacksTool mergeToolFrame = new MergeImageStacksTool();
					
					mergeToolFrame.setVisible(true);
				}
				});
		}
		catch(Throwable ex)
		{ 
			ex.printStackTrace(); 
		}
	}

       /**
        * Gives the tool a BaseApplication for the chosen product and calls
        * ScanManager.getSharedInstance with null.
        */
       private static class MergeImageStackApplication extends BaseApplication
      {
		public MergeImageStackApplication(String productName, String rootPreferenceNodeName)
		{
			super(productName,rootPreferenceNodeName);
			ScanManager.getSharedInstance(null);
		}
	}

	public MergeImageStacksTool()
	{
		MergeImageStacksPanel panel;

		this.setLayout(new BorderLayout());

		panel = new MergeImageStacksPanel();
		// Cancel ends the whole process rather than just hiding the frame.
		panel.getCancelButton().addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					System.exit(0);
				}
			});
		this.add(panel,BorderLayout.CENTER);
		// Sizes the frame to the panel's preferred size before the icon and title are set.
		this.pack();
		this.setIconImage(SimpleImageIcon.loadImageIcon("/images/simulator.gif").getImage());
		this.setTitle("Merge Image Stacks");
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
