/*
 * An enumeration parameter whose choices are the excitation/emission filter pairs of the channels
 * in a settings object, optionally preceded by an empty pair. The choice list is rebuilt from the
 * stored settings on every getChoices call. update swaps the settings and, through the shared app
 * window's status display, reports a current choice that no longer matches any pair.
 */
package com.api.scripting.impl;

import com.api.applications.boxer.data.analysis.WavelengthPair;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.scripting.IJyAnalysis;
import com.api.scripting.IJyChannel;
import com.api.scripting.IJySettings;

import java.util.List;
import java.util.Vector;

public class JyWavelengthParameter extends JyEnumerationParameter
{
    IJySettings m_Settings = null;
    IJyAnalysis.Mode m_Mode = null;
    /**
     * When true, the choice list starts with an empty-named pair, so the parameter can hold no
     * channel.
     */
    boolean m_AllowNull = false;

    public JyWavelengthParameter(IJySettings settings)
    {
        this(settings,false);
    }

    public JyWavelengthParameter(IJySettings settings, boolean allowNull)
    {
        // The initial choices are built before the fields are set, so wvNames takes the
        // constructor arguments directly.
        super( wvNames(settings,allowNull) );
        m_AllowNull = allowNull;
        m_Settings = settings;
    }

    public IJySettings getSettings() { return m_Settings; }

    @Override
    public void update(IJySettings settings)
    {
        // With no analysis, the status message leaves out the analysis name.
        update(settings, null);
    }
    @Override
    public void update(IJySettings settings, IJyAnalysis analysis)
    {
        m_Settings = settings;
        Vector<Object> choices = wvNames(settings,m_AllowNull);
        
        // Membership uses equals on the pairs. The current choice is only reported here, not
        // cleared or replaced.
        if (m_CurrentChoice!=null && !choices.contains(m_CurrentChoice))
        {
            String analysisName = (analysis!=null) ? "'"+analysis.getUserName()+"' " : "";
            BoxerAppWindow.getSharedInstance()
                .displayStatus(
                    "Invalid Review Scan Channel Parameter",
                    "Review Scan Analysis " + analysisName + ": the channel selected ("+ m_CurrentChoice.toString()
                        + ") is not a channel in the protocol."
                    );
        }
    }
    @Override
    public Vector<Object>   getChoices()
    {
        return wvNames(m_Settings,m_AllowNull);
    }

    public static Vector<Object> wvNames(IJySettings settings)
    {
        return wvNames(settings,false);
    }
    public static Vector<Object> wvNames(IJySettings settings, boolean allowNull)
    {
        Vector<Object> choices = new Vector<Object>();

        // Null settings give an empty list even when allowNull is set, because the empty pair is
        // added only after this check.
        if (settings==null)
        {
            return choices;
        }
        if (allowNull)
        {
            choices.add( new WavelengthPair("","") );
        }

        List<IJyChannel> channels = settings.getChannels();
        if (channels!=null)
        {
            for (IJyChannel wl : channels)
            {
                choices.add( new WavelengthPair(wl.getExcitationFilterName(),wl.getEmissionFilterName()) );
            }
        }

        return choices;
    }

    public boolean getAllowNull()
    {
        return m_AllowNull;
    }
}
