/*
 * Chooser filter keyed on the ome suffix, with a File overload for the chooser and a FileInfo
 * overload that tests only the name's suffix.
 */
package com.api.framework.file.filters;

import com.api.framework.file.FileInfo;
import com.api.framework.file.FileUtility;

import java.io.File;

/**
 * OmeImageFilter only accepts directories and files that end with ".ome"
 */
public class OmeImageFilter extends SuffixAwareFilter {

    public boolean accept(File f) {
        // The directory check comes first, so the suffix test applies only to non-directories.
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
        String suffix = FileUtility.getSuffixToLower(fileInfo.getName());

        if (suffix != null) {
            accept = _accept(suffix);
        }

        return accept;
    }

    private boolean _accept(String suffix) {
        // Exact, case-sensitive match, so only the text "ome" passes.
        return (suffix.equals("ome"));
    }

    // The description of this filter
    public String getDescription() {
        return "OME Image Files(*.ome)";
    }
}
