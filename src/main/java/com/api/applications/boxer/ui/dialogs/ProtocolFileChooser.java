/*
 * File chooser for acquisition protocol files that starts in the protocol folder from the
 * preferences and can also offer XDCE files. The boolean constructor installs the filters and
 * start folder on the Swing event thread. customize walks the chooser's components and rewires the
 * home-folder button so it opens the preferred protocol folder instead of the user's home.
 */
package com.api.applications.boxer.ui.dialogs;

import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.utils.ProtocolFileChooserFilter;
import com.api.framework.file.filters.XDCEFileFilter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

import sun.swing.FilePane;

/**
 * Custom file chooser dialog for use with AcquisitionProtocol files
 *
 */
public class ProtocolFileChooser extends BugFixFileChooser implements ActionListener
{
   private Icon    m_HomeFolderIcon;
   private boolean m_IncludeXDCE;

   /**
    * Only this constructor installs the protocol filter, the optional XDCE filter and the start
    * folder; the other constructors only pass their arguments to the base class.
    */
   public ProtocolFileChooser(boolean includeXDCEXML)
   {
      super();
      m_IncludeXDCE = includeXDCEXML;
      Runnable r = new Runnable()
      {
         @Override
         public void run()
         {
            ProtocolFileChooserFilter filter = new ProtocolFileChooserFilter();
            XDCEFileFilter xdceFilter = new XDCEFileFilter();
            addChoosableFileFilter(filter);
            if (m_IncludeXDCE) {
               addChoosableFileFilter(xdceFilter);
            }
            // The protocol filter is made active even when the XDCE filter is also offered.
            setFileFilter(filter);
            setFileSelectionMode(JFileChooser.FILES_ONLY);
            // initialize to the protocol directory
            String protocolDir = PreferenceConfigInfo.getSharedInstance().getApplicationAcquisitionProtocolDir();
            // With no protocol folder configured, the chooser keeps the directory the base class
            // chose.
            if (protocolDir != null)
            {
               File file = new File(protocolDir);
               setCurrentDirectory(file);
            }
         }
      };
      // Off the event thread the setup is queued with invokeLater, so it runs after the
      // constructor has returned; callers on other threads may briefly see the chooser without
      // filters.
      if (SwingUtilities.isEventDispatchThread())
      {
         r.run();
      }
      else
      {
         SwingUtilities.invokeLater(r);
      }
   }

   public ProtocolFileChooser(File file)
   {
      super(file);
   }

   public ProtocolFileChooser(File file, FileSystemView fileSystemView)
   {
      super(file, fileSystemView);
   }

   public ProtocolFileChooser(String s)
   {
      super(s);
   }

   public ProtocolFileChooser(FileSystemView fileSystemView)
   {
      super(fileSystemView);
   }

   @Override
   public void customize(JComponent container)
   {
      super.customize(container);
      m_HomeFolderIcon = UIManager.getIcon("FileChooser.homeFolderIcon");
      // Recurses into FilePane and JPanel children so buttons nested at any depth are found.
      for (Component component : container.getComponents()) {
         if ((Object)component instanceof FilePane || component instanceof JPanel) {
            customize((JComponent)component);
         }
         if (component instanceof JButton) {
            JButton button = (JButton)component;
            // The home button is recognised by having the same icon object the look and feel
            // supplies for the home folder, not by its text.
            if (button.getIcon() == m_HomeFolderIcon) {
               button.setToolTipText("Change to the default AQP file folder, as defined in the preferences dialog.");
               // Removes every existing listener, including the look and feel's own change-to-home
               // handler, then adds this so a click runs only actionPerformed. The list is fetched
               // again on each pass and walked from the end, so the index stays valid as entries
               // are removed.
               for (int i = button.getActionListeners().length - 1; i >= 0; --i) {
                  button.removeActionListener(button.getActionListeners()[i]);
               }
               button.addActionListener(this);
            }
         }
      }
   }

   /**
    * Fake out the UIManager listener for the home icon and do the change
    * directory here.
    * @param e
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      String protocolDir = PreferenceConfigInfo.getSharedInstance().getApplicationAcquisitionProtocolDir();
      // With no protocol folder configured, the click does nothing rather than falling back to the
      // home folder.
      if (protocolDir == null) {
         return;
      }
      setCurrentDirectory(new File(protocolDir));
   }

}
