package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.framework.file.filters.XDCEFileFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel holding the list of image stack files to merge.
 */
public class MergeImageStacksFileListPanel extends JPanel 
{
    // Static.
    public static final String  LIST_CHANGED_PROPERTY = "list_changed";
    /**
     * Property name used by the chooser to pass the selected File[] as the new value.
     */
    public static final String  ADD_FILES_PROPERTY = "add_files";
        
    // Instance.
    private JButton             m_AddButton;
    private JButton             m_RemoveButton;
    private MergeFileList       m_MergeFileList;
    private BugFixFileChooser   m_ProtocolFileChooser;
    
    
    /**
     * Constructor.
     */
    public MergeImageStacksFileListPanel() 
    {
        // Super.
        super();
        
        // Set layout.
        super.setLayout(new BorderLayout());
        
        // Create file list.
        m_MergeFileList = new MergeFileList();
        
        // Add compoents.
        super.add(m_MergeFileList, BorderLayout.CENTER);
        // Every model change, including reset() and removals, fires LIST_CHANGED_PROPERTY with the
        // new size; the old value is null so listeners are always notified even when the size is
        // unchanged.
        m_MergeFileList.m_Model.addListDataListener(new ListDataListener() 
        {
            @Override
            public void contentsChanged(ListDataEvent e) {
                // Fires on this panel, not on the list, so outside listeners register with the
                // panel.
                firePropertyChange(LIST_CHANGED_PROPERTY, null, m_MergeFileList.m_Model.getSize());
            }
            // Added.
            @Override
            public void intervalAdded(ListDataEvent e) {
                firePropertyChange(LIST_CHANGED_PROPERTY, null, m_MergeFileList.m_Model.getSize());
            }
            // Removed.
            @Override
            public void intervalRemoved(ListDataEvent e) {
                firePropertyChange(LIST_CHANGED_PROPERTY, null, m_MergeFileList.m_Model.getSize());
            }
        });
        m_MergeFileList.addListSelectionListener(new ListSelectionListener() 
        {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // The Remove button is enabled only while at least one entry is selected; removals
                // that empty the selection disable it again.
                m_RemoveButton.setEnabled(m_MergeFileList.getSelectedIndices().length > 0);
            }
        });
        
        // Remove button.
        m_RemoveButton = new JButton("Remove");
        // Starts disabled because the new list has no selection.
        m_RemoveButton.setEnabled(false);
        m_RemoveButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent e) {
                _removeFilesAction();
            }
            
        });

        // Add button.
        m_AddButton = new JButton("Add");
        m_AddButton.addActionListener( new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent e) {
                _addFilesAction();
            }
        });
        
        // Add button panel.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        
        // Add sub button panel.
        JPanel subButtonPanel = new JPanel();
        // Zero rows with one column stacks the buttons vertically, and NORTH keeps them at their
        // natural height at the top.
        subButtonPanel.setLayout(new GridLayout(0,1));
        subButtonPanel.add(m_AddButton);
        subButtonPanel.add(m_RemoveButton);
        buttonPanel.add(subButtonPanel, BorderLayout.NORTH);
        
        // Add button panel.
        super.add(buttonPanel, BorderLayout.EAST);
        
        // Create file chooser.
        m_ProtocolFileChooser = new MergeListFileChooser();
        // Receives the batches from the chooser's Add button while the dialog stays open; an OK
        // close is handled separately in _addFilesAction.
        m_ProtocolFileChooser.addPropertyChangeListener( new PropertyChangeListener() 
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt) 
            {
                // Check name.
                if ( evt.getPropertyName().equals(MergeImageStacksFileListPanel.ADD_FILES_PROPERTY) ) {
                    // Add files.
                    m_MergeFileList.addFiles((File[])evt.getNewValue());
                }
            }
        });
    }
    
    
    /**
     * Get the file list.
     * 
     * @return File list enumeration.
     */
    public Enumeration<File> getFileList()    
    {
        // Return file list.
        return m_MergeFileList.m_Model.elements();
    }
    
    
	/* (non-Javadoc)
	 * @see java.awt.Component#getPreferredSize()
	 */
    @Override
	public Dimension getPreferredSize() 
	{
		// A fixed preferred size of 450 by 200, whatever the list holds.
		return ( (new Dimension(450, 200)) );
	}


    /**
     * Reset the panel by clearing the file list.
     */
    public void reset()
    {
        // Clear.
        m_MergeFileList.m_Model.clear();
    }
    
        
    /**
     * Show the file chooser and add the selected files.
     */
	protected void _addFilesAction()
	{
        // Show the file open dialog.
        if ( m_ProtocolFileChooser.showDialog(null, "OK") == JFileChooser.APPROVE_OPTION )
        {
            // Add files.
            m_MergeFileList.addFiles(m_ProtocolFileChooser.getSelectedFiles());
        }
	}
    
    
	/**
	 * Remove the selected files, last index first so earlier indices stay valid.
	 */
	protected void _removeFilesAction()
	{
        // Remove.
        int[] selectedItems = m_MergeFileList.getSelectedIndices();
        // Indices are removed from highest to lowest because each removal shifts later entries
        // down; with selection {1, 3}, removing 1 first would make the old index 3 become 2.
        for ( int i = selectedItems.length - 1; i >= 0; --i )
            m_MergeFileList.m_Model.remove( selectedItems[i] );
	}
    
    
    /**
     * The protocol file merge list.
     */
    class MergeFileList extends JList<File>
    {
        // Instance.
        protected DefaultListModel<File>    m_Model;
        protected MergeFileListPopupMenu    m_ListPopupMenu;
        
        
        /**
         * Constructor.
         */
        public MergeFileList()
        {
            // Super.
            super();

            // Set border, model, popup menu.
            super.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            // This model is the only store of the chosen files; getFileList and reset work on it
            // directly.
            m_Model = new DefaultListModel<File>();
            super.setModel(m_Model);
            // Multiple interval selection lets the user select several files, possibly
            // non-adjacent, for one removal.
            super.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            m_ListPopupMenu = new MergeFileListPopupMenu();
            super.setComponentPopupMenu(m_ListPopupMenu);
            
            // Add mouse handler.
            super.addMouseListener(new MouseHandler());
        }
        
        
        /**
         * Add files to list.
         * 
         * @param files Array of files.
         */
        protected void addFiles(File[] files)
        {
            // Add files.
            for (int i = 0; i < files.length; i++) 
            {
                // Check for inclusion.
                if ( m_Model.contains(files[i]) == false )
                    m_Model.addElement(files[i]);
            }
        }
        
        
        /**
         * Popup menu private class.
         */
        private class MergeFileListPopupMenu extends JPopupMenu
        {
            // Instance components.
            protected JMenuItem m_AddPopupItem;
            protected JMenuItem m_RemovePopupItem;
            
            
            /**
             * Constructor.
             */
            public MergeFileListPopupMenu() 
            {
                // Add menu element.
                m_AddPopupItem = super.add("Add");
                m_AddPopupItem.addActionListener( new ActionListener() 
                {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The popup items delegate to the same actions as the panel buttons.
                        MergeImageStacksFileListPanel.this._addFilesAction();
                    }
                });
                
                // Remove menu element.
                m_RemovePopupItem = super.add("Remove");
                m_RemovePopupItem.addActionListener( new ActionListener() 
                {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        MergeImageStacksFileListPanel.this._removeFilesAction();
                    }
                });
            }
        }
    }

    
    /**
     * Local private mouse handler.
     */
    private class MouseHandler extends MouseAdapter 
    {
        // Mouse pressed.
        public void mousePressed(MouseEvent e) 
        {
            // Checked on both press and release because the platform popup trigger may come on
            // either event.
            _mayActivatePopup();
        }
        // Mouse released.
        public void mouseReleased(MouseEvent e) 
        {
            _mayActivatePopup();
        }
        // May activate popup menu.
        private void _mayActivatePopup()
        {
            // Show / hide remove menu element.
            if ( m_MergeFileList.m_Model.size() == 0 || m_MergeFileList.getSelectedIndices().length == 0 )
                m_MergeFileList.m_ListPopupMenu.m_RemovePopupItem.setEnabled(false);
            else
                m_MergeFileList.m_ListPopupMenu.m_RemovePopupItem.setEnabled(true);
        }
    }
    
    
    /**
     * The merge file list file chooser.
     */
    class MergeListFileChooser extends BugFixFileChooser implements ActionListener
    {
        // Constructor.
        public MergeListFileChooser()
        {
            // Super.
            super();
            
            // Get button panel.
            Component buttonPanel = _getButtonPanel(this);
            // The button panel is only changed when the search found a JPanel; otherwise the
            // chooser keeps its stock buttons and has no extra Add button.
            if ( buttonPanel instanceof JPanel )
            {
                // Enumerate components and change cancel text.
                for ( Component c : ((JPanel)buttonPanel).getComponents() )
                {
                    if ( c instanceof JButton )
                    {
                        // Check text for cancel.
                        if ( ((JButton)c).getText().equals("Cancel") )
                            ((JButton)c).setText("Close");
                    }
                }
                
                // Add additional button.
                JButton addB = new JButton("Add"); 
                // The Add button publishes the current selection through ADD_FILES_PROPERTY
                // without closing the dialog, so the user can add several batches from one open
                // chooser.
                addB.addActionListener(this);
                ((JPanel)buttonPanel).add(addB, 0);
            }
            
            // Set file filter, multiple files and set XDCE file filter.
            XDCEFileFilter xdceFilter = new XDCEFileFilter();
            // Multi-selection is needed because getSelectedFiles feeds both the Add button and OK.
            super.setMultiSelectionEnabled(true);
            super.addChoosableFileFilter(xdceFilter);
            // Directories cannot be selected, so only files reach the merge list.
            super.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // The XDCE filter is both added to the list and made active, so the chooser opens
            // showing those files first.
            super.setFileFilter(xdceFilter);

            // Apply user preference for image stack output directory.
            String outDirectoryFilename = PreferenceConfigInfo.getSharedInstance().getUserImageStackDestinationDir(); 
            // With no stored preference the chooser keeps its default starting directory.
            if ( outDirectoryFilename != null )
                super.setCurrentDirectory(new File(outDirectoryFilename));
        }
        
        
        /**
         * Publish the selected files to listeners.
         */
        @Override
        public void actionPerformed(ActionEvent e) 
        {
            // Add files action.
            firePropertyChange(ADD_FILES_PROPERTY, null, getSelectedFiles());
        }
        
        
        /**
         * Get button panel.
         * 
         * @param container The container to recurse through.
         * @return Button panel component.
         */
        private Component _getButtonPanel(Container container)
        {
            // Stays null when no button is found anywhere in this container's subtree.
            Component buttonPanel = null;
            
            // Enumerate all components in container.
            for ( Component c : container.getComponents() )
            {
                // Check for button component.
                if ( c instanceof JButton && ((JButton)c).getText() != null && ((JButton)c).getText().equals("Open") )
                {
                    // Returns the parent of the first button whose text is "Open", found depth
                    // first; null if no such button exists, in which case the constructor leaves
                    // the button panel unchanged.
                    return ( ((JButton)c).getParent() );
                }
                else if ( c instanceof Container )
                {
                    // Dig deeper.
                    buttonPanel = _getButtonPanel((Container)c);
                    if ( buttonPanel != null )
                        return ( buttonPanel );
                }
            }
            return ( buttonPanel );
        }
    }
}
