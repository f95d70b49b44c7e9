/*
 * Abstract chooser filter built from a regular expression: directories always pass, and other
 * files pass only when matches() covers their entire name, not a substring.
 */
package com.api.framework.file.filters;

import java.io.File;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

public abstract class RegexFileFilter extends FileFilter {
	
	Pattern m_Pattern = null;

    public RegexFileFilter(String pattern) {
    	m_Pattern = Pattern.compile(pattern);
    }

    public boolean accept(File f) {
        return (f.isDirectory() || 
        		(m_Pattern.matcher(f.getName())).matches());
    }

}
