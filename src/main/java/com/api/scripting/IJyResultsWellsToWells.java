/*
 * Results mapping well IDs to a WellStatus, settable per well or for all.
 */
package com.api.scripting;

public interface IJyResultsWellsToWells extends IJyResults {
	
	void setStatusAll(WellStatus status);
    void set(String wellId, WellStatus status);
    WellStatus get(String wellId);
}
