/*
 * Accepts names that wholly match the log pattern and sorts them by the number before .txt. The
 * comparator uses find(), so it reads the digits from the first match anywhere in a name.
 */
package com.api.framework.file.filters;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LogFileFilter returns true if a file may
 * be a valid log file, false otherwise.
 */

public class LogFileFilter implements FilenameFilter, Comparator<File> {

    /**
     * Group 1 holds the digits and may be empty.
     */
    private Pattern m_Pattern = Pattern.compile("INCellAnalyzer_log([0-9]*)\\.txt");

    @Override
    public boolean accept(File dir, String name) {
        return (m_Pattern.matcher(name).matches());
    }

    /**
     * Sorting in ascending numerical order; files without a number come last.
     *
     */
    @Override
    public int compare(File f1, File f2) {
        Long id1 = Long.MAX_VALUE;
        String strID1 = null;
        Long id2 = Long.MAX_VALUE;
        String strID2 = null;
        String str1 = f1.getName();
        String str2 = f2.getName();

        Matcher m1 = m_Pattern.matcher(str1);
        Matcher m2 = m_Pattern.matcher(str2);

        // No match or an empty group keeps MAX_VALUE; a digit run beyond long range makes
        // parseLong throw.
        if (m1.find() && (m1.groupCount() >= 1) && ((strID1 = m1.group(1)) != null) && (strID1.length() > 0)) {
            id1 = Long.parseLong(strID1);
        }

        if (m2.find() && (m2.groupCount() >= 1) && ((strID2 = m2.group(1)) != null) && (strID2.length() > 0)) {
            id2 = Long.parseLong(strID2);
        }

        // Example: numbers 2 and 10 give id1 = 2 and id2 = 10, so -1 puts 2 first, unlike text
        // order.
        if (id2 > id1) {
            return -1;
        }
        else if (id2 < id1) {
            return 1;
        }
        else {
            return 0;
        }
    }

}
