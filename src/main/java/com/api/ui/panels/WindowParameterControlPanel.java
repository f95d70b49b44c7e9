package com.api.ui.panels;

import com.api.image.FileFormatManager;
import com.api.image.formats.FileFormat;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Lets the user choose a writable picture format to save as and shows a preview of the image.
 */
public class WindowParameterControlPanel 
	extends JPanel
{
	private static final long serialVersionUID = -79312549159262086L;
	public static final int					EVENT_FILETYPE_CHANGE=0;

	private JComboBox 				m_SaveAs;
	private Vector<ActionListener> m_Listeners=new Vector<ActionListener>();
	private BufferedImage	m_Image;
	private PictureIcon		m_PictureIcon;
	private FileFormat		m_SelectedFileFormat;
	private FileFormatManager 		m_FileFormatManager;

/**
 * Creates a new <code>WindowParameterControlPanel</code> with the
 * default options
 */
public  WindowParameterControlPanel()
{
	_init();
}

/**
 * Initialises user interface components
 * 
 */
private void _init()
{
  // Must run before _addSaveAs, which reads the formats from this manager.
  m_FileFormatManager=FileFormatManager.getSharedInstance();
  setLayout(new GridBagLayout());
  setBorder(BorderFactory.createEtchedBorder());
  // Row order matters: _addImagePanel creates m_PictureIcon, which setImage needs.
  _addSaveAs(0);
  _addImagePanel(1);
  _addSpacer(2);
}

/**
 * Sets the image to preview
 * 
 * @param image Image to preview
 */
public void setImage(BufferedImage image)
{
	m_Image=image;
	m_PictureIcon.setImage(m_Image);
}

private void _addImagePanel(int row)
{
  m_PictureIcon=new PictureIcon();
  m_PictureIcon.setBorder(BorderFactory.createLineBorder(Color.black));
	add(m_PictureIcon,new GridBagConstraints(0,row,2,1,0,0,GridBagConstraints.NORTH,GridBagConstraints.NONE,new Insets(10,5,0,5),0,0));
}

/**
 * Adds the save as options
 * 
 * @param row Represents the row to add the save as options to
 */
private void _addSaveAs(int row)
{
	m_SaveAs=new JComboBox();
	Vector fileFormats=m_FileFormatManager.getFileFormats();
	int n=fileFormats.size();
	for (int i=0;i<n;i++)
	{
		FileFormat format=(FileFormat)fileFormats.elementAt(i);
		// Only formats that are both pictures and writable are offered.
		if (format.isPictureFormat() && format.isWriteable())
			m_SaveAs.addItem(format);
	}
	
  add(new JLabel("Save As:"),new GridBagConstraints(0,row,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(10,5,0,0),0,0));
  add(m_SaveAs,new GridBagConstraints(1,row,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(10,5,0,5),0,0));
	// The listener is registered before the default selection so the first format is stored in
	// m_SelectedFileFormat.
	m_SaveAs.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			m_SelectedFileFormat=(FileFormat)m_SaveAs.getSelectedItem();
			notifyParameterChanged();
		}
	});
  // Selecting index 0 fires the listener above; with no writable picture formats the combo is
  // empty and this throws.
  m_SaveAs.setSelectedIndex(0);
}



/**
 * Adds vertical spacing at end of layout
 * 
 * @param row Last row
 */
private void _addSpacer(int row)
{
	// Takes all spare space in both directions so the rows above stay packed at the top.
	add(new JPanel(),new GridBagConstraints(0,row,2,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
}

/**
 * Returns the selected output file format
 *  
 * @return Save as output file format
 */
public FileFormat getSaveAsFileFormat()
{
	return m_SelectedFileFormat;
}

/**
 * Returns the output file type suffix
 * @return Save as file type suffix
 */
public String getSaveAsFileTypeSuffix()
{
	// Fails with a null pointer if no format has been selected.
	return m_SelectedFileFormat.getSaveSuffix();
}

/**
 * Adds the specified action listener to receive events from
 * this component.
 * @param l the action listener
 */
public synchronized void addActionListener(ActionListener l)
{
	m_Listeners.addElement(l);
}


/**
 * Removes the specified action listener so it no longer receives
 * events from this component.
 * @param l the action listener
 */
public synchronized void removeActionListener(ActionListener l)
{
	m_Listeners.removeElement(l);
}


/**
 * Notify listeners of parameter change
 */
protected void notifyParameterChanged()
{
	ActionEvent e=new ActionEvent(this,EVENT_FILETYPE_CHANGE,"FileType");
	Vector targets;
	synchronized (this)
	{
		// Snapshot under the lock so listeners can change registration while events are being
		// delivered.
		targets = (Vector) m_Listeners.clone();
	}

	int count=targets.size();
	for(int i=0; i < count; i++)
	{
		ActionListener target = (ActionListener) targets.elementAt(i);
		target.actionPerformed(e);
	}
}

}
