package com.api.scripting.impl;

import com.api.scripting.IJyAnalysis;
import com.api.scripting.IJySettings;

import java.util.Vector;

/**
 *  Enumeration parameter
 *  Used in the web application to give choices to the user
 *  in selecting an option
 */
public class JyEnumerationParameter {

    protected Vector<Object> m_Choices;
    protected Object m_CurrentChoice = null;
    
    /**
     * The first choice becomes the current one; with a null or empty vector the current choice
     * stays null. The vector is kept as given, not copied.
     */
    public JyEnumerationParameter(Vector<Object> choices) {
        m_Choices = choices;

        if(m_Choices != null && m_Choices.size() > 0) {
            m_CurrentChoice =  m_Choices.elementAt(0);
        }
    }

    public void update(IJySettings settings, IJyAnalysis ana) {
    }
    
    /**
     * Update anything that might depend on the value in the enumeration
     * @param settings The AnalysisSettings with the SettingValue matching the Name for this enumeration.
     */
    public void update(IJySettings settings) {
    }
    
    public Vector<Object> getChoices() {
        return m_Choices;
    }
    
    /**
     * The choice is not checked against getChoices().
     */
    public void setCurrentChoice(Object choice) {
        m_CurrentChoice = choice;
    }

    public Object getCurrentChoice() {
        return m_CurrentChoice;
    }

    /**
     * Gives an empty string while there is no current choice.
     */
    public String toString() {
        String str = "";
        if(m_CurrentChoice != null) {
            str = m_CurrentChoice.toString();
        }
        return str;
    }
}
