/*
 * Accepts names ending in .lic and orders files by absolute path.
 */
package com.api.framework.file.filters;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Comparator;

/**
 * LicenseFileFilter returns true if a file may
 * be a license file, false otherwise.
 */

public class LicenseFileFilter implements FilenameFilter, Comparator<File> {

    @Override
    public boolean accept(File dir, String name) {
        // The test is case-sensitive and ignores dir, so "A.LIC" is rejected.
        if (name.endsWith(".lic")) {
            return true;
        }

        return false;
    }

    @Override
    public int compare(File f1, File f2) {

        if ((f1 == null) && (f2 == null)) {
            return 0;
        }

        // Nulls sort after every file: null versus a file returns 1, and the reverse returns -1.
        if ((f1 == null) && (f2 != null)) {
            return 1;
        }

        if ((f1 != null) && (f2 == null)) {
            return -1;
        }

        String pathOne = f1.getAbsolutePath();
        String pathTwo = f2.getAbsolutePath();

        // Plain String order, so upper case sorts before lower case.
        return (pathOne.compareTo(pathTwo));

    }

}
