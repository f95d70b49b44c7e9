/*
 * Shows each added log as a read-only text tab and can hand the same logs back as files.
 * addFileLog loads a file's text into its tab, while addVectorLog formats each ComparableLogRecord
 * as one line. Both also append a LogType to m_Logs in the order the tabs are added.
 * getLogsAsFiles walks that list, returning file logs by their path and writing vector logs to
 * temporary files.
 */
package com.api.ui.panels;

import com.api.framework.util.ComparableLogRecord;
import com.api.framework.util.Debug;
import com.api.framework.util.SortableVector;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * The LogViewerPanel class is a UI component to view multiple logs (from file
 * or vector) in a Tabbed Panel
 * 
 */
public class LogViewerPanel extends JPanel
{
    private static final long serialVersionUID = 4994735272729643536L;
    
    private final JTabbedPane m_LogTabs;
    /**
     * One entry per call to addFileLog or addVectorLog, kept in tab order; getLogsAsFiles reads
     * it.
     */
    private final Vector<LogType> m_Logs;
    
    //--------------------------------------------------------------------------
    public LogViewerPanel(final JFrame parent)
    {
        m_Logs = new Vector<LogType>();
        
        setLayout(new GridBagLayout());
        
        m_LogTabs = new JTabbedPane();
        
        // The tabbed pane takes all of the panel's space, since both weights are 1.0 and the fill
        // is BOTH.
        this.add(m_LogTabs, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }
    
    //--------------------------------------------------------------------------
    public void addFileLog(final String logFileFullPath, final String logLabel)
    {
        final JEditorPane logViewer = new JEditorPane();
        logViewer.setEditable(false);
        final JScrollPane logScrollPane = new JScrollPane(logViewer, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        
        // The tab and the LogType entry are added before reading, so a log whose file cannot be
        // opened still gets an empty tab and is still returned by getLogsAsFiles.
        m_LogTabs.addTab(logLabel, null, logScrollPane);

        final LogType log = new LogType(LogType.LOG_TYPE_FILE, logLabel, logFileFullPath);
        m_Logs.add(log);
        
        FileInputStream logFile = null;
        try {
            logFile = new FileInputStream(logFileFullPath);
            final BufferedInputStream bufferedLogFile = new BufferedInputStream(logFile);
            if (bufferedLogFile != null) {
                // Loads the whole stream as plain text, replacing whatever the pane held.
                logViewer.read(bufferedLogFile, "text/plain");
            }
        }
        catch (final Exception e)
        {
            //a log file that cannot be read leaves the tab empty.
        }
        finally {
            // logFile stays null when opening failed, so only a stream that was opened gets
            // closed.
            if (logFile != null) {
                try {
                    logFile.close();
                }
                catch (final Exception e)
                {
                    //a soft error can occur during closing the read stream.
                }
            }
        }
    }
    
    //--------------------------------------------------------------------------
    public void addVectorLog(SortableVector logVector, String logLabel)
    {
        final JEditorPane logViewer = new JEditorPane();
        logViewer.setEditable(false);
        final JScrollPane logScrollPane = new JScrollPane(logViewer, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        
        m_LogTabs.addTab(logLabel, null, logScrollPane);

        final LogType log = new LogType(LogType.LOG_TYPE_VECTOR, logLabel, logVector);
        m_Logs.add(log);
        
        final StringBuffer buffer = new StringBuffer();
        int vectorSize = logVector.size();
        for (int i = 0; i < vectorSize; i++) {
            // Every element must be a ComparableLogRecord; any other type throws
            // ClassCastException after the tab has already been added.
            ComparableLogRecord logRecord = (ComparableLogRecord)logVector.elementAt(i);
            buffer.append(_formatRecord(logRecord) + "\n");
        }
        // The text is a snapshot, so later changes to logVector do not update the tab, though
        // getLogsAsFiles rereads the vector.
        logViewer.setText(buffer.toString());
    }
    
    //--------------------------------------------------------------------------
    public Vector<File> getLogsAsFiles()
    {
        final Vector<File> logFiles = new Vector<File>();
        for (LogType log : m_Logs)
        {
            if (log.getType() == LogType.LOG_TYPE_FILE) {
                // File logs are returned by their stored path without checking that the file
                // exists.
                final File logFile = new File((String)log.getReference());
                logFiles.add(logFile);
            }
            else if (log.getType() == LogType.LOG_TYPE_VECTOR) {
                try
                {
                    // The label becomes the temp-file prefix; File.createTempFile rejects prefixes
                    // shorter than three characters with IllegalArgumentException, which the catch
                    // below handles.
                    final File logFile = File.createTempFile(log.getLabel(), ".log");
                    // Temporary files are deleted when the JVM exits, so callers must use them
                    // before then.
                    logFile.deleteOnExit();
                    final FileWriter fwriter = new FileWriter(logFile);
                    final BufferedWriter bwriter = new BufferedWriter(fwriter);
                    final SortableVector logVector = (SortableVector)log.getReference();
                    for (int i = 0; i < logVector.size(); i++) {
                        ComparableLogRecord logRecord = (ComparableLogRecord)logVector.elementAt(i);
                        bwriter.write(_formatRecord(logRecord) + "\n");
                        bwriter.newLine();
                    }
                    bwriter.close();
                    logFiles.add(logFile);
                }
                catch (final Exception e)
                {
                    // A failed vector log is reported and left out of the result, while the
                    // remaining logs are still processed.
                    Debug.fatal("Failed to send log " + log.getLabel(), e);
                }
            }
        }
        return logFiles;
    }

    //--------------------------------------------------------------------------
    private String _formatRecord(ComparableLogRecord logRecord) {
        // One line per record: timestamp, level name and message, with four spaces between each
        // pair.
        return logRecord.getTimeStampStr() + "    " + logRecord.getLevelAsString() + "    " + logRecord.getMessageStr();
    }

}//end LogViewerPanel.java
