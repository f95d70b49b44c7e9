/*
 * Supplies an annotation string and a flag for prepending it.
 */
package com.api.applications.boxer.ui.components.userdefined;

	public interface IRunTiffNamingOptions{

		public boolean isPrependAnnotation();
		public String getAnnotation();
	}
