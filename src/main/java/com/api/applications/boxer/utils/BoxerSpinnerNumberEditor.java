package com.api.applications.boxer.utils;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.panels.utils.HMSFormatter;
import com.api.framework.util.Debug;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Editor for a BoxerNumberSpinner. The value of the editor is shown by
 * a JFormattedTextField. Typed text is committed on TAB, ENTER and focus
 * loss, and the arrow keys step the value by the normal, small or large
 * increment.
 *
 */
public class BoxerSpinnerNumberEditor extends JSpinner.NumberEditor
{
	/**
	 * Keeps a reference to this editor for use inside the anonymous listeners.
	 */
	private final BoxerSpinnerNumberEditor		m_Instance;

	private final BoxerNumberSpinner	m_Spinner;
	private boolean m_EnforceLimits = false;
	
	private ChangeListener m_ChangeListener;


	/**
	 * Construct a JFormattedTextField editor for the JSpinner.
	 */
	public BoxerSpinnerNumberEditor( final BoxerNumberSpinner spinner )
	{
		super( spinner );

		m_Instance = this;
		m_Spinner = spinner;

		_init();
	}

	/**
	 * Set the flag for enforcing the minimum/maximum limits.  If true the 
	 * value entered is automatically changed if it is below the minimum, or 
	 * above the maximum.  If false then values outside this range are 
	 * assumed valid.  False by default.
	 * @param enforceIt
	 */
	public void enforceLimits( boolean enforceIt )
	{
		m_EnforceLimits = enforceIt;
	}
	
	/**
	 * @return whether the minimum/maximum limits are enforced
	 */
	public boolean isEnforcingLimits()
	{
		return m_EnforceLimits;
	}
	
	/**
	 * The new factory replaces the factory on the editor's text field.
	 */
	public void setNumberFormatter( JFormattedTextField.AbstractFormatterFactory numberFormatFactory )
	{
		getTextField().setFormatterFactory( numberFormatFactory );
	}
	
	/**
	 * Detaches both this editor and its change listener from the spinner so that a discarded
	 * editor stops receiving changes.
	 */
	public void release( )
	{
		m_Spinner.removeChangeListener( m_ChangeListener );
		m_Spinner.removeChangeListener( this );
	}

	private void _init( )
	{
		// All existing key listeners on the text field are replaced, including the default ones.
		setKeyListener( new KeyListener()
		{

			@Override
			public void keyTyped( KeyEvent event )
			{
			}

			@Override
			public void keyReleased( KeyEvent event )
			{
			}

			@Override
			public void keyPressed( KeyEvent event )
			{
				try
				{
					switch ( event.getKeyCode() )
					{

						// TAB is consumed after the commit.
						case KeyEvent.VK_TAB:
						case KeyEvent.VK_ENTER:
							commitValue( m_Instance.getTextField().getText() );
							event.consume();
							break;

						case KeyEvent.VK_UP:
							// Arrow keys use CTRL+SHIFT for the small step and CTRL for the large
							// step, the same as the mouse wheel.
							if ( event.isControlDown() && event.isShiftDown() )
							{
								m_Spinner.getModel().setValue( ( ( BoxerSpinnerNumberModel ) m_Spinner.getModel() ).getNextSmallValue() );
							}
							else if ( event.isControlDown() )
							{
								m_Spinner.getModel().setValue( ( ( BoxerSpinnerNumberModel ) m_Spinner.getModel() ).getNextMajorValue() );
							}
							else
							{
								m_Spinner.getModel().setValue( ( ( BoxerSpinnerNumberModel ) m_Spinner.getModel() ).getNextValue() );
							}
							event.consume();
							break;

						case KeyEvent.VK_DOWN:
							try
							{
								if ( event.isControlDown() && event.isShiftDown() )
								{
									m_Spinner.getModel().setValue( ( ( BoxerSpinnerNumberModel ) m_Spinner.getModel() ).getPreviousSmallValue() );
								}
								else if ( event.isControlDown() )
								{
									m_Spinner.getModel().setValue( ( ( BoxerSpinnerNumberModel ) m_Spinner.getModel() ).getPreviousMajorValue() );
								}
								else
								{
									m_Spinner.getModel().setValue( ( ( BoxerSpinnerNumberModel ) m_Spinner.getModel() ).getPreviousValue() );
								}
							}
							catch ( IllegalArgumentException e )
							{
								// Value beyond the limits; leave it unchanged.
							}
							event.consume();
							break;

					}
				}
				catch ( IllegalArgumentException e )
				{
					// Value beyond the limits; leave it unchanged.
				}

			}

		} );

		// Commit the typed text when the field loses focus.
		getTextField().addFocusListener( new FocusListener()
		{
			@Override
			public void focusLost( FocusEvent e )
			{
				commitValue( m_Instance.getTextField().getText().trim() );
			}

			@Override
			public void focusGained( FocusEvent e )
			{
			}
		} );

		// Show spinner changes in the model's number format.
		m_Spinner.addChangeListener( m_ChangeListener = new ChangeListener()
		{
			private boolean	m_IsListening	= true;

			@Override
			public void stateChanged( ChangeEvent e )
			{
				// The flag is cleared before it is tested, so the block below never runs while
				// this flag is in place; the text field is then updated only by the parent
				// NumberEditor's own listener.
				m_IsListening = false;

				try
				{
					if ( m_IsListening )
					{
						Double value = ( ( Number ) m_Spinner.getModel().getValue() ).doubleValue();
						switch ( ( ( BoxerSpinnerNumberModel ) m_Spinner.getModel() ).getNumberFormat() )
						{
							case BoxerNumberSpinnerConstants.INTEGER_VALUE:
								getTextField().setValue( new Integer( value.intValue() ) );
								break;

							case BoxerNumberSpinnerConstants.DOUBLE_VALUE:
								getTextField().setValue( BoxerUtil.round( value, 5 ) );
								break;
						}
					}
				}
				finally
				{
					m_IsListening = true;
				}
			}

		} );
	}

	/**
	 * @param value
	 */
	public void commitValue( String value )
	{
		// Input containing ':' is first converted by HMSFormatter into a plain number string. If
		// that fails a notice is shown, and the original text then usually fails to parse and
		// falls back to the old value.
		value = value.trim();

		// Special, try to cater for H:M:S.ms format
		if ( value.contains( ":" ) )
		{
			try
			{
				value = String.valueOf( new HMSFormatter().parseObject( value ) );
			}
			catch ( ParseException e )
			{
				EventNotifier.getInstance().notifyMainFrameRequest( MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Invalid input format",
					"Enter a number using the format 'hh:mm:ss.ss'" );
			}
		}

		double oldValue = ( ( Number ) m_Spinner.getModel().getValue() ).doubleValue();
		double min      = ( ( Number ) ( ( BoxerSpinnerNumberModel ) m_Spinner.getModel() ).getMinimum() ).doubleValue();
		double max      = ( ( Number ) ( ( BoxerSpinnerNumberModel ) m_Spinner.getModel() ).getMaximum() ).doubleValue();
		Double  showValue = null;

		try
		{
			// Parsing uses the default locale's NumberFormat, which reads a leading number and
			// ignores trailing text. For example, "12abc" becomes 12.
			showValue = NumberFormat.getNumberInstance().parse( value ).doubleValue();

			// Check if we need to enforce the minimum/maximum limits
			if ( m_EnforceLimits )
			{
				if ( showValue < min )
				{
					showValue = min;
				}
				else if ( showValue > max )
				{
					showValue = max;
				}
			}
		}
		catch ( ParseException e )
		{
			showValue = oldValue;
		}

		try
		{
			switch ( ( ( BoxerSpinnerNumberModel ) m_Spinner.getModel() ).getNumberFormat() )
			{
				case BoxerNumberSpinnerConstants.INTEGER_VALUE:
					// In integer format the value is truncated, so 3.9 becomes 3. In double format
					// it is rounded to 5 places, following the model.
					getTextField().setValue( new Integer( showValue.intValue() ) );
					break;

				case BoxerNumberSpinnerConstants.DOUBLE_VALUE:
					getTextField().setValue( BoxerUtil.round( showValue, 5 ) );
					break;
			}

			// commitEdit pushes the field's value into the spinner model.
			commitEdit();
		}
		catch ( ParseException e )
		{
			Debug.warn( this, "Parse exception in number spinner: " + e.getMessage() );
		}

	}

	public void setKeyListener( KeyListener listener )
	{
		JFormattedTextField editor = getTextField();

		KeyListener l[] = editor.getKeyListeners();

		for ( KeyListener listener2 : l )
		{
			editor.removeKeyListener( listener2 );
		}

		editor.addKeyListener( listener );
	}

	/**
	 * @param editable
	 */
	public void setTextFieldEditable( boolean editable )
	{
		getTextField().setEditable( editable );
	}

}
