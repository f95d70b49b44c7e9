package com.api.scripting;

/**
 * An objective lens, known by name, magnification and numerical aperture.
 */
public interface IJyObjective {
    // ********************************************************************************
    // Objective definition
    // ********************************************************************************
	
	// Identifier of the objective
    String getName();
    
    // Magnification
    double getMagnification();
    
    // Numerical aperture
    double getNumericalAperture();
    
    /**
     * Indent sets the nesting depth of the printed text.
     */
    void print(int indent);
}
