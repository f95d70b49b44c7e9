/*
 * A scan field given by its X and Y offsets; settings list fields, and each stack image refers to
 * one.
 */
package com.api.scripting;

public interface IJyField {
    // ********************************************************************************
    // Field definition
    // ********************************************************************************
	
	double getOffsetX();
	
	double getOffsetY();
	
    void print(int indent);
}
