/*
 * Shows a log file as a read-only, sortable table with one row per record and a user-chosen set of
 * columns. _loadLog maps the file into memory, splits it into records with a regular expression
 * and feeds each record as a LogEntry to DisplayLogPanel, which passes it to LogTableModel. The
 * shared m_ColumnFilter map drives the column checkboxes, the model's list of active columns and
 * the widths reapplied after each column change. The host must install the menu bar from
 * getMenuBar and call open to load the default log file.
 */
package com.api.applications.boxer.ui.frames.panels;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.IUICheckBoxMenuItem;
import com.api.applications.boxer.utils.BoxerUtil;
import com.api.framework.util.SimpleImageIcon;
import com.api.ui.dialogs.FileChooser;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.text.BreakIterator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * DisplayLogInternalFramePanel provides content panel for the
 * DisplayLogInternalFrame.
 * 
 * The DisplayLogInternalFramePanel displays selected content (columns) of
 * the application log file in a table view. In the table,
 * each row represents one record in the log file and each column
 * represents a field of each record.
 * 
 * The user can add additional content column from menu options.
 * The user can drag and drop to change the arrangement of the columns. 
 * The content of each column can be sorted/listed from each column's header.
 * 
 */
public class DisplayLogInternalFramePanel extends JPanel implements IDisplayLogUI {
    private static final long serialVersionUID = 7312883109307464497L;

    /**
     * Parent of the file dialog and owner of the wait cursor shown while loading and sorting.
     */
    private final BoxerAppWindow m_MainFrame;
    private FileChooser m_FileChooser = null;

    private JButton m_RefreshButton;

    /**
     * Null means the next load falls back to the application's default log file; otherwise it is
     * the file chosen through File > Open.
     */
    private File m_LogFile = null;
    private DisplayLogPanel m_TablePanel;

    /**
     * Visibility of each column kind; it must hold all five keys, since resetFilterButtons and
     * LogTableModel.resetColumns unbox each value.
     */
    private HashMap<ColumnIndex, Boolean> m_ColumnFilter = new HashMap<ColumnIndex, Boolean>();
    private JCheckBoxMenuItem m_TimeItem;
    private JCheckBoxMenuItem m_DateItem;
    private JCheckBoxMenuItem m_SourceItem;
    private JCheckBoxMenuItem m_TypeItem;
    private JCheckBoxMenuItem m_MsgItem;
    private JMenuItem m_OpenItem;
    private JMenuItem m_CloseItem;
    private JMenuBar m_MenuBar;

    /**
     * _init must run first, because resetFilterButtons needs both the menu items and the table
     * panel. The listeners are added last, so the initial setSelected calls do not fire them.
     */
    public DisplayLogInternalFramePanel(final BoxerAppWindow mainFrame) {
        this.setLayout(new BorderLayout());
        // The panel prefers two thirds of the main window in each direction; for example, a
        // 1200x900 window gives 800x600.
        final int nwidth = (mainFrame.getWidth() * 2) / 3;
        final int nheight = (mainFrame.getHeight() * 2) / 3;
        this.setPreferredSize(new Dimension(nwidth, nheight));
        this.setLocation(60, 40);
        m_MainFrame = mainFrame;
        _init();
        resetFilterButtons();

        _addListeners();
    }

    public JMenuBar getMenuBar() {
        return m_MenuBar;
    }

    /**
     * Dropping any file picked by the user makes _loadLog reload the default log file.
     */
    public void open() {
        // when the internal frame is opened, always reread the log file now
        m_LogFile = null;
        _loadLog();
    }

    private void _init() {

        // these are the columns of the log/table that can be set by user
        m_ColumnFilter.put(ColumnIndex.COL_DATE, false);
        m_ColumnFilter.put(ColumnIndex.COL_TIME, true);
        m_ColumnFilter.put(ColumnIndex.COL_TYPE, false);
        m_ColumnFilter.put(ColumnIndex.COL_SOURCE, false);
        m_ColumnFilter.put(ColumnIndex.COL_MSG, true);

        // The chooser starts in the application's log folder, allows only files and lists only
        // directories and .txt files.
        m_FileChooser = new FileChooser(BoxerUtil.getSharedInstance().getLogFolder());
        m_FileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        m_FileChooser.setFileFilter(new LogFileChooserFilter());
        m_FileChooser.setDialogTitle("Select Log File");

        _addMenuBar();

        m_TablePanel = new DisplayLogPanel();
        add(m_TablePanel, BorderLayout.CENTER);

        final JPanel southPanel = new JPanel();
        southPanel.setLayout(new GridBagLayout());
        final GridBagConstraints constraints = new GridBagConstraints();

        // The empty filler label takes all spare width (weightx 1), which pushes the Refresh
        // button to the right edge.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        final JLabel fillerLabel = new JLabel("");
        southPanel.add(fillerLabel, constraints);

        m_RefreshButton = new JButton("Refresh");
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.weightx = 0;
        constraints.insets = new Insets(4, 4, 4, 4);
        southPanel.add(m_RefreshButton, constraints);

        add(southPanel, BorderLayout.SOUTH);
    }

    /**
     * Builds only the menus and items; it adds no listeners, and the column checkboxes are not
     * synchronized until resetFilterButtons runs.
     */
    private void _addMenuBar() {
        m_MenuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        m_MenuBar.add(fileMenu);
        m_OpenItem = new JMenuItem("Open...", SimpleImageIcon.loadImageIcon("/images/open20.png"));
        fileMenu.add(m_OpenItem);
        m_CloseItem = new JMenuItem("Close");
        fileMenu.add(m_CloseItem);

        JMenu opMenu = new JMenu("Columns");
        m_MenuBar.add(opMenu);

        m_DateItem = new IUICheckBoxMenuItem("Date");
        opMenu.add(m_DateItem);
        m_TimeItem = new IUICheckBoxMenuItem("Time");
        opMenu.add(m_TimeItem);
        m_TypeItem = new IUICheckBoxMenuItem("Type");
        opMenu.add(m_TypeItem);
        m_SourceItem = new IUICheckBoxMenuItem("Source");
        opMenu.add(m_SourceItem);
        m_MsgItem = new IUICheckBoxMenuItem("Message");
        opMenu.add(m_MsgItem);

    }

    private void _addListeners() {

        m_OpenItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // If the dialog is cancelled, the current file and table stay as they are.
                final int choice = m_FileChooser.showDialog(m_MainFrame, "Open");
                if (choice == JFileChooser.APPROVE_OPTION) {
                    m_LogFile = m_FileChooser.getSelectedFile();
                    _loadLog();
                }
            }
        });

        m_CloseItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // After Close, a later Refresh reads the default log file because m_LogFile is
                // null.
                m_TablePanel.clearTable();
                m_LogFile = null;
            }
        });

        // Each column checkbox records its new state in m_ColumnFilter and then rebuilds the table
        // columns; unchecking all five leaves a table with no columns.
        m_DateItem.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(final ItemEvent e) {
                m_ColumnFilter.put(ColumnIndex.COL_DATE, e.getStateChange() == ItemEvent.SELECTED);
                m_TablePanel.resetTableColumns();
            }
        });

        m_TimeItem.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(final ItemEvent e) {
                m_ColumnFilter.put(ColumnIndex.COL_TIME, e.getStateChange() == ItemEvent.SELECTED);
                m_TablePanel.resetTableColumns();
            }
        });

        m_TypeItem.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(final ItemEvent e) {
                m_ColumnFilter.put(ColumnIndex.COL_TYPE, e.getStateChange() == ItemEvent.SELECTED);
                m_TablePanel.resetTableColumns();
            }
        });

        m_SourceItem.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(final ItemEvent e) {
                m_ColumnFilter.put(ColumnIndex.COL_SOURCE, e.getStateChange() == ItemEvent.SELECTED);
                m_TablePanel.resetTableColumns();
            }
        });

        m_MsgItem.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(final ItemEvent e) {
                m_ColumnFilter.put(ColumnIndex.COL_MSG, e.getStateChange() == ItemEvent.SELECTED);
                m_TablePanel.resetTableColumns();
            }
        });

        m_RefreshButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Rereads the current file (the chosen one, or the default), replacing all rows.
                _loadLog();
            }
        });

    }

    /**
     * Clears the table, then adds one row per record that parses. Records that fail to parse are
     * skipped, and an error dialog is shown if the file can't be opened, mapped or decoded.
     */
    private void _loadLog() {
        if (m_LogFile == null) {
            m_LogFile = new File(BoxerUtil.getSharedInstance().getFullLogFileName());
        }
        if (!m_LogFile.exists() || !m_LogFile.canRead()) {
            JOptionPane.showMessageDialog(null, "The log file could not be read.", "Can't read log file",
                    JOptionPane.ERROR_MESSAGE);
        }

        // open the log file and read the records
        m_TablePanel.clearTable();
        // Declared outside the try so the finally block can close it.
        FileInputStream fis = null;
        try {
            m_MainFrame.setCurrentCursor(new Cursor(Cursor.WAIT_CURSOR));
            fis = new FileInputStream(m_LogFile);
            final FileChannel fc = fis.getChannel();

            // Parses the log's stamp: two-digit month and day, four-digit year, then hours,
            // minutes, seconds and milliseconds, separated by colons.
            final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss:SSS");
            // map the whole file into memory
            final MappedByteBuffer mbb = fc.map(FileChannel.MapMode.READ_ONLY, 0, (int) fc.size());

            // grab all the text from the file
            final Charset charset = Charset.forName("8859_1");
            final CharsetDecoder decoder = charset.newDecoder();
            final CharBuffer cb = decoder.decode(mbb);

            // loop through to pick up the records 
            final String WS = "\\s+"; // white space
            final String DATETIME = "(\\d{2}/\\d{2}/\\d{4} \\d{2}:\\d{2}:\\d{2}:\\d{3}|\\Z)"; // date/time stamp or end of input
            // Groups: 1 is the record's stamp, 2 the five-character level (WARN and INFO are
            // padded with a space), 3 the text inside the first brackets, 4 the shortest text up
            // to group 5. Group 5 is the next record's stamp, or the end of input for the last
            // record.
            final String regex = DATETIME + WS + "(FATAL|WARN |INFO |DEBUG)" + WS + "\\[(.+?)\\]" + "([\\s\\S\\n\\r]+?)"
                    + DATETIME;
            final Pattern pattern1 = Pattern.compile(regex);
            Matcher matcher1 = pattern1.matcher(cb);
            int curpos = 0;
            while (matcher1.find(curpos)) {
                if (matcher1.groupCount() == 5) {
                    try {
                        final LogEntry entry = new LogEntry();
                        entry.date = sdf.parse(matcher1.group(1));
                        entry.type = matcher1.group(2);
                        entry.source = matcher1.group(3);
                        entry.msg = matcher1.group(4);
                        // Each row is inserted at the top of the table, so the table lists records
                        // in reverse file order.
                        m_TablePanel.addRow(entry);
                        // the match ends with the time stamp of the next record,
                        // so continue the search at that time stamp
                        curpos = matcher1.end() - matcher1.group(5).length();
                    } catch (final Exception e) {
                        // ignore unparsable records
                    }
                }
            }

        } catch (final Exception e) {
            // The return inside the try still runs the finally block, so the cursor is always
            // restored.
            JOptionPane.showMessageDialog(null, "Error encountered while reading log file: " + e.getMessage(),
                    "Can't read log file", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            m_MainFrame.resetCurrentCursor();
            if (fis != null) {
                try {
                    // closing the stream also closes its channel
                    fis.close();
                } catch (final IOException ex) {
                    // ignore close failure
                }
            }
        }

    }

    @Override
    public void resetFilterButtons() {
        m_DateItem.setSelected(m_ColumnFilter.get(ColumnIndex.COL_DATE));
        m_TimeItem.setSelected(m_ColumnFilter.get(ColumnIndex.COL_TIME));
        m_TypeItem.setSelected(m_ColumnFilter.get(ColumnIndex.COL_TYPE));
        m_SourceItem.setSelected(m_ColumnFilter.get(ColumnIndex.COL_SOURCE));
        m_MsgItem.setSelected(m_ColumnFilter.get(ColumnIndex.COL_MSG));

        m_TablePanel.resetTableColumns();
    }

    /**
     * Holds the scrolling table and reapplies the per-column widths each time the set of columns
     * changes.
     */
    private class DisplayLogPanel extends JPanel {
        private static final long serialVersionUID = -5228266316963103317L;
        private LogTable m_Table;
        HashMap<ColumnIndex, Integer> m_ColumnWidth = new HashMap<ColumnIndex, Integer>();

        public DisplayLogPanel() {
            this.setLayout(new BorderLayout());
            m_Table = new LogTable(new LogTableModel());
            // Sorting is done by LogTableRowSorter, so each sort shows the wait cursor.
            m_Table.setRowSorter(new LogTableRowSorter(m_Table.getModel()));
            // Only the last visible column absorbs resizing, which by default order is Message.
            m_Table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

            // encoded column width
            // positive=minimum width, negative= preferred width
            m_ColumnWidth.put(ColumnIndex.COL_DATE, 80);
            m_ColumnWidth.put(ColumnIndex.COL_TIME, 80);
            m_ColumnWidth.put(ColumnIndex.COL_TYPE, 50);
            m_ColumnWidth.put(ColumnIndex.COL_SOURCE, 50);
            m_ColumnWidth.put(ColumnIndex.COL_MSG, -900);

            final JScrollPane scrollPane = new JScrollPane(m_Table);
            m_Table.setFillsViewportHeight(true);
            add(scrollPane, BorderLayout.CENTER);
        }

        void clearTable() {
            ((LogTableModel) m_Table.getModel()).clear();
        }

        void addRow(final LogEntry entry) {
            ((LogTableModel) m_Table.getModel()).addRow(entry);
        }

        /**
         * resetColumns fires a structure change, and the table then builds fresh TableColumn
         * objects, so the widths must be set again afterwards. View index i matches the model's
         * active-column index because the columns were just rebuilt.
         */
        void resetTableColumns() {
            ((LogTableModel) m_Table.getModel()).resetColumns();
            final HashMap<Integer, ColumnIndex> columnMap = ((LogTableModel) m_Table.getModel()).getActiveColumns();
            for (final Integer i : columnMap.keySet()) {
                final TableColumn tc = m_Table.getColumnModel().getColumn(i);
                final ColumnIndex coltype = columnMap.get(i);
                final int width = m_ColumnWidth.get(coltype);
                if (width > 0) {
                    tc.setMinWidth(width);
                } else {
                    // For example, Message is stored as -900, so it gets a preferred width of 900;
                    // Date is stored as 80, so it gets a minimum width of 80.
                    tc.setPreferredWidth(-width);
                }
            }
        }
    };

    // log file entry --------------------------------------------------------
    private class LogEntry {
        public Date date;
        public String type;
        public String source;
        public String msg;
    }

    // table model -----------------------------------------------------------
    private class LogTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        Vector<LogEntry> m_entries = new Vector<LogEntry>();

        /**
         * The date column uses the locale's long date style; the time column shows hours through
         * milliseconds.
         */
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
        /**
         * Maps contiguous column positions starting at 0 to column kinds; it is rebuilt by
         * resetColumns.
         */
        HashMap<Integer, ColumnIndex> m_ActiveColumns = new HashMap<Integer, ColumnIndex>();
        HashMap<ColumnIndex, String> m_ColumnHeader = new HashMap<ColumnIndex, String>();

        public LogTableModel() {
            super();

            // build columns headers for internal use
            m_ColumnHeader.put(ColumnIndex.COL_DATE, "Date");
            m_ColumnHeader.put(ColumnIndex.COL_TIME, "Time");
            m_ColumnHeader.put(ColumnIndex.COL_TYPE, "Type");
            m_ColumnHeader.put(ColumnIndex.COL_SOURCE, "Source");
            m_ColumnHeader.put(ColumnIndex.COL_MSG, "Message");

        }

        public void clear() {
            m_entries.clear();
            fireTableDataChanged();
        }

        public void addRow(final LogEntry entry) {
            // Inserting at index 0 shifts every existing row down by one; the event reports only
            // the new first row.
            m_entries.add(0, entry);
            fireTableRowsInserted(0, 0);

        }

        public HashMap<Integer, ColumnIndex> getActiveColumns() {
            return m_ActiveColumns;
        }

        /**
         * Assigns positions in fixed order (Date, Time, Type, Source, Message), skipping hidden
         * kinds. With the defaults, this gives {0: Time, 1: Message}.
         */
        public void resetColumns() {
            m_ActiveColumns.clear();

            Integer colno = new Integer(0);
            if (m_ColumnFilter.get(ColumnIndex.COL_DATE)) {
                m_ActiveColumns.put(colno++, ColumnIndex.COL_DATE);
            }
            if (m_ColumnFilter.get(ColumnIndex.COL_TIME)) {
                m_ActiveColumns.put(colno++, ColumnIndex.COL_TIME);
            }
            if (m_ColumnFilter.get(ColumnIndex.COL_TYPE)) {
                m_ActiveColumns.put(colno++, ColumnIndex.COL_TYPE);
            }
            if (m_ColumnFilter.get(ColumnIndex.COL_SOURCE)) {
                m_ActiveColumns.put(colno++, ColumnIndex.COL_SOURCE);
            }
            if (m_ColumnFilter.get(ColumnIndex.COL_MSG)) {
                m_ActiveColumns.put(colno++, ColumnIndex.COL_MSG);
            }

            // Makes the table drop its old columns and ask again for the count and names.
            fireTableStructureChanged();
        }

        @Override
        public boolean isCellEditable(final int rowIndex, final int columnIndex) {
            return false;
        }

        @Override
        public String getColumnName(final int column) {
            return m_ColumnHeader.get(m_ActiveColumns.get(column));
        }

        @Override
        public int getRowCount() {
            return m_entries.size();
        }

        @Override
        public int getColumnCount() {
            return m_ActiveColumns.size();
        }

        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            // rowIndex is a model index, since JTable converts view rows through the sorter before
            // calling the model.
            final LogEntry entry = m_entries.elementAt(rowIndex);
            String ret = null;
            final ColumnIndex coltype = m_ActiveColumns.get(columnIndex);
            // Cells are returned as formatted strings, so sorting on Date or Time compares text,
            // not timestamps.
            switch (coltype) {
                case COL_DATE:
                    ret = dateFormat.format(entry.date);
                    break;
                case COL_TIME:
                    ret = timeFormat.format(entry.date);
                    break;
                case COL_TYPE:
                    ret = entry.type;
                    break;
                case COL_SOURCE:
                    ret = entry.source;
                    break;
                case COL_MSG:
                    ret = entry.msg;
                    break;
            }

            return ret;
        }
    };

    // row sorter with "wait" cursor ------------------------------
    private class LogTableRowSorter extends TableRowSorter {

        public LogTableRowSorter(final TableModel table) {
            super(table);
        }

        @Override
        public void sort() {
            m_MainFrame.setCurrentCursor(new Cursor(Cursor.WAIT_CURSOR));
            super.sort();
            m_MainFrame.resetCurrentCursor();
        }
    };

    // log table with wrapped message tooltips -------------------
    private class LogTable extends JTable {
        private static final long serialVersionUID = 1L;

        public LogTable(final TableModel model) {
            super(model);
        }

        @Override
        public String getToolTipText(final MouseEvent e) {
            // The text is capped at 72*10 = 720 characters, counting the six-character <HTML>
            // prefix.
            final int MAXCOL = 72;
            final int MAXROWS = 10;
            final StringBuffer ret = new StringBuffer();
            final Point p = e.getPoint();
            final int rowIndex = rowAtPoint(p);
            final int colIndex = columnAtPoint(p);
            try {
                final ColumnIndex realColumn = ((LogTableModel) getModel()).getActiveColumns().get(colIndex);
                if (realColumn == ColumnIndex.COL_MSG) {
                    ret.append((String) getValueAt(rowIndex, colIndex));
                    ret.insert(0, "<HTML>");
                    if (ret.length() > MAXCOL * MAXROWS) {
                        // For example, a 1000-character message becomes 1006 characters with the
                        // prefix, is cut to 720, and then gets "..." appended.
                        ret.replace(MAXCOL * MAXROWS, ret.length(), "...");
                    }

                    // positions of breaks
                    final Vector<Integer> bset = new Vector<Integer>();
                    bset.add(0);

                    // replace existing line breaks
                    int ix;
                    // A newline can never sit at index 0 because of the prefix, so the > 0 test
                    // finds every newline. Each recorded ix is a position in the string after the
                    // earlier newlines were replaced.
                    while ((ix = ret.indexOf("\n")) > 0) {
                        ret.replace(ix, ix + 1, "<BR>");
                        bset.add(ix);
                    }
                    bset.add(ret.length());

                    // needed breaks
                    final BreakIterator bi = BreakIterator.getLineInstance();
                    bi.setText(ret.toString());
                    final Vector<Integer> brks = new Vector<Integer>();
                    // Within each segment between existing breaks, a break goes at the first
                    // line-break opportunity after every 72-character step. For a segment from 0
                    // to 150, the steps land at 72 and 144, which gives two breaks; the last 6
                    // characters need none.
                    for (int n = 1; n < bset.size(); ++n) {
                        int sstart = bset.elementAt(n - 1);
                        int send = bset.elementAt(n);
                        while ((send - sstart) > MAXCOL) {
                            sstart += MAXCOL;
                            final int brk = bi.following(sstart);
                            if (brk != BreakIterator.DONE) {
                                brks.add(brk);
                            }
                        }
                    }

                    // execute breaks
                    for (int n = brks.size() - 1; n >= 0; --n) {
                        ret.insert(brks.get(n), "<BR>");
                    }
                }
            } catch (final Exception ex) {
                // ignore exception, default will be ok
            }
            return ret.toString();
        }
    };

    /**
     * Column kinds; a kind's table position comes from m_ActiveColumns, not from its enum order.
     */
    public enum ColumnIndex {
        COL_DATE,
        COL_TIME,
        COL_TYPE,
        COL_SOURCE,
        COL_MSG
    }

    private class LogFileChooserFilter extends FileFilter {
        @Override
        public boolean accept(final File f) {
            // Directories are accepted so the user can browse through them; file names match .txt
            // regardless of case.
            if (f.isDirectory()) {
                return true;
            }

            final String name = f.getName();
            final String lowercaseName = name.toLowerCase();
            return lowercaseName.endsWith(".txt");
        }

        @Override
        public String getDescription() {
            return "Log Files (*.txt)";
        }
    }
}
