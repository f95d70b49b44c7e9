/*
 * Base class for script analyses. It keeps named parameters in a map, and it keeps a results table
 * as row vectors with column names. It builds Swing input and result views on demand and caches
 * one of each per display mode. Parameters are saved by getParams, which renders the map plus the
 * class name, instance name and version as HashMap.toString text. They are restored by setParams,
 * which parses that text with toParams and converts each value to the type already stored under
 * its key. After an analysis runs, _updateResultsUIWithScale pushes a copy of m_Data and m_Columns
 * to the table on the event thread and colours each well on the graph from its included or
 * excluded status. Subclasses supply processImageStack, processSnapshot and validate.
 */
package com.api.scripting.impl;

import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.data.analysis.AnalysisModel;
import com.api.applications.boxer.data.analysis.AnalysisParameterTableModel;
import com.api.applications.boxer.data.analysis.WavelengthPair;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.analysis.AnalysisParameterTable;
import com.api.applications.boxer.ui.analysis.AnalysisResultsTableScroller;
import com.api.applications.boxer.ui.datareview.renderers.PlateOverviewRenderer;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IAnalysisUI;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.hardware.ICSlide;
import com.api.scripting.IJyAnalysis;
import com.api.scripting.IJyImageStackHolder;
import com.api.scripting.IJyResults;
import com.api.scripting.IJyResultsTable;
import com.api.scripting.IJyResultsWellsToWells;
import com.api.scripting.IJySettings;
import com.api.scripting.IJySnapshotHolder;
import com.api.scripting.IJyUtils;
import com.api.scripting.impl_p.JyImageStack;
import com.api.scripting.impl_p.JyImageStackHolder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Listens to its own parameter tables, so that editing the Name row can refresh the analysis
 * manager.
 */
public abstract class DefaultJyAnalysis implements IJyAnalysis, TableModelListener
{
	// Data
	public HashMap<String, Object>		m_Params		= new HashMap<String, Object>();
	/**
	 * Each inner vector is one result row, with cells in the same order as m_Columns;
	 * ResultsWrapper and setResults hand this reference around without copying it.
	 */
	public Vector<Vector<Object>>		m_Data			= new Vector<Vector<Object>>();
	public Vector<String>				m_Columns		= new Vector<String>();
	public String						m_ClassName		= null;
	public String						m_InstanceName	= null;
	public String						m_Version		= "1.0";
	public IJyAnalysis.Mode					m_Mode			= null;
	/**
	 * CLASSNAME, INSTANCENAME and VERSION are added only to the text that getParams produces, and
	 * setParams skips them, so they never enter m_Params; USERNAME is an ordinary entry of
	 * m_Params.
	 */
	public static final String				CLASSNAME		= "ClassName";
	public static final String				INSTANCENAME	= "InstanceName";
	public static final String				VERSION			= "Version";
	public static final String				USERNAME		= "Name";

	// User Interface
	public AnalysisResultsTableScroller		m_ResultsScroll	= null;
	/**
	 * Created only by the tabbed results view; while it is null, results updates refresh the table
	 * and skip the graph.
	 */
	private JyHeatMapPanel						m_ResultsGraph	= null;
	/**
	 * Filled lazily by getInputsUI, one table per mode, and never rebuilt afterwards.
	 */
	public HashMap<IJyAnalysis.Mode, JTable>		m_InputsUIs		= new HashMap<IJyAnalysis.Mode, JTable>();
	public HashMap<IJyAnalysis.Mode, JPanel>		m_ResultsUIs	= new HashMap<IJyAnalysis.Mode, JPanel>();
	/**
	 * Read when the results are saved through getResults and when the Apply Excluded Wells button
	 * is pressed.
	 */
	public IJyResults							m_LastResults	= null;
	public JTabbedPane						m_ResultsTabPane;
	/**
	 * Set only when the tabbed results view is built; _updateResultsUI passes it on even while it
	 * is still null.
	 */
	private JyHeatMapScale					m_ResultsScale;

	public String toString()
	{
		// Gives null if no Name parameter has been set.
		return (String)m_Params.get(USERNAME);
	}

	public String getClassName()
	{
		return m_ClassName;
	}

	public String getInstanceName()
	{
		return m_InstanceName;
	}

	public void setInstanceName(String instanceName)
	{
		m_InstanceName = instanceName;
	}

	public String getUserName()
	{
		return (String)m_Params.get(USERNAME);
	}

	public void setUserName(String userName)
	{
		m_Params.put(USERNAME, userName);
	}

	public String getVersion()
	{
		return m_Version;
	}

	public void setVersion(String version)
	{
		m_Version = version;
	}

	public Component getInputsUI(IJyAnalysis.Mode mode)
	{
		if (!m_InputsUIs.containsKey(mode))
			_buildInputsUI(mode);

		return m_InputsUIs.get(mode);
	}

	public JPanel getResultsUI(IJyAnalysis.Mode mode)
	{
		if (!m_ResultsUIs.containsKey(mode))
			_buildResultsUI(mode);

		return m_ResultsUIs.get(mode);
	}

	public String getParams()
	{
		// Shallow-copies the map so the three reserved keys can be added without touching
		// m_Params; for example {Name=Foo, Threshold=0.5} becomes text holding those two pairs
		// plus ClassName, InstanceName and Version, in HashMap order.
		HashMap<String, Object> params = (HashMap<String, Object>)m_Params.clone();
		params.put(CLASSNAME, m_ClassName);
		params.put(INSTANCENAME, m_InstanceName);
		params.put(VERSION, m_Version);
		return params.toString();
	}

	public void setParams(String paramsStr)
	{
		// Only keys already present in m_Params are updated, because a missing key yields a null
		// currentValue and falls through every branch silently; a bad number throws and leaves the
		// keys handled before it already changed.
		HashMap<String, String> params = toParams(paramsStr);
		Set<String> keys = params.keySet();

		for (String key : keys)
		{
			if (key.isEmpty())
				continue;

			String valStr = params.get(key);

			if (key.equals(CLASSNAME) || key.equals(INSTANCENAME) || key.equals(VERSION))
				continue;

			Object currentValue = m_Params.get(key);

			// The type of the stored value decides the parsing; for example, if Threshold holds
			// the Double 0.5, the text "0.75" is stored as the Double 0.75.
			if (currentValue instanceof Boolean)
				m_Params.put(key, Boolean.parseBoolean(valStr));

			else if (currentValue instanceof String)
				m_Params.put(key, valStr);

			else if (currentValue instanceof Double)
				m_Params.put(key, Double.parseDouble(valStr));

			else if (currentValue instanceof Float)
				m_Params.put(key, Float.parseFloat(valStr));

			else if (currentValue instanceof Integer)
				m_Params.put(key, Integer.parseInt(valStr));

			else if (currentValue instanceof JyWavelengthParameter)
				((JyWavelengthParameter)currentValue).setCurrentChoice(new WavelengthPair(valStr));

			else if (currentValue instanceof JyEnumerationParameter)
				((JyEnumerationParameter)currentValue).setCurrentChoice(valStr);

			else if( currentValue != null )
				Debug.warn("Unsupported data type: " + currentValue.getClass().getSimpleName());
		}
	}
 
	public static HashMap<String, String> toParams(String str)
	{
		// Drops the first and last characters, which in HashMap.toString output are the braces; an
		// empty string throws here.
		String paramsStr = str.substring( 1, str.length()-1 );
		HashMap<String, String> ret	= new HashMap<String, String>();

		// The first pass takes values that are themselves wrapped in braces, so commas inside them
		// do not split the pair; each match ends at the first closing brace that is followed by a
		// comma or the end of the text.
		Pattern complexDataTypePattern = Pattern.compile("([^,]*?)=(\\{.*?\\})(?:,|\\z)");
		Matcher m = complexDataTypePattern.matcher(paramsStr);

		while(m.find())
		{
			String key = m.group(1);
			String value = m.group(2);
			ret.put(key.trim(), value.trim());
		}
		
		// Removes the pairs already taken; for example "W={1, 2}, Name=Foo" leaves " Name=Foo" for
		// the plain pass, which yields key "Name" and value "Foo" after trimming.
		paramsStr = m.replaceAll("");
		// A plain value ends at its first comma, so a plain value that contains a comma is cut
		// short.
		Pattern simpleDataTypePattern = Pattern.compile("([^,]*?)=(.*?)(?:,|\\z)");
		m = simpleDataTypePattern.matcher(paramsStr);

		while(m.find())
		{
			String key = m.group(1);
			String value = m.group(2);
			ret.put(key.trim(), value.trim());
		}

		return ret;
	}

	/**
	 * Registers this object on the table model so that tableChanged hears edits.
	 */
	public void _buildInputsUI(IJyAnalysis.Mode mode)
	{
		AnalysisParameterTableModel	model	= new AnalysisParameterTableModel();
		model.setParams(m_Params);
		model.addTableModelListener(this);
		AnalysisParameterTable table = new AnalysisParameterTable(model, mode);
		// The listener puts the cell into editing with its text selected when a value cell is
		// released on.
		table.addMouseListener(new TableSelectionListener(table));
		m_InputsUIs.put(mode, table);
	}

	/**
	 * Makes a click on a text-edited value cell start editing with the whole text selected, so
	 * typing replaces the old value.
	 */
	private class TableSelectionListener implements MouseListener
	{
		JTable m_Table = null;

		public TableSelectionListener(JTable table)
		{
			m_Table = table;
		}

		public void mouseClicked(MouseEvent e)
		{
		}

		public void mousePressed(MouseEvent e)
		{

		}

		public void mouseReleased(MouseEvent e)
		{
			if (e.getSource() instanceof JTable)
			{
				int selectedRow = m_Table.getSelectedRow();
				int selectedComponent = m_Table.getSelectedColumn();

				if (selectedRow >= 0 && selectedComponent >= 0)
				{
					// Converts to the model index so that the value-column test holds whatever
					// order the view shows the columns in.
					int modelIndex = m_Table.convertColumnIndexToModel(selectedComponent);

					TableCellEditor ce = null;

					// Only the value column (model index 1) starts editing with its text selected
					if( modelIndex == 1 &&
						(ce = m_Table.getCellEditor(selectedRow, selectedComponent)) != null &&
						(ce.getTableCellEditorComponent(null, null, false, selectedRow, selectedComponent) instanceof JTextField) )
					{
						m_Table.editCellAt(selectedRow, selectedComponent);
						JTextField editor = (JTextField)m_Table.getEditorComponent();

						if (editor != null)
							editor.requestFocus();

						// The focus and select-all are done again on a later turn of the event
						// queue, after the current mouse event has finished, so they apply to the
						// editor that is then in place.
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								JTextField editor = (JTextField)m_Table.getEditorComponent();

								if (editor != null)
								{
									editor.requestFocus();
									editor.selectAll();
								}
							}
						});
					}
				}
			}
		}


		public void mouseEntered(MouseEvent e)
		{

		}

		public void mouseExited(MouseEvent e)
		{

		}
	}
	/**
	 * Preview and review-scan modes get only the table. Every other mode gets Table and Graph
	 * tabs, a three-marker legend and an apply button. Each build overwrites m_ResultsScroll and,
	 * in the tabbed case, the tab pane and graph, so later updates reach only the panel built most
	 * recently.
	 */
	public void _buildResultsUI(IJyAnalysis.Mode mode)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		if (mode == IJyAnalysis.Mode.UI_FOR_IMAGE_PREVIEW_WINDOW || mode == IJyAnalysis.Mode.UI_FOR_REVIEW_SCAN_PAGE) {
			m_ResultsScroll = new AnalysisResultsTableScroller(m_Data, m_Columns);
			panel.add(m_ResultsScroll, BorderLayout.CENTER);
			panel.setPreferredSize(new Dimension(100, 100));
		} else {
			m_ResultsTabPane = new JTabbedPane();
	
			m_ResultsScroll = new AnalysisResultsTableScroller(m_Data, m_Columns);
			m_ResultsTabPane.addTab("Table", m_ResultsScroll);
	
			m_ResultsGraph = new JyHeatMapPanel();

			// Puts markers at positions 0, 0.5 and 1 of the scale, each with a colour and a legend
			// label.
			m_ResultsScale = new JyHeatMapScale(new Rectangle(50, 50, 100, 90), IJyHeatMapScale.Style.MARKERS, IJyHeatMapScale.Orientation.VERTICAL);
			m_ResultsScale.addColor(0, Color.GREEN.darker());
			m_ResultsScale.addColor(0.5f, Color.RED.darker());
			m_ResultsScale.addColor(1, Color.WHITE);
			m_ResultsScale.addLabel(0, "Selected");
			m_ResultsScale.addLabel(0.5f, "Not Selected");
			m_ResultsScale.addLabel(1, "Not imaged");
			
			m_ResultsTabPane.addTab("Graph", m_ResultsGraph);
			panel.add(m_ResultsTabPane, BorderLayout.CENTER);

			JPanel resultsBottomPanel = new JPanel();
			resultsBottomPanel.setLayout(new BorderLayout());
	
			// Button for applying excluded wells from result
			JButton applyResultsButton = new JButton("Apply Excluded Wells");
			// The listener reads m_LastResults when it is clicked, so it always applies the latest
			// results.
			applyResultsButton.addActionListener(new ApplyExcludesListener(this));
			resultsBottomPanel.add(applyResultsButton, BorderLayout.EAST);
	
			panel.add(resultsBottomPanel, BorderLayout.SOUTH);			
		}
		m_ResultsUIs.put(mode, panel);
	}

	public void _updateResultsUI(final IJyImageStackHolder imageStackHolder, IJyResults results)
	{
		_updateResultsUIWithScale(imageStackHolder, results, m_ResultsScale);
    }

	/**
	 * Does nothing until a results view has been built, and it does all Swing work on the event
	 * thread.
	 */
	public void _updateResultsUIWithScale(final IJyImageStackHolder imageStackHolder, final IJyResults newResults, final IJyHeatMapScale scale)
	{
		if (m_ResultsScroll == null)
		{
			return;
		}

		SwingUtilities.invokeLater(new RunnableWithArgs(imageStackHolder, newResults, scale)
		{
			public void run()
			{
				IJyImageStackHolder imageStackHolder = (IJyImageStackHolder)getArgs()[0];
				IJyResults newResults = (IJyResults)getArgs()[1];
				IJyHeatMapScale scale = (IJyHeatMapScale)getArgs()[2];

				// The table model receives its own outer vectors, but the row vectors inside them
				// are still shared with m_Data.
				Vector<Vector<Object>> data = (Vector<Vector<Object>>)m_Data.clone();
				Vector<String> columns = (Vector<String>)m_Columns.clone();

				((DefaultTableModel)m_ResultsScroll.getTable().getModel()).setDataVector(data, columns);

				// Without a graph or an image stack, only the table is refreshed.
				if( m_ResultsGraph == null || imageStackHolder == null )
					return;

				JyImageStack jyImgStack = (JyImageStack)imageStackHolder.getImageStack();
				AcquisitionProtocol protocol = jyImgStack.getIncellImageStack().getProtocol();

				ProtocolConfig.mapDeviceToPlateTypeConfigInfo(protocol.getDevice());
				IDevice plateType = protocol.getDevice();

				ICSlide slide = ICScanner.getSharedInstance().getSlide();
				slide.getSlideWidth_um();
				slide.getSlideHeight_um();

				// Only well-to-well results are drawn, and other result types leave the graph as
				// it was. For each well of the protocol's plate type, Included maps to green,
				// Excluded to red, and anything else, including Unspecified, to white.
				if (newResults instanceof IJyResultsWellsToWells)
				{
					HashMap<String, WellInfo> mapWellNamesToRects = plateType.getWellMap();
					HashMap<String, Color> mapWells = new HashMap<String, Color>();

					for (String wellName : mapWellNamesToRects.keySet())
					{
						IJyResults.WellStatus results = ((IJyResultsWellsToWells)newResults).get(wellName);
						if (results == IJyResults.WellStatus.Included)
							mapWells.put(wellName, PlateOverviewRenderer.s_GreenWellColor);
						else if (results == IJyResults.WellStatus.Excluded)
							mapWells.put(wellName, PlateOverviewRenderer.s_RedWellColor);
						else
							mapWells.put(wellName, PlateOverviewRenderer.s_WhiteWellColor);
					}

					m_ResultsGraph.refreshWithScale(imageStackHolder.getSettings().getDevice(), new DefaultColorMap(mapWells), scale);
				}
			}
		});
	}

    /**
     * Wells missing from the map are drawn white.
     */
    private class DefaultColorMap implements IJyHeatMap
    {
        private HashMap<String, Color> m_Map;

        public DefaultColorMap(HashMap<String, Color> map)
        {
            m_Map = map;
        }

        public Color getColor(String well)
        {
            if (m_Map.containsKey(well))
                return m_Map.get(well);

            return PlateOverviewRenderer.s_WhiteWellColor;
        }
    }

	public void refreshAnalysisPanel()
	{
		EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.ANALYSIS_MANAGER_UPDATE, null, null);
	}

	/**
	 * Reacts only to UPDATE events from an AnalysisParameterTableModel, and only when the first
	 * changed row is named "Name"; an edit to the Name row refreshes the manager, while edits to
	 * other rows do nothing.
	 */
	public void tableChanged(TableModelEvent evt)
	{
		if (evt.getType() != TableModelEvent.UPDATE) return;

		Object source = null;

		if ((source = evt.getSource()) == null)
			return;

		if (!(source instanceof AnalysisParameterTableModel))
			return;

		Object name = null;

		if ((name = ((AnalysisParameterTableModel)source).getValueAt(evt.getFirstRow(), 0)) == null)
			return;

		if (!(name instanceof String))
			return;

		if (!((String)name).equals(USERNAME))
			return;

		refreshAnalysisPanel();
	}

	/**
	 * Does nothing by default; subclasses may override it.
	 */
	public void updateInputsUI(IJyAnalysis.Mode mode, IJySettings settings)
	{
	}

	public abstract IJyResults processImageStack(final IJyImageStackHolder imageStackHolder, final IJySettings settings);

	/**
	 * Does nothing by default.
	 */
	public void processImageStackForWell(final IJyImageStackHolder imageStackHolder, final String wellName)
	{
	}

	public abstract IJyResults processSnapshot(final IJySnapshotHolder snapshotHolder);

	public abstract boolean validate(IJySettings settings, IJyUtils support, StringBuffer returnReason);

	public Object getResults()
	{
        // Wraps the live m_Data reference and the last results without copying them.
        return new ResultsWrapper( m_Data, m_LastResults );
	}

	/**
	 * Ignores anything that is not a ResultsWrapper. It replaces the rows and the last results but
	 * keeps the current column names, then redraws against the image stack that is currently open.
	 */
	public void setResults(Object results)
	{
		if (!(results instanceof ResultsWrapper))
			return;

        ResultsWrapper resultsWrapper = (ResultsWrapper)results;

        m_Data = resultsWrapper.getData();
        m_LastResults = resultsWrapper.getResults();

		_updateResultsUI(new JyImageStackHolder(ImageStackConfig.getOpenedImageStack()), m_LastResults);
	}

	public IJyResultsTable getResultsTable()
	{
		// The returned table holds its own sorted copy of the row list.
		return new DefaultJyResultsTable(m_Columns, m_Data);
	}

    /**
     * Carries a results table and its results object through Java serialization. writeObject and
     * readObject handle the two fields in the same order, which must stay matched.
     */
    public class ResultsWrapper implements Serializable
    {
        private Vector<Vector<Object>> m_Data;
        private IJyResults m_Results;

        public ResultsWrapper( Vector<Vector<Object>> data, IJyResults results )
        {
            m_Data = data;
            m_Results = results;
        }

        public Vector<Vector<Object>> getData()
        {
            return m_Data;
        }

        public IJyResults getResults()
        {
            return m_Results;
        }

        private void writeObject(ObjectOutputStream os) throws IOException
        {
            os.writeObject(m_Data);
            os.writeObject(m_Results);
        }

        private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException
        {
            m_Data = (Vector<Vector<Object>>)is.readObject();
            m_Results = (IJyResults)is.readObject();
        }
    }

	/**
	 * Applies the excluded wells from the latest results to the current protocol after the user
	 * confirms. It does nothing if no protocol is current, and it warns when the protocol the
	 * displayed stack was acquired with has a different name. Any answer other than Yes cancels
	 * the action.
	 */
	private class ApplyExcludesListener implements ActionListener
	{
		IJyAnalysis m_Analysis = null;

		public ApplyExcludesListener(IJyAnalysis analysis)
		{
			m_Analysis = analysis;
		}

		public void actionPerformed(ActionEvent evt)
		{
			AcquisitionProtocol applyTo = ProtocolConfig.getCurrentProtocol();

			if( applyTo == null )
				return;

			IAnalysisUI model = BoxerAppWindow.getAnalysisUI();

			AcquisitionProtocol calculatedFor = model.getCurrentImageStack().getProtocol();
			String calculatedForName = calculatedFor.getNameP();
			String applyToName = applyTo.getNameP();

			int response;

			if( !(calculatedForName.equals(applyToName)) )
			{
				String msg = "You have calculated the excluded wells for " + calculatedForName;
				msg += ", but are applying them to " + applyToName + ".\n Is this correct? (If not, hit No, and open the desired protocol before applying.)";
				response = JOptionPane.showConfirmDialog( null, msg, "Apply Excluded Wells (Name Mismatch)", JOptionPane.YES_NO_OPTION );
			}
			else
			{
				response = JOptionPane.showConfirmDialog( null, "Update the excluded wells of protocol " + ProtocolConfig.getCurrentProtocol().getNameP() + "?", "Update Excluded Wells", JOptionPane.YES_NO_OPTION );
			}

			if( response != JOptionPane.YES_OPTION )
				return;

			AnalysisModel.applyAnalysisResults(applyTo, applyTo, m_LastResults);

			BoxerAppWindow.getSharedInstance().updateGUI();
		}
	}

}
