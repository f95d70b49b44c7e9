/*
 * Shows an available software update and asks the user whether to install it. A titled panel lists
 * the product, version and file size, an HTML pane shows the release notes, and a button row sits
 * below them. The rows are built in order, with each builder returning the next free grid row for
 * the one after it. When either button is pressed, the approval flag is recorded and the dialog is
 * hidden. The caller reads isApproved once the dialog closes.
 */
package com.api.ui.dialogs;

import com.api.ui.panels.DialogOptionsPanel;
import com.api.ui.windows.ToolDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class InstallUpgradeDialog extends ToolDialog
{
    private static final long serialVersionUID = 8252422295307301846L;
    /**
     * These fields are set once in the constructor and appear only in the HTML label text.
     */
    private final String m_Product;
    private final String m_Version;
    /**
     * This is never null: a null argument in either constructor is replaced by
     * DEFAULT_RELEASE_NOTES.
     */
    private String m_ReleaseNotes;
    /**
     * The value is shown as a plain byte count with no unit conversion.
     */
    private final int m_FileSize;
    
    private boolean m_IsApproved;

    private JLabel m_ProductLbl;
    private JLabel m_VersionLbl;
    private JLabel m_FileSizeLbl;
    private JEditorPane m_TextArea;
    
    /**
     * This HTML is shown in the notes pane when the caller gives no release notes.
     */
    private final String DEFAULT_RELEASE_NOTES = "<html><body><b>No release notes found for this update.</b></body></html>";
	           
    /**
     * The dialog is built under a parent dialog. The fields are set before _init, because the
     * label and notes builders read them.
     */
    public InstallUpgradeDialog(final JDialog parentComp,
                                 final String product,
                                 final String version,
                                 final String releaseNotes,
                                 final int fileSize)
    {
        super(parentComp, 500, 450, "Install Update", true, true);
        m_Product = product;
        m_Version = version;
        m_FileSize = fileSize;
        
        if (releaseNotes != null)
        {
        	m_ReleaseNotes = releaseNotes;
        }
        else
        {
        	m_ReleaseNotes = DEFAULT_RELEASE_NOTES;
        }
        
        _init();
    }
    
    /**
     * This builds the same dialog under a parent frame, with the same field setup and null
     * fallback as the dialog-parent constructor.
     */
    public InstallUpgradeDialog(final JFrame parentComp,
                                 final String product,
                                 final String version,
                                 final String releaseNotes,
                                 final int fileSize)
    {
    	super(parentComp, 500, 450, "Install Update", true, true);
        m_Product = product;
        m_Version = version;
        m_FileSize = fileSize;
        
        if (releaseNotes != null)
        {
        	m_ReleaseNotes = releaseNotes;
        }
        else
        {
        	m_ReleaseNotes = DEFAULT_RELEASE_NOTES;
        }
        
        _init();
    }
    
    /**
     * The rows chain together: the title returns 1, the notes pane goes into row 1 and returns 2,
     * and the buttons go into row 2.
     */
    private void _init()
    {
    	_addSaveCancel(_addFeedback(_addTitle(0)));
    }
    
    /**
     * The title panel is added at grid row 0 of the container, and row + 1 is returned for the
     * next builder.
     */
    private int _addTitle(int row)
    {
    	JPanel panel = new JPanel();
    	
    	panel.setBorder(BorderFactory.createTitledBorder("Update Information"));
    	panel.setLayout(new GridBagLayout());
    	
    	// The labels are HTML, so the product and version strings are placed into markup without
    	// escaping.
    	m_ProductLbl = new JLabel("<html><b>Update Product:</b> " + 
    								m_Product + 
    								" - <font color=\"red\">An update is availalable for this software.</font>" +
    							"</html>");
    	
    	m_VersionLbl = new JLabel("<html><b>Update Version:</b> " + 
    			  					m_Version +
    			  				"</html>");
		m_FileSizeLbl = new JLabel("<html><b>Update File Size:</b> " + 
									m_FileSize +
								" bytes</html>");
		
		panel.add(m_ProductLbl, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5,5,0,5), 0, 0));
		
		panel.add(m_VersionLbl, new GridBagConstraints(0, 1, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5,5,0,5), 0, 0));
		
		panel.add(m_FileSizeLbl, new GridBagConstraints(0, 2, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5,5,5,5), 0, 0));
		
		m_Container.add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(10,10,0,10), 0, 0));
		
    	return row + 1;
    }
    
    private int _addFeedback(int row)
    {
        // The minimum size comes from the dialog's current width. A width of 500 gives a 480 by
        // 250 area.
        Dimension textAreaSize = new Dimension(getWidth() - 20, 250);
        
        // The "text/html" content type makes the pane render the release notes as HTML rather than
        // plain text.
        m_TextArea = new JEditorPane("text/html", "");
        m_TextArea.setEditable(false);
        m_TextArea.setText(m_ReleaseNotes);
        // Both scrollbars are always shown, so long or wide notes never enlarge the dialog.
        JScrollPane msgFeedbackScrollPane = new JScrollPane(m_TextArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        msgFeedbackScrollPane.setMinimumSize(textAreaSize);
	
		// The notes pane fills both directions and takes the extra space.
		m_Container.add(msgFeedbackScrollPane, new GridBagConstraints(0, row, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
			new Insets(10,10,0,10), 0, 0));

		return row + 1;
    }
    
    public boolean isApproved()
    {
        return m_IsApproved;
    }

    /**
     * The "Install Update" label is the approve button. The listener stores that button panel's
     * approval and hides the dialog.
     */
    private void _addSaveCancel(int row)
    {
        DialogOptionsPanel panel = new DialogOptionsPanel("Install Update");
        

        m_Container.add(panel, new GridBagConstraints(0, row, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL,
                                new Insets(10, 10, 10, 10), 0, 0));

        panel.addActionListener(new ActionListener()
        {
            @Override
			public void actionPerformed(ActionEvent event)
            {
                DialogOptionsPanel panel = (DialogOptionsPanel)event.getSource();
                m_IsApproved = panel.isApproved();
                setVisible(false);
            }
        });
    }

}
