/*
 * Swing chooser filter for otf files: directories pass via the superclass, and other files and
 * FileInfo names pass when their suffix equals otf.
 */
package com.api.framework.file.filters;

import com.api.framework.file.FileInfo;
import com.api.framework.file.FileUtility;

import java.io.File;

public class OtfImageFilter extends SuffixAwareFilter {

    public boolean accept(File f) {
        boolean accept = super.accept(f);
        if (!accept) {
            String suffix = getSuffix(f);
            if (suffix != null) {
                accept = _accept(suffix);
            }
        }

        return accept;
    }

    public boolean accept(FileInfo fileInfo) {
        boolean accept = false;
        // There is no directory test for FileInfo; a null suffix leaves it rejected.
        String suffix = FileUtility.getSuffixToLower(fileInfo.getName());
        if (suffix != null) {
            accept = _accept(suffix);
        }

        return accept;
    }

    private boolean _accept(String suffix) {
        // Case-sensitive, so "OTF" passes only if FileUtility lowers it.
        return (suffix.equals("otf"));
    }

    // The description of this filter
    public String getDescription() {
        return "Optical Transfer Function (*.otf)";
    }

}
