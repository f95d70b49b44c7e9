/*
 * Swing spinner whose arrow buttons and mouse wheel step a BoxerSpinnerNumberModel by its normal,
 * small or large increment. After the superclass constructor has built the UI, _init removes the
 * default listeners from the two arrow buttons and from the spinner's own wheel listeners. It then
 * installs handlers that choose the step from the modifier keys and pass the model's next or
 * previous value to setValue(Object). At a limit that value is null, which SpinnerNumberModel
 * rejects with IllegalArgumentException; the handlers catch it, so the value stays put.
 * createEditor pairs the model with a BoxerSpinnerNumberEditor, and the remaining methods forward
 * formatting, editability, limits and increments to the model or to that editor.
 */
package com.api.applications.boxer.utils;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * A number spinner supporting normal, small and large increments via the
 * arrow buttons, the mouse wheel and the keyboard.
 *
 */
public class BoxerNumberSpinner extends JSpinner
{
	/**
	 * HTML hint fragments describing the modifier keys; the second leaves out the SHIFT
	 * (one-tenth) line.
	 */
	public static final String ToolTipHtmlSnippet = "<BR><Table cellpadding=\"0\"><TR><TD><I>Hint:</I></TD><TD>CTRL+arrow = 10 x Increment</TD></TR><TR><TD></TD><TD>SHIFT+arrow=Increment/10</TD></TR></TABLE>";
	public static final String ToolTipHtmlBigOnlySnippet = "<BR><Table cellpadding=\"0\"><TR><TD><I>Hint:</I></TD><TD>CTRL+arrow = 10 x Increment</TD></TR></TABLE>";

	/**
	 * Held with its concrete type so the small and major step methods can be called without
	 * casting getModel(); setModel keeps it in step with the superclass model.
	 */
	private BoxerSpinnerNumberModel model = null;

	/**
	 * Creates a spinner with an integer model starting at 0 with a step of 1, so the arrow and
	 * wheel handlers have a model to step.
	 */
	public BoxerNumberSpinner()
	{
		// With a step of 1 the integer model derives a small step of 1/10 = 0 by integer division
		// and a large step of 10.
		this( new BoxerSpinnerNumberModel( 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1 ) );
	}

	/**
	 * Creates a spinner for the given model.
	 *
	 * @param model
	 */
	public BoxerNumberSpinner( BoxerSpinnerNumberModel model )
	{
		super( model );
		this.model = model;
		// Must run after super(model), because the superclass constructor installs the UI whose
		// arrow buttons _init rewires.
		_init();
	}


	private void _init( )
	{
		setIncrementActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent event )
			{
				try
				{
					// SHIFT takes the small step and CTRL the large one; when both are down SHIFT
					// wins here, while the wheel and the editor's arrow keys need CTRL+SHIFT for
					// the small step.
					if ( ( event.getModifiers() & InputEvent.SHIFT_MASK ) != 0 )
					{
						// getNextSmallValue returns Object, so this resolves to
						// SpinnerNumberModel.setValue(Object), not the model's setValue(Number)
						// overload; the null returned past the maximum makes that call throw
						// IllegalArgumentException, caught below.
						model.setValue( model.getNextSmallValue() );
					}
					else if ( ( event.getModifiers() & InputEvent.CTRL_MASK ) != 0 )
					{
						model.setValue( model.getNextMajorValue() );
					}
					else
					{
						model.setValue( model.getNextValue() );
					}
				}
				catch ( IllegalArgumentException e )
				{
					// Value beyond the limits; leave it unchanged.
				}
			}

		} );

		setDecrementActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent event )
			{
				try
				{
					if ( ( event.getModifiers() & InputEvent.SHIFT_MASK ) != 0 )
					{
						model.setValue( model.getPreviousSmallValue() );
					}
					else if ( ( event.getModifiers() & InputEvent.CTRL_MASK ) != 0 )
					{
						model.setValue( model.getPreviousMajorValue() );
					}
					else
					{
						model.setValue( model.getPreviousValue() );
					}
				}
				catch ( IllegalArgumentException e )
				{
					// Value beyond the limits; leave it unchanged.
				}
			}

		} );

		setMouseWheelListener( new MouseWheelListener()
		{
			@Override
			public void mouseWheelMoved( MouseWheelEvent event )
			{
				try
				{
					// Negative rotation (wheel moved away from the user) steps up and positive
					// rotation steps down; a rotation of zero changes nothing.
					if ( event.getWheelRotation() < 0 )
					{
						// CTRL+SHIFT gives the small step, CTRL alone the large one, and no
						// modifier the normal one.
						if ( event.isControlDown() && event.isShiftDown() )
						{
							model.setValue( model.getNextSmallValue() );
						}
						else if ( event.isControlDown() )
						{
							model.setValue( model.getNextMajorValue() );
						}
						else
						{
							model.setValue( model.getNextValue() );
						}
					}
					else if ( event.getWheelRotation() > 0 )
					{
						if ( event.isControlDown() && event.isShiftDown() )
						{
							model.setValue( model.getPreviousSmallValue() );
						}
						else if ( event.isControlDown() )
						{
							model.setValue( model.getPreviousMajorValue() );
						}
						else
						{
							model.setValue( model.getPreviousValue() );
						}
					}
				}
				catch ( IllegalArgumentException e )
				{
					// Value beyond the limits; leave it unchanged.
				}
			}

		} );
	}



	/**
	 * Create an editor
	 */
	protected JComponent createEditor( SpinnerModel model )
	{
		// Runs from the superclass constructor, before the model field is set. The Boxer model
		// test has to come before the SpinnerNumberModel test, because the Boxer model is a
		// subclass and would otherwise get the plain NumberEditor.
		if ( model instanceof BoxerSpinnerNumberModel )
		{
			return new BoxerSpinnerNumberEditor( this );
		}
		else if ( model instanceof SpinnerDateModel )
		{
			return new DateEditor( this );
		}
		else if ( model instanceof SpinnerListModel )
		{
			return new ListEditor( this );
		}
		else if ( model instanceof SpinnerNumberModel )
		{
			return new NumberEditor( this );
		}
		else
		{
			return new DefaultEditor( this );
		}
	}


	/**
	 * Has an effect only when the current editor is a BoxerSpinnerNumberEditor; with any other
	 * editor the call does nothing.
	 */
	public void enforceLimits( boolean enforceIt )
	{
		if ( getEditor() instanceof BoxerSpinnerNumberEditor )
			( ( BoxerSpinnerNumberEditor ) getEditor() ).enforceLimits( enforceIt );
	}

	public double getIncrement( )
	{
		return model.getIncrement();
	}
	public double getSmallIncrement( )
	{
		return model.getSmallIncrement();
	}

	public void setSmallIncrement( double smallIncrement )
	{
		model.setSmallIncrement( smallIncrement );
	}

	public double getLargeIncrement( )
	{
		return model.getLargeIncrement();
	}

	public void setLargeIncrement( double largeIncrement )
	{
		model.setLargeIncrement( largeIncrement );
	}

	@Override
	public void processEvent( AWTEvent event )
	{
		super.processEvent( event );

	}

	public void setNumberFormatter( JFormattedTextField.AbstractFormatterFactory numberFormatFactory )
	{
		if ( getEditor() instanceof BoxerSpinnerNumberEditor )
		{
			( ( BoxerSpinnerNumberEditor ) getEditor() ).setNumberFormatter( numberFormatFactory );
		}
	}

	/**
	 * @param editable
	 */
	public void setTextFieldEditable( boolean editable )
	{
		if ( getEditor() instanceof BoxerSpinnerNumberEditor )
		{
			( ( BoxerSpinnerNumberEditor ) getEditor() ).setTextFieldEditable( editable );
		}
	}

	public void setModel( BoxerSpinnerNumberModel spinnerModel )
	{
		// Read before super.setModel, because that call can replace the editor through
		// createEditor, and a fresh BoxerSpinnerNumberEditor starts with enforcement off; the flag
		// is then copied onto whichever editor is current.
		boolean isEnforceLimits = false;

		if ( getEditor() instanceof BoxerSpinnerNumberEditor )
		{
			isEnforceLimits = ( ( BoxerSpinnerNumberEditor ) getEditor() ).isEnforcingLimits();
		}

		super.setModel( spinnerModel );
		this.model = spinnerModel;

		if ( getEditor() instanceof BoxerSpinnerNumberEditor )
		{
			try
			{
				( ( BoxerSpinnerNumberEditor ) getEditor() ).enforceLimits( isEnforceLimits );
			}
			catch ( UnsupportedOperationException e )
			{
				// Do nothing.
			}
		}
	}

	/**
	 * @param minimum the minimum to set
	 */
	public void setMinimum( Comparable minimum )
	{
		// Same read-and-reapply of the limit flag around the model change as in setModel.
		boolean isEnforceLimits = false;

		if ( getEditor() instanceof BoxerSpinnerNumberEditor )
		{
			isEnforceLimits = ( ( BoxerSpinnerNumberEditor ) getEditor() ).isEnforcingLimits();
		}

		model.setMinimum( minimum );

		if ( getEditor() instanceof BoxerSpinnerNumberEditor )
		{
			try
			{
				( ( BoxerSpinnerNumberEditor ) getEditor() ).enforceLimits( isEnforceLimits );
			}
			catch ( UnsupportedOperationException e )
			{
				// Do nothing.
			}
		}

	}

	/**
	 * @return the maximum
	 */
	public Comparable getMaximum()
	{
		return model.getMaximum();
	}

	public Comparable getMinimum()
	{
		return model.getMinimum();
	}

	/**
	 * @param maximum the maximum to set
	 */
	public void setMaximum( Comparable maximum )
	{
		boolean isEnforceLimits = false;

		if ( getEditor() instanceof BoxerSpinnerNumberEditor )
		{
			isEnforceLimits = ( ( BoxerSpinnerNumberEditor ) getEditor() ).isEnforcingLimits();
		}

		model.setMaximum( maximum );

		if ( getEditor() instanceof BoxerSpinnerNumberEditor )
		{
			try
			{
				( ( BoxerSpinnerNumberEditor ) getEditor() ).enforceLimits( isEnforceLimits );
			}
			catch ( UnsupportedOperationException e )
			{
				// Do nothing.
			}
		}

	}

	public void setIncrementActionListener( ActionListener listener )
	{
		// Relies on the look and feel placing the increment button at child index 0 (index 1 for
		// decrement); if that child is not a JButton nothing happens. Every existing action
		// listener is removed first, so a click runs only the given one.
		if ( getComponent( 0 ) instanceof JButton )
		{
			JButton spinnerIncrement = ( JButton ) getComponent( 0 );

			ActionListener l[] = spinnerIncrement.getActionListeners();

			for ( ActionListener listener2 : l )
			{
				spinnerIncrement.removeActionListener( listener2 );
			}

			spinnerIncrement.addActionListener( listener );
		}
	}

	public void setDecrementActionListener( ActionListener listener )
	{
		if ( getComponent( 1 ) instanceof JButton )
		{
			JButton spinnerDecrement = ( JButton ) getComponent( 1 );

			ActionListener l[] = spinnerDecrement.getActionListeners();

			for ( ActionListener listener2 : l )
			{
				spinnerDecrement.removeActionListener( listener2 );
			}

			spinnerDecrement.addActionListener( listener );
		}

	}

	public void setMouseWheelListener( MouseWheelListener listener )
	{
		// Removes every wheel listener registered on the spinner itself so that only the given one
		// reacts; listeners on child components are untouched.
		MouseWheelListener l[] = getMouseWheelListeners();

		for ( MouseWheelListener listener2 : l )
		{
			removeMouseWheelListener( listener2 );
		}

		addMouseWheelListener( listener );
	}

	public void doClickUp() {

		// The assertion is checked only when assertions are enabled. doClick fires the button's
		// action listeners, which means the step handler installed by _init.
		assert SwingUtilities.isEventDispatchThread();

		// Casts without the instanceof check used in setIncrementActionListener, so a non-button
		// child at index 0 throws ClassCastException.
		JButton b = (JButton) this.getComponent( 0 );
		b.doClick();

	}

	public void doClickDown() {
		assert SwingUtilities.isEventDispatchThread();

		JButton b = (JButton) this.getComponent( 1 );
		b.doClick();
	}

}
