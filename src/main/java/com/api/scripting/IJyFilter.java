/*
 * Names an optical filter; the scanner lists its emission and excitation filters as this type.
 */
package com.api.scripting;

public interface IJyFilter {
    // ********************************************************************************
    // Filter definition
    // ********************************************************************************

	 String getName();

    void print(int indent);
}
