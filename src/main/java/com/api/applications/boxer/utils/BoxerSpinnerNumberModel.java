/*
 * Number model adding a small and a large step to SpinnerNumberModel's normal step. The format,
 * integer or double, is fixed by which constructor is used. Each of the six step methods adds to
 * or subtracts from m_PreviousValue rather than getValue(). A change listener refreshes that
 * snapshot on the event dispatch thread. A step that would pass the maximum or minimum returns
 * null, which the spinner's and editor's handlers hand to setValue(Object), where it is rejected.
 */
package com.api.applications.boxer.utils;

import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A model for a range of numeric objects with inc/dec support.  This class extends
 * the normal Sun SpinnerNumberModel:
 *
 * <ul>
 * <li> it will support a small and large increment
 * <li> it keeps a snapshot of the last value set, updated on the EDT
 * <li> increments are computed from that snapshot
 * </ul>
 *
 *
 */
public class BoxerSpinnerNumberModel extends SpinnerNumberModel
{
	/**
	 * The three step sizes. The constructors and setStepSize set them to step, step/10 and
	 * step*10, and the small and large ones can then be overridden separately.
	 */
	private double m_Increment;
	private double m_SmallIncrement;
	private double m_LargeIncrement;

	/**
	 * Set once per constructor to INTEGER_VALUE or DOUBLE_VALUE. It decides whether step results
	 * are truncated to int, and how the editor displays values.
	 */
	private final int  m_NumberFormat;

	/**
	 * The base the step methods add to; seeded in the constructors and refreshed by the listener
	 * from _initListener.
	 */
	private Object m_PreviousValue = null;

	public BoxerSpinnerNumberModel( final int value, final int minimum, final int maximum, final int stepSize )
	{
		super( value, minimum, maximum, stepSize );

		m_Increment = stepSize;
		// Integer division: a step of 25 gives 2, and any step below 10 gives 0.
		m_SmallIncrement = Integer.valueOf( stepSize / 10 );
		m_LargeIncrement = stepSize * 10;
		m_NumberFormat = BoxerNumberSpinnerConstants.INTEGER_VALUE;
		// Seeded here so the step methods have a base before any change event has fired.
		m_PreviousValue = getValue();
		
		_initListener();
	}

	public BoxerSpinnerNumberModel( final double value, final double minimum, final double maximum,
									final double stepSize )
	{
		super( value, minimum, maximum, stepSize );

		m_Increment = stepSize;
		m_SmallIncrement = stepSize / 10;
		m_LargeIncrement = stepSize * 10;
		m_NumberFormat = BoxerNumberSpinnerConstants.DOUBLE_VALUE;
		m_PreviousValue = getValue();
		
		_initListener();
	}

	private void _initListener( )
	{
		addChangeListener( new ChangeListener()
		{
			
			@Override
			public void stateChanged( ChangeEvent e )
			{
				Runnable evt = new Runnable()
				{
					@Override
					public void run( )
					{
						// The event source is this model, so this records its value as set.
						m_PreviousValue = ( ( BoxerSpinnerNumberModel ) e.getSource() ).getValue();
					}
				};
				
				// Off the event dispatch thread the snapshot is updated later through invokeLater,
				// so a step computed before that task runs still starts from the older value.
				if ( SwingUtilities.isEventDispatchThread() )
				{
					evt.run();
				}
				else
				{
					SwingUtilities.invokeLater( evt );
				}
			}
		} );
	}
	
	
	
	/**
	 * @return the increment
	 */
	public double getIncrement( )
	{
		return m_Increment;
	}
	
	public double getSmallIncrement( )
	{
		return m_SmallIncrement;
	}

	public void setSmallIncrement( double smallIncrement )
	{
		m_SmallIncrement = smallIncrement;
	}

	public double getLargeIncrement( )
	{
		return m_LargeIncrement;
	}

	public void setLargeIncrement( double largeIncrement )
	{
		m_LargeIncrement = largeIncrement;
	}

	/**
	 * @see javax.swing.SpinnerNumberModel#getNextValue()
	 */
	@Override
	public Object getNextValue( )
	{
		// With no snapshot the current value is returned unchanged.
		Object result = getValue();

		if ( m_PreviousValue != null )
		{
			// Inclusive limit test in doubles: with maximum 100 and snapshot 95, increment 10
			// gives 105 > 100, so null; increment 5 gives exactly 100, which is allowed.
			if ( ( ( Number ) getMaximum() ).doubleValue() >=
				( ( Number ) m_PreviousValue ).doubleValue() + m_Increment )
			{
				switch ( m_NumberFormat )
				{
					case BoxerNumberSpinnerConstants.INTEGER_VALUE:
						result = Double.valueOf( ( ( Number ) m_PreviousValue ).doubleValue() + m_Increment )
							.intValue();
						break;

					case BoxerNumberSpinnerConstants.DOUBLE_VALUE:
						result = Double.valueOf( ( ( Number ) m_PreviousValue ).doubleValue() + m_Increment )
							.doubleValue();
						break;
				}
			}
			else
			{
				// Null rather than the maximum, so a step that would overshoot leaves the value
				// where it is instead of clamping it.
				result = null;
			}
		}

		return result;
	}

	public Object getNextSmallValue( )
	{
		Object result = getValue();

		if ( m_PreviousValue != null )
		{
			if ( ( ( Number ) getMaximum() ).doubleValue() >=
				( ( Number ) m_PreviousValue ).doubleValue() + m_SmallIncrement )
			{
				switch ( m_NumberFormat )
				{
					case BoxerNumberSpinnerConstants.INTEGER_VALUE:
						// intValue truncates: snapshot 7 plus a small increment of 0.5 gives 7.5,
						// stored as 7, so the value does not move.
						result = Double.valueOf( ( ( Number ) m_PreviousValue ).doubleValue() + m_SmallIncrement )
							.intValue();
						break;

					case BoxerNumberSpinnerConstants.DOUBLE_VALUE:
						result = Double
							.valueOf( ( ( Number ) m_PreviousValue ).doubleValue() + m_SmallIncrement )
							.doubleValue();
						break;
				}
			}
			else
			{
				result = null;
			}
		}

		return result;
	}

	public Object getNextMajorValue( )
	{
		Object result = getValue();

		if ( m_PreviousValue != null )
		{
			if ( ( ( Number ) getMaximum() ).doubleValue() >=
				( ( Number ) m_PreviousValue ).doubleValue() + m_LargeIncrement )
			{
				switch ( m_NumberFormat )
				{
					case BoxerNumberSpinnerConstants.INTEGER_VALUE:
						result = Double.valueOf( ( ( Number ) m_PreviousValue ).doubleValue() + m_LargeIncrement )
							.intValue();
						break;

					case BoxerNumberSpinnerConstants.DOUBLE_VALUE:
						result = Double
							.valueOf( ( ( Number ) m_PreviousValue ).doubleValue() + m_LargeIncrement )
							.doubleValue();
						break;
				}
			}
			else
			{
				result = null;
			}
		}

		return result;
	}

	/**
	 * @see javax.swing.SpinnerNumberModel#getPreviousValue()
	 */
	@Override
	public Object getPreviousValue( )
	{
		Object result = getValue();

		if ( m_PreviousValue != null )
		{
			// With minimum 0 and increment 5, snapshot 3 gives -2 < 0 and so null, while snapshot
			// 5 gives 0, which is allowed.
			if ( ( ( Number ) getMinimum() ).doubleValue() <=
				( ( Number ) m_PreviousValue ).doubleValue() - m_Increment )
			{
				switch ( m_NumberFormat )
				{
					case BoxerNumberSpinnerConstants.INTEGER_VALUE:
						result = Double.valueOf( ( ( Number ) m_PreviousValue ).doubleValue() - m_Increment )
							.intValue();
						break;

					case BoxerNumberSpinnerConstants.DOUBLE_VALUE:
						result = Double.valueOf( ( ( Number ) m_PreviousValue ).doubleValue() - m_Increment )
							.doubleValue();
						break;
				}
			}
			else
			{
				result = null;
			}
		}

		return result;
	}

	public Object getPreviousSmallValue( )
	{
		Object result = getValue();

		if ( m_PreviousValue != null )
		{
			if ( ( ( Number ) getMinimum() ).doubleValue() <=
				( ( Number ) m_PreviousValue ).doubleValue() - m_SmallIncrement )
			{
				switch ( m_NumberFormat )
				{
					case BoxerNumberSpinnerConstants.INTEGER_VALUE:
						// Truncation goes toward zero: snapshot -3 minus 0.5 is -3.5, stored as
						// -3.
						result = Double
							.valueOf( ( ( Number ) m_PreviousValue ).doubleValue() - m_SmallIncrement )
							.intValue();
						break;

					case BoxerNumberSpinnerConstants.DOUBLE_VALUE:
						result = Double
							.valueOf( ( ( Number ) m_PreviousValue ).doubleValue() - m_SmallIncrement )
							.doubleValue();
						break;
				}
			}
			else
			{
				result = null;
			}
		}

		return result;
	}

	public Object getPreviousMajorValue( )
	{
		Object result = getValue();

		if ( m_PreviousValue != null )
		{
			if ( ( ( Number ) getMinimum() ).doubleValue() <=
				( ( Number ) m_PreviousValue ).doubleValue() - m_LargeIncrement )
			{
				switch ( m_NumberFormat )
				{
					case BoxerNumberSpinnerConstants.INTEGER_VALUE:
						result = Double
							.valueOf( ( ( Number ) m_PreviousValue ).doubleValue() - m_LargeIncrement )
							.intValue();
						break;

					case BoxerNumberSpinnerConstants.DOUBLE_VALUE:
						result = Double
							.valueOf( ( ( Number ) m_PreviousValue ).doubleValue() - m_LargeIncrement )
							.doubleValue();
						break;
				}
			}
			else
			{
				result = null;
			}
		}

		return result;
	}

	/**
	 * @see javax.swing.SpinnerNumberModel#setStepSize(java.lang.Number)
	 */
	@Override
	public void setStepSize( Number stepSize )
	{
		// The superclass call comes first, so a null step size throws before the increments
		// change.
		super.setStepSize( stepSize );
		switch ( m_NumberFormat )
		{
			case BoxerNumberSpinnerConstants.INTEGER_VALUE:
				// Recomputed from the new step, which overwrites any custom small or large
				// increment; in integer mode 2.5 becomes increment 2, small 0 and large 20.
				m_Increment = stepSize.intValue();
				m_SmallIncrement = Integer.valueOf( stepSize.intValue() / 10 );
				m_LargeIncrement = stepSize.intValue() * 10;
				break;

			case BoxerNumberSpinnerConstants.DOUBLE_VALUE:
				m_Increment = stepSize.doubleValue();
				m_SmallIncrement = Double.valueOf( stepSize.doubleValue() / 10 );
				m_LargeIncrement = stepSize.doubleValue() * 10;
				break;
		}

	}

	/**
	 * @param value
	 */
	public void setValue( Number value )
	{
		// Overload of setValue(Object), chosen only when the argument's static type is Number, so
		// the step handlers, which pass Object, go straight to the superclass instead.
		switch ( m_NumberFormat )
		{
			case BoxerNumberSpinnerConstants.INTEGER_VALUE:
				// Truncates, so 7.9 is stored as 7.
				super.setValue( value.intValue() );
				break;
				
			case BoxerNumberSpinnerConstants.DOUBLE_VALUE:
				// Skips super.setValue, and with it the change event, when the current value and
				// the argument agree after BoxerUtil.round to 5 places; both must be Double here.
				if ( ! BoxerUtil.round( ( Double ) this.getValue(), 5 ).equals( BoxerUtil.round( ( Double ) value, 5 ) ) )
				{
					super.setValue( value.doubleValue() );
				}
				break;
		}

	}

	/**
	 * @return the numberFormat
	 */
	public int getNumberFormat( )
	{
		// The editor reads this to decide whether to show an Integer or a double rounded to 5
		// places.
		return m_NumberFormat;
	}


}
