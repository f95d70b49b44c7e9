/*
 * Builds a titled panel in which four mutually exclusive radio buttons pick a scan direction, with
 * a picture beside them that shows the chosen pattern. User clicks, setPattern and updateUI all
 * end in _acquisitionOptionChanged. That method swaps the picture for the selected button's icon,
 * passed through IUIResources.filterIcon, and fires an ACQUISITION_PATTERN_PROPERTY change holding
 * the matching AcquisitionModeDirection. getPattern reads the same selection back without firing
 * anything, and lockUI and unlockUI switch all four buttons off or on together. Horizontal
 * serpentine is selected when the panel is built.
 */
package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.test.IncellTestUtils;
import com.api.framework.util.SimpleImageIcon;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class AcquisitionButtonPanel extends JPanel
{
   
   /**
    * Property name fired by _acquisitionOptionChanged; listeners added with
    * addPropertyChangeListener under this name receive an AcquisitionModeDirection, or null when
    * no button is selected.
    */
   public static final String ACQUISITION_PATTERN_PROPERTY = "acquisition.pattern";
   
   /**
    * Holds the four buttons so that selecting one clears the others.
    */
   private final ButtonGroup m_AcquisitionPatternGroup;
   private final JRadioButton m_HorizontalRadioButton;
   private final JRadioButton m_HorizontalSerpentineRadioButton;
	private final JRadioButton m_VerticalRadioButton;
	private final JRadioButton m_VerticalSerpentineRadioButton;
	private final JLabel m_AcquisitionPatternIconLabel;
	private final ImageIcon m_HorizontalIcon;
	private final ImageIcon m_HorizontalSerpentineIcon;
	private final ImageIcon m_VerticalIcon;
	private final ImageIcon m_VerticalSerpentineIcon;
   
   public AcquisitionButtonPanel()
   {
   	// Outer holder with the button column on the west and the picture in the centre; it sits
   	// inside this panel's centred FlowLayout, so it keeps its preferred size rather than
   	// stretching.
   	final JPanel tmp_JPanel = new JPanel();
   	tmp_JPanel.setLayout( new BorderLayout() );
      
      setLayout( new FlowLayout(FlowLayout.CENTER) );
      
      setBorder( 
         BorderFactory.createCompoundBorder( 
            BorderFactory.createTitledBorder("Acquisition Pattern"),
            BorderFactory.createEmptyBorder(2,2,2,2)
         )
      );
      
      add(tmp_JPanel);
      
      m_AcquisitionPatternGroup = new ButtonGroup();
      
      m_HorizontalRadioButton = new JRadioButton("Horizontal");
      m_HorizontalRadioButton.setToolTipText("Horizontal raster scanning involves unidirectional motion. Useful when XY positioning accuracy is more important than speed.");
      // An action event arrives on every user click, including a click on the button that is
      // already selected, so the property change can repeat the same value.
      m_HorizontalRadioButton.addActionListener(
		     new ActionListener()
		     {
					public void actionPerformed(ActionEvent p_ActionEvent)
					{
						AcquisitionButtonPanel.this._acquisitionOptionChanged();
					}
		     }
		  );
      
      m_HorizontalSerpentineRadioButton = new JRadioButton("Horizontal Serpentine");
      m_HorizontalSerpentineRadioButton.setToolTipText("Serpentine scanning uses the least amount of motion. Useful when speed is more important than XY positioning accuracy.");
      m_HorizontalSerpentineRadioButton.addActionListener(
		     new ActionListener()
		     {
					public void actionPerformed(ActionEvent p_ActionEvent)
					{
						AcquisitionButtonPanel.this._acquisitionOptionChanged();
					}
		     }
		  );
      // This selection survives the later ButtonGroup.add, which keeps an already selected button
      // when the group has no selection yet; programmatic setSelected fires no action event, so no
      // property change is sent during construction.
      m_HorizontalSerpentineRadioButton.setSelected(true);

      m_VerticalRadioButton = new JRadioButton("Vertical");
      m_VerticalRadioButton.setToolTipText("Vertical raster scanning involves unidirectional motion. Useful when XY positioning accuracy is more important than speed.");
      m_VerticalRadioButton.addActionListener(
		     new ActionListener()
		     {
					public void actionPerformed(ActionEvent p_ActionEvent)
					{
						AcquisitionButtonPanel.this._acquisitionOptionChanged();
					}
		     }
		  );
      
      m_VerticalSerpentineRadioButton = new JRadioButton("Vertical Serpentine");
      m_VerticalSerpentineRadioButton.setToolTipText("Serpentine scanning uses the least amount of motion. Useful when speed is more important than XY positioning accuracy.");
      m_VerticalSerpentineRadioButton.addActionListener(
		     new ActionListener()
		     {
					public void actionPerformed(ActionEvent p_ActionEvent)
					{
						AcquisitionButtonPanel.this._acquisitionOptionChanged();
					}
		     }
		  );
      
      // Only after these four adds does choosing one button deselect the others.
      m_AcquisitionPatternGroup.add(m_HorizontalRadioButton);
      m_AcquisitionPatternGroup.add(m_HorizontalSerpentineRadioButton);
      m_AcquisitionPatternGroup.add(m_VerticalRadioButton);
      m_AcquisitionPatternGroup.add(m_VerticalSerpentineRadioButton);
		
		m_AcquisitionPatternIconLabel = new JLabel();
		
		m_HorizontalIcon =
			SimpleImageIcon.loadImageIcon("/images/horizontal128.jpg");
		m_HorizontalSerpentineIcon =
			SimpleImageIcon.loadImageIcon("/images/horzontal_serpentine128.jpg");
		m_VerticalIcon =
			SimpleImageIcon.loadImageIcon("/images/vertical128.jpg");
		m_VerticalSerpentineIcon =
			SimpleImageIcon.loadImageIcon("/images/vertical_serpentine128.jpg");
		
		// Matches the horizontal serpentine selection made above, so the picture agrees with the
		// buttons before any change.
		m_AcquisitionPatternIconLabel.setIcon(m_HorizontalSerpentineIcon);
		
		JPanel tmp_JPanel2 = new JPanel();
		tmp_JPanel2.setLayout( new GridBagLayout() );
		
		// Row counter: each add uses the current value and then increments it, stacking the
		// buttons in column 0 at rows 0 to 3 in the order added.
		int tmp_Rows = 0;
		
		tmp_JPanel2.add(m_HorizontalRadioButton, new GridBagConstraints( 
			0, tmp_Rows++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
			new Insets(1, 1, 1, 1), 0, 0));
      tmp_JPanel2.add(m_HorizontalSerpentineRadioButton, new GridBagConstraints( 
			0, tmp_Rows++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
			new Insets(1, 1, 1, 1), 0, 0));
	   tmp_JPanel2.add(m_VerticalRadioButton, new GridBagConstraints(
			0, tmp_Rows++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
			new Insets(1, 1, 1, 1), 0, 0));
	   tmp_JPanel2.add(m_VerticalSerpentineRadioButton, new GridBagConstraints(
			0, tmp_Rows++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
			new Insets(1, 1, 1, 1), 0, 0));
		
		JPanel tmp_JPanel3 = new JPanel();
		
		tmp_JPanel3.setLayout( new BorderLayout() );
		tmp_JPanel3.add(m_AcquisitionPatternIconLabel, BorderLayout.CENTER);
      
      tmp_JPanel.add(tmp_JPanel2, BorderLayout.WEST);
      tmp_JPanel.add(tmp_JPanel3, BorderLayout.CENTER);
      
      IncellTestUtils.setTestable(this);
   }
   
   /**
    * JPanel's constructor calls updateUI before this class's fields are assigned, so the label
    * null check skips the refresh at that point; on later calls the icon is rebuilt through
    * filterIcon and a property change is fired with the current selection.
    */
   public void updateUI()
   {
   	if (m_AcquisitionPatternIconLabel!=null)
   	{
   		_acquisitionOptionChanged();
   	}
      
      super.updateUI();
   }
   
   /**
    * Checks the buttons in order horizontal, horizontal serpentine, vertical, vertical serpentine
    * and acts on the first selected one; if none is selected, the icon is left as it is and null
    * is sent as the new value.
    */
   private void _acquisitionOptionChanged()
   {
   	ProtocolConfigConstants.AcquisitionModeDirection tmp_NewValue = null;
   	
   	if (m_HorizontalRadioButton.isSelected()==true)
      {
         m_AcquisitionPatternIconLabel.setIcon(
            IUIResources.filterIcon(m_HorizontalIcon,"IUIInvertFilter")
         );
         
         tmp_NewValue = ProtocolConfigConstants.AcquisitionModeDirection.HORIZONTAL_RASTER;
      }
      else if (m_HorizontalSerpentineRadioButton.isSelected()==true)
      {
         m_AcquisitionPatternIconLabel.setIcon(
            IUIResources.filterIcon(m_HorizontalSerpentineIcon,"IUIInvertFilter")
         );
         
         tmp_NewValue = ProtocolConfigConstants.AcquisitionModeDirection.HORIZONTAL_SNAKE;
      }
		else if (m_VerticalRadioButton.isSelected()==true)
		{
			m_AcquisitionPatternIconLabel.setIcon(
				IUIResources.filterIcon(m_VerticalIcon,"IUIInvertFilter")
			);
         
         tmp_NewValue = ProtocolConfigConstants.AcquisitionModeDirection.VERTICAL_RASTER;
		}
		else if (m_VerticalSerpentineRadioButton.isSelected()==true)
		{
			m_AcquisitionPatternIconLabel.setIcon(
				IUIResources.filterIcon(m_VerticalSerpentineIcon,"IUIInvertFilter")
			);
         
         tmp_NewValue = ProtocolConfigConstants.AcquisitionModeDirection.VERTICAL_SNAKE;
		}
      
      // Because the old value is passed as null, the event is not suppressed as unchanged, so
      // listeners hear every call, even when the pattern has not changed.
      firePropertyChange(
         ACQUISITION_PATTERN_PROPERTY,null,tmp_NewValue
      );
   }
   
   /**
    * Returns HORIZONTAL_RASTER when no button is selected, whereas the property change sends null
    * in that case.
    */
   public ProtocolConfigConstants.AcquisitionModeDirection getPattern()
   {
      ProtocolConfigConstants.AcquisitionModeDirection tmp_Pattern = ProtocolConfigConstants.AcquisitionModeDirection.HORIZONTAL_RASTER;
      
      if ( m_HorizontalRadioButton.isSelected() == true )
      {
         tmp_Pattern = ProtocolConfigConstants.AcquisitionModeDirection.HORIZONTAL_RASTER;
      }
      else if ( m_HorizontalSerpentineRadioButton.isSelected() == true )
      {
         tmp_Pattern = ProtocolConfigConstants.AcquisitionModeDirection.HORIZONTAL_SNAKE;
      }
      else if ( m_VerticalRadioButton.isSelected() == true )
      {
         tmp_Pattern = ProtocolConfigConstants.AcquisitionModeDirection.VERTICAL_RASTER;
      }
      else if ( m_VerticalSerpentineRadioButton.isSelected() == true )
      {
         tmp_Pattern = ProtocolConfigConstants.AcquisitionModeDirection.VERTICAL_SNAKE;
      }

      return tmp_Pattern;
   }
   
   /**
    * Programmatic setSelected fires no action event, so the explicit call at the end is what
    * updates the picture and notifies listeners; for example, VERTICAL_SNAKE selects the vertical
    * serpentine button and fires VERTICAL_SNAKE. A null or unmatched value keeps the current
    * selection, but the event is still fired with that selection.
    */
   public void setPattern(ProtocolConfigConstants.AcquisitionModeDirection p_Pattern)
   {
      if ( p_Pattern == ProtocolConfigConstants.AcquisitionModeDirection.HORIZONTAL_RASTER )
      {
         m_HorizontalRadioButton.setSelected(true);
      }
      else if ( p_Pattern == ProtocolConfigConstants.AcquisitionModeDirection.VERTICAL_RASTER )
      {
         m_VerticalRadioButton.setSelected(true);
      }
      else if ( p_Pattern == ProtocolConfigConstants.AcquisitionModeDirection.HORIZONTAL_SNAKE )
      {
         m_HorizontalSerpentineRadioButton.setSelected(true);
      }
      else if ( p_Pattern == ProtocolConfigConstants.AcquisitionModeDirection.VERTICAL_SNAKE )
      {
         m_VerticalSerpentineRadioButton.setSelected(true);
      }
      
      _acquisitionOptionChanged();
   }
   
   /**
    * Only enablement changes; setPattern still changes the selection and fires events while the
    * buttons are locked.
    */
   public void lockUI()
   {
      m_HorizontalRadioButton.setEnabled(false);
      m_HorizontalSerpentineRadioButton.setEnabled(false);
      m_VerticalRadioButton.setEnabled(false);
      m_VerticalSerpentineRadioButton.setEnabled(false);
   }
   
   /**
    * Re-enables all four buttons and leaves the selection as it is.
    */
   public void unlockUI()
   {
      m_HorizontalRadioButton.setEnabled(true);
      m_HorizontalSerpentineRadioButton.setEnabled(true);
      m_VerticalRadioButton.setEnabled(true);
      m_VerticalSerpentineRadioButton.setEnabled(true);
   }
   
}
