/*
 * A scroll pane that shows analysis results in a read-only, sortable table, with a right-click
 * item that exports the table to a CSV file. The constructor builds the inner table from the given
 * row and column vectors and attaches one popup to both the pane and the table. Column types come
 * from the first row, and those types select the renderers. Rows are re-sorted as the model
 * changes, by ascending first column when no sort key is set. Export writes the rows in their
 * current view order.
 */
package com.api.applications.boxer.ui.analysis;

import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.framework.file.FileUtility;
import com.api.framework.util.SimpleImageIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.DefaultRowSorter;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class AnalysisResultsTableScroller extends JScrollPane implements ActionListener {

    private JTable m_Table = null;
    private JPopupMenu m_Popup = null;
    private JMenuItem m_ExportItem = null;
    private Vector<Vector<Object>> m_Data = null;
    private Vector<String> m_Columns = null;

    private JFileChooser m_CsvFileChooser = null;
    
    public AnalysisResultsTableScroller(Vector<Vector<Object>> data, Vector<String> columns) {
        super();
        m_Data = data;
        m_Columns = columns;
        m_Table = new AnalysisResultsTable(m_Data, m_Columns);
        setViewportView(m_Table);
        m_Popup = new JPopupMenu();
        m_ExportItem = new JMenuItem("Export as CSV...");
        m_ExportItem.addActionListener(this);
        m_Popup.add(m_ExportItem);
        setComponentPopupMenu(m_Popup);
        // Setting the popup on the table as well makes it open over the rows, not only over the
        // pane around them.
        m_Table.setComponentPopupMenu(m_Popup);
    }

    public JTable getTable() {
        return m_Table;
    }

    private class AnalysisResultsTable extends JTable {

        public AnalysisResultsTable(Vector<Vector<Object>> data, Vector<String> columns) {
            super(data, columns);
            setAutoCreateRowSorter(true);
            // The Double renderer is replaced first, so the lookup below finds the MeanRenderer
            // and right-aligns it.
            setDefaultRenderer(Double.class, new MeanRenderer());
            
            TableCellRenderer renderer = getDefaultRenderer(Double.class);
            if (renderer instanceof DefaultTableCellRenderer) {
                DefaultTableCellRenderer defaultRenderer = (DefaultTableCellRenderer)renderer;
                defaultRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            
            // Integers keep JTable's own number renderer, which is also made right-aligned here.
            renderer = getDefaultRenderer(Integer.class);
            if (renderer instanceof DefaultTableCellRenderer) {
                DefaultTableCellRenderer defaultRenderer = (DefaultTableCellRenderer)renderer;
                defaultRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            
            renderer = getDefaultRenderer(Boolean.class);
            // JTable's Boolean renderer is a JCheckBox, so this branch swaps in the analysis
            // unselected and active images.
            if (renderer instanceof JCheckBox) {
                JCheckBox checkBox = (JCheckBox) renderer;
                checkBox.setIcon(SimpleImageIcon.loadImageIcon("/images/analysis_not_selected.png"));
                checkBox.setSelectedIcon(SimpleImageIcon.loadImageIcon("/images/analysis_active.png"));
            }

            // Sorter that falls back to ascending order on the first column
            TableRowSorter<TableModel> sorter = new MyTableRowSorter<TableModel>(getModel());
            // The table starts unsorted; MyTableRowSorter adds the first-column key when all rows
            // or the model structure change.
            sorter.setSortKeys(null);
            this.setRowSorter(sorter);

            ((DefaultRowSorter)this.getRowSorter()).setSortsOnUpdates(true);

        }
        @Override
        public boolean isCellEditable(int row, int column){
            // Results are for display only; no cell can be edited.
            return false;
        }

        @Override
        public Class getColumnClass(int column)
        {
            Class returnValue = Object.class;
            // The class comes from the value in view row 0. For example, 3.14159 there gives
            // Double, so the column uses the MeanRenderer and shows 3.1; a null gives Object.
            Object o = getValueAt(0, column);
            if(o != null){
                returnValue = o.getClass();
            }
            return returnValue;
        }

    }
    /**
     * Renders numbers with at most one fraction digit.
     */
    private class MeanRenderer extends DefaultTableCellRenderer {

        /**
         * Each renderer has its own formatter.
         */
        DecimalFormat formatter = new DecimalFormat();

        public MeanRenderer() {
            super();
            // With at most one fraction digit, 2.46 shows as 2.5 and 7.0 shows as 7.
            formatter.setMaximumFractionDigits(1);
        }
        @Override
        public void setValue(Object value) {
            // A null value shows as an empty cell and is not passed to the formatter.
            setText((value == null) ? "" : formatter.format(value));
        }
    }
    //------------------------------------/
    //- Implementation of ActionListener -/
    //------------------------------------/
    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == m_ExportItem) {
            // The chooser is built on the first export and then kept, so later exports reopen in
            // the last used directory.
            if (m_CsvFileChooser == null) {
                m_CsvFileChooser = new BugFixFileChooser();
                m_CsvFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                m_CsvFileChooser.setMultiSelectionEnabled(false);
                m_CsvFileChooser.setDialogTitle("Select Export File");
                CsvFilter filter = new CsvFilter();
                m_CsvFileChooser.addChoosableFileFilter(filter);
                m_CsvFileChooser.setFileFilter(filter);
            }
            // A null parent makes the save dialog open without an owner window.
            if (m_CsvFileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
                try {
                    String s = m_CsvFileChooser.getSelectedFile().getAbsolutePath();
                    // A path without the extension gets it added; for example, results becomes
                    // results.csv.
                    if (!s.endsWith(".csv")) {
                        s = s + ".csv";
                    }
                    OutputStreamWriter out = FileUtility.createOutputStreamFile(s);
                    //Write the column headers
                    int i;
                    // The header line holds the table's column names, separated by commas.
                    for (i = 0; i < m_Table.getColumnCount(); i++) {
                        s = m_Table.getColumnName(i);
                        out.write(s, 0, s.length());
                        if (i < m_Columns.size() - 1) {
                            out.write(',');
                        }
                    }
                    out.write('\n');
                    //Write the data
                    for (int row = 0; row < m_Table.getRowCount(); row++) {
                        for (int col = 0; col < m_Table.getColumnCount(); col++) {
                            s = (m_Table.getValueAt(row, col) == null) ? "" : m_Table.getValueAt(row, col).toString();
                            out.write(s, 0, s.length());
                            if (col < m_Table.getColumnCount() - 1) {
                                out.write(',');
                            }
                        }
                        out.write('\n');
                    }
                    out.close();
                }
                catch (IOException ioe) {
                    // An I/O failure is only printed to standard error; the user sees no message.
                    ioe.printStackTrace();
                }
            }
        }
    }
    /**
     * Accepts directories and .csv files.
     */
    private class CsvFilter extends FileFilter {

        public CsvFilter() {
        }

        public boolean accept(File f) {
            // Directories are accepted so the user can browse into them.
            if (f.isDirectory()) {
                return true;
            }
            if (f.isFile()) {
                // The match is case-sensitive, so only names ending in lower-case .csv are listed.
                if (f.getName().endsWith(".csv")) {
                    return true;
                }
            }
            return false;
        }

        public String getDescription() {
            return "CSV Files (*.csv)";
        }
    }

    private class MyTableRowSorter<TableModelType extends TableModel> extends TableRowSorter<TableModelType> {

        public MyTableRowSorter(TableModelType model) {
            super(model);
        }

        @Override
        public void allRowsChanged() {
            // Neither override calls the superclass, so a sort key already chosen is kept when the
            // data or columns change, and the rows are re-sorted by that key.
            _resort();
        }

        @Override
        public void modelStructureChanged()
        {
            _resort();
        }

        private void _resort(){
            if (this.getSortKeys() == null || this.getSortKeys().isEmpty()) {
                Vector<SortKey> sortKeys = new Vector<SortKey>();
                // With no key set, new data is ordered by column 0 from smallest to largest.
                sortKeys.add(new SortKey(0, SortOrder.ASCENDING));
                this.setSortKeys(sortKeys);
            }

            this.sort();
        }
    }
}
