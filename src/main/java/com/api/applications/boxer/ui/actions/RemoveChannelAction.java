package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Remove a Wavelength from the current protocol.
 */
public class RemoveChannelAction extends AbstractAction
{
    /**
     * Allow the wavelength to be easily removed without needing to create an instance.
     *
     * @param wavelength - the Wavelength to remove
     */
    public static void exec(Wavelength wavelength)
    {
        // The throwaway instance's own field is unused here; only the argument is removed.
        new RemoveChannelAction(null).execute(wavelength);
    }

    /** the Wavelength to remove */
    private Wavelength  m_Wavelength   = null;

    /**
     * Create an action to delete the specified wavelength.
     *
     * @param wavelength - the Wavelength to remove
     */
    public RemoveChannelAction(Wavelength wavelength)
    {
        m_Wavelength = wavelength;
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        execute(m_Wavelength);
    }

    private void execute(Wavelength wavelength)
    {
        List<Wavelength> wavelengths = ProtocolConfig.getCurrentProtocol().getWavelengths();
        ArrayList<Wavelength> tmpWave = new ArrayList<Wavelength>();

        Wavelength curWaveLength = NonProtocolModel.getInstance().getCurrentWavelength();

        // get the deleted index first
        int iDeletedIndex = -1;
        int iCurIndex = 0;
        // Matches by identity, not equals, and records the position so a neighbour can become
        // current afterwards.
        for (Wavelength waveLength : wavelengths)
        {
            if(waveLength != wavelength)
            {
                tmpWave.add(waveLength);
            }
            else
            {
                iDeletedIndex = iCurIndex;
            }
            iCurIndex++;
        }
                
        // The protocol gets a new list rather than having the old one mutated.
        ProtocolConfig.getCurrentProtocol().setWavelengths(tmpWave);
           
        // if the current wavelength is deleted, we must reset the current wavelength
        // maybe null
        if(wavelength == curWaveLength)
        {
           if(iDeletedIndex != -1 && tmpWave.size() > 0)
           {
              // Picks the wavelength that moved into the removed slot, or the new last one when
              // the removed item was last: removing index 2 of 3 selects index 1.
              NonProtocolModel.getInstance().setCurrentWavelength(tmpWave.get(Math.min(iDeletedIndex, tmpWave.size() - 1)));
           }
           else
           {
              // Clears the selection when the list is empty or the removed wavelength was not in
              // it, which also covers both being null.
              NonProtocolModel.getInstance().setCurrentWavelength(null);
           }
        }
    }
}
