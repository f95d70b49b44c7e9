package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.AnalysisEvent;

import java.util.EventListener;

/**
 * This interface is implemented by any Cell Analysis Type class that would like to
 * be notified when a Cell Analysis Type is either added or removed from the database
 * or when the values are reset.
 *
 */
public interface AnalysisEventListener extends EventListener {

    /**
     * Called when a Cell Analysis Type is added to the AnalysisDatabase.
     *
     * @param e <code>AnalysisEvent</code>
     */
    public void analysisAdded(AnalysisEvent e);

    /**
     * Called when a active Cell Analysis Type is added from the AnalysisDatabase.
     *
     * @param e  <code>AnalysisEvent</code>
     */
    public void activeAnalysisAdded(AnalysisEvent e);

    /**
     * Called when a Cell Analysis Type is removed from the AnalysisDatabase.
     *
     * @param e <code>AnalysisEvent</code>
     */
    public void analysisRemoved(AnalysisEvent e);

    /**
     * Called when a active Cell Analysis Type is removed from the AnalysisDatabase.
     *
     * @param e  <code>AnalysisEvent</code>
     */
    public void activeAnalysisRemoved(AnalysisEvent e);

    /**
     * Called when values are reset in the Cell Analysis Type Table.
     *
     * @param e <code>AnalysisEvent</code>
     */
    public void analysesReset(AnalysisEvent e);

}//end AnalysisEventListener
