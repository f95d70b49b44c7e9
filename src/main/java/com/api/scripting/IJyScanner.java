/*
 * Inventory of scanner hardware: the camera CCD plus the lists of objectives, polychroics,
 * emission filters and excitation filters, each type with its own print method taking an indent.
 */
package com.api.scripting;

import java.util.List;

public interface IJyScanner {
    // ********************************************************************************
    // Scanner definition
    // ********************************************************************************

    IJyCameraCCD getCameraCCD();

    List<IJyObjective> getObjectives();

    List<IJyPolychroic> getPolychroics();

    List<IJyFilter> getEmissionFilters();

    List<IJyFilter> getExcitationFilters();
    
    void print(int indent);
}
