/*
 * Names a polychroic component; IJyScanner.getPolychroics lists the available ones, each printable
 * with an indent.
 */
package com.api.scripting;

public interface IJyPolychroic {
	// ********************************************************************************
	// Polychroic definition
	// ********************************************************************************

	String getName();

	void print(int indent);
}
