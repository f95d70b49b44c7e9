/*
 * Builds the list of heat-map quantity entries from an XML file whose path comes from the shared
 * preferences, loading it once in the constructor. loadHeatMapConfiguration checks that the file
 * exists and hands it to _parseConfigFile, which appends one HeatMapConfigEntry per quantity
 * element, or one per index when a range is given. getHeatMapConfig returns the live list, not a
 * copy, so callers see whatever parsing appended. A missing file leaves the list empty and posts a
 * status-bar warning later from a timer.
 */
package com.api.applications.boxer.config;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.iwl.util.XmlDom;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HeatMapConfigInfo {

	private static final String HEAT_MAP_CONFIG_QUANTITY_TAG = "quantity";
	private static final String HEAT_MAP_CONFIG_KEY_TAG = "key";
	private static final String HEAT_MAP_CONFIG_TYPE_TAG = "type";
	private static final String HEAT_MAP_CONFIG_FORMAT_TAG = "format";
	private static final String HEAT_MAP_CONFIG_DISPLAY_TAG = "display";
	private static final String HEAT_MAP_CONFIG_DISPLAYNAME_TAG = "displayname";
	private static final String HEAT_MAP_CONFIG_COLOR_MAP_TAG = "colorMap";
	private static final String HEAT_MAP_CONFIG_RANGE_TAG = "range";

	/**
	 * Filled only by _parseConfigFile; calling loadHeatMapConfiguration again appends to it rather
	 * than replacing earlier entries.
	 */
	private ArrayList<HeatMapConfigEntry> m_HeatMapConfigs = new ArrayList<HeatMapConfigEntry>();
	

	public HeatMapConfigInfo() {
		loadHeatMapConfiguration();
	}
	
	public List<HeatMapConfigEntry> getHeatMapConfig() {
		return m_HeatMapConfigs;
	}

	public void loadHeatMapConfiguration() {
		File file = new File(PreferenceConfigInfo.getSharedInstance().getApplicationHeatMapConfigFilePath());
		
		if (!file.exists()) {
			final String msg = "Warning: Application defined heat map config file not found: " + file.getAbsolutePath();
			Debug.warn(msg);

			// show the warning in the status bar once the main window is ready
			new Timer().schedule(
					new TimerTask() {
						@Override
						public void run() {
							// The task polls every 100 ms on the timer thread until the window
							// reports ready, then cancels itself so the message is shown only
							// once.
							if (BoxerAppWindow.isReady()) {
								BoxerAppWindow.getSharedInstance().displayStatus(msg);
								this.cancel();
							}
						}
					}, 100, 100);
			return;
		}
		
		_parseConfigFile(file.getAbsolutePath());
	}
	
	private void _parseConfigFile(String absoluteFilePath) {
		XmlDom configFile = new XmlDom();

		try {
			Debug.info(this, "Parsing configuration file: " + absoluteFilePath);
			configFile.parseFile(absoluteFilePath);

			NodeList nodes = configFile.getRootNode().getChildNodes();
			for (int nodeIndex=0; nodeIndex<nodes.getLength(); nodeIndex++) {
				Node node = nodes.item(nodeIndex);
				// Only direct children of the root are checked, with a case-insensitive tag match;
				// text and comment nodes are skipped because their node names differ.
				if ((node != null) && (node.getNodeName().equalsIgnoreCase(HEAT_MAP_CONFIG_QUANTITY_TAG))) {
					NamedNodeMap attrs = node.getAttributes();
					// The defaults give one pass with loopCount 0. With range="1,4" the loop runs
					// for 1, 2 and 3, so key="ch%d" yields ch1, ch2 and ch3. A value without
					// exactly two comma parts keeps the defaults, and a non-numeric part throws
					// and ends parsing.
					int loopStart = 0;
					int loopEnd = 1;
					Attr rangeAttr = (Attr) node.getAttributes().getNamedItem(HEAT_MAP_CONFIG_RANGE_TAG);
					if (rangeAttr != null) { //range is optional
						String[] range = rangeAttr.getValue().split(",");
						if (range.length == 2) {
							loopStart = Integer.valueOf(range[0]);
							loopEnd = Integer.valueOf(range[1]);
						}
					}
						
					for (int loopCount = loopStart; loopCount < loopEnd; loopCount++) {
						HeatMapConfigEntry heatMapConfig = new HeatMapConfigEntry();

						for (int attrIndex = 0; attrIndex < attrs.getLength(); attrIndex++) {
							Attr attr = (Attr) attrs.item(attrIndex);
							String value = attr.getValue().trim();

							if (attr.getName().trim().equalsIgnoreCase(HEAT_MAP_CONFIG_TYPE_TAG)) {
								heatMapConfig.setType(value);
							} else {
								if (attr.getName().trim().equalsIgnoreCase(HEAT_MAP_CONFIG_KEY_TAG)) { 
									heatMapConfig.setKey(value.replace("%d", String.valueOf(loopCount)));
								} else if (attr.getName().trim().equalsIgnoreCase(HEAT_MAP_CONFIG_FORMAT_TAG)) {
									heatMapConfig.setFormat(value);
								} else if (attr.getName().trim().equalsIgnoreCase(HEAT_MAP_CONFIG_DISPLAY_TAG)) {
									// Boolean.valueOf gives true only for "true" in any letter
									// case; any other text gives false.
									heatMapConfig.setDisplay(Boolean.valueOf(value));
								} else if (attr.getName().trim().equalsIgnoreCase(HEAT_MAP_CONFIG_DISPLAYNAME_TAG)) {
									heatMapConfig.setDisplayName(value.replace("%d", String.valueOf(loopCount)));
								} else if (attr.getName().trim().equalsIgnoreCase(HEAT_MAP_CONFIG_COLOR_MAP_TAG)) {
									heatMapConfig.setColorMap(value);
								}
							}
						}
						m_HeatMapConfigs.add(heatMapConfig);
					}
				}
			}
		} catch (Exception e) {
			// Any exception stops the rest of the file, but entries already added stay in the
			// list.
			Debug.warn("Failed to parse heat map configuration file.");
		}
	}
	

}
