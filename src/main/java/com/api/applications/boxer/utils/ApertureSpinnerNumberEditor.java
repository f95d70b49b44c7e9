package com.api.applications.boxer.utils;

import com.api.applications.boxer.ui.components.userdefined.ApertureSpinner;
import com.api.framework.util.Debug;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;

/**
 * An implementation of BoxerSpinnerNumberEditor used specifically for ApertureSpinner components.
 */
public class ApertureSpinnerNumberEditor extends BoxerSpinnerNumberEditor {
    
    /**
     * Lets the anonymous key listener refer to this editor.
     */
    private final ApertureSpinnerNumberEditor m_Instance = this;
    private final ApertureSpinner m_Spinner;
    
    public ApertureSpinnerNumberEditor(ApertureSpinner spinner)
    {
        super(spinner);
        m_Spinner = spinner;
        _init();
    }
    
    /**
     * Use of ApertureSpinnerNumberEditors should not limit value ranges.
     * 
     * @param enforcelimits true to enforce limits, false otherwise.
     * @throws UnsupportedOperationException always
     */
    @Override
    public void enforceLimits(boolean enforcelimits) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Initialize UI listeners.
     */
    private void _init()
    {
        setKeyListener(new KeyListener() 
        {
            @Override public void keyTyped(KeyEvent ev) { }

            // Up and down arrow keys as well as tab/enter 
            @Override
            public void keyPressed(KeyEvent ev) 
            {	
                try 
                {
                    switch(ev.getKeyCode())
                    {
                        case KeyEvent.VK_DOWN:
                            // The previous or next value can be null at the model bounds; setValue
                            // then throws IllegalArgumentException, handled below.
                            m_Spinner.setValue( m_Spinner.getPreviousValue() );	
                            ev.consume();
                            break;
                        case KeyEvent.VK_UP:
                            m_Spinner.setValue( m_Spinner.getNextValue() );	
                            ev.consume();
                            break;
                        case KeyEvent.VK_ENTER:
                        case KeyEvent.VK_TAB:
                            // Enter and Tab both commit the typed text through the clamping logic
                            // of commitValue.
                            commitValue( m_Instance.getTextField().getText() );
                            ev.consume();
                            break;
                        default:
                            break;	
                    }					
                } 
                catch (IllegalArgumentException ex) 
                { 
                    // On a rejected value the current model value is recommitted, which expects
                    // the model to hold a Double.
                    commitValue( Double.toString( (Double)m_Spinner.getValue() ) );
                }
            }

            @Override public void keyReleased(KeyEvent ev) { }
        });
    }
    
    /**
     * Coerces input value to acceptable range and then attempts to commit the value using the appropriate number formatter.
     * <br><br>
     * The number of rows is clamped to the spinner's minimum and maximum rows. If the resulting airy disk value lies outside
     * the model's range, or the input cannot be parsed, the current value is kept.
     * 
     * @param value the text to commit
     */
    @Override
    public void commitValue(String value)
    {
        /**
         * The limit spinner actually allows the user to specify the amount of rows, not the airy disk size. The actual airy disk size must
         * therefore be derived by converting airy disk to rows and then using that result to perform a final conversion to airy disk.
         */
        
        Double oldv = ((Number) m_Spinner.getModel().getValue()).doubleValue();
        Double min_ad = ((Number)((BoxerSpinnerNumberModel)m_Spinner.getModel()).getMinimum()).doubleValue();
        Double max_ad = ((Number)((BoxerSpinnerNumberModel)m_Spinner.getModel()).getMaximum()).doubleValue();
        Double ad = null;
        
        try 
        {
            ad = Double.parseDouble(value);
            
            // Converting to rows and back snaps any typed value onto a value reachable by a whole
            // row count.
            int num_rows = m_Spinner.getRowsValue( ad.doubleValue());
            int min_rows = m_Spinner.getMinRows();
            int max_rows = m_Spinner.getMaxRows();
            
            if(num_rows < min_rows)
            {
                num_rows = min_rows;
            }
            else if(num_rows > max_rows)
            {
                num_rows = max_rows;
            }
            
            // The snapped value is checked against the model range next; out of range keeps the
            // old value rather than clamping.
            ad = m_Spinner.getAiryDisk(num_rows);
            
            if(ad  < min_ad)
            {
                ad = oldv;
            }
            else if(ad > max_ad)
            {
                ad = oldv;
            }
            
        } 
        catch (NumberFormatException nfe) 
        { 
            ad = oldv; 
        }

        try
        {
            // Format 1 rounds to two decimals and format 0 truncates; any other format leaves the
            // text unchanged before commitEdit.
            switch( ((BoxerSpinnerNumberModel)getModel()).getNumberFormat() )
            {
                case BoxerNumberSpinnerConstants.DOUBLE_VALUE : // double format
                    getTextField().setValue(BoxerUtil.round(ad, 2));
                    break;
                case BoxerNumberSpinnerConstants.INTEGER_VALUE : // integer format
                    getTextField().setValue(ad.intValue());				
                    break;
                default:
                    break;				
            }
            commitEdit();	
        }
        catch(ParseException pe)
        {
            Debug.warn(this,"Parse exception in number spinner: " + pe.getMessage());
        }
    }	
}
