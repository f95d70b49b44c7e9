package com.api.applications.boxer.config;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "serial", "rawtypes","unchecked" })
public class HeatMapConfigList extends ArrayList<HeatMapConfigEntry> {
	public static HeatMapConfigEntry getInfo(String displayName) {
		List heatMapConfigs = BoxerConfigEngine.getSharedInstance().getHeatMapConfigInfo().getHeatMapConfig();

		// look in app defined list first
		HeatMapConfigEntry cfg = null;	//no cfg - some stats are built in (see below)
		for (HeatMapConfigEntry entry : (List<HeatMapConfigEntry>)heatMapConfigs) {
			// The first app-defined entry with this exact display name wins; an entry with no
			// display name set would throw here.
			if (entry.getDisplayName().equals(displayName)) {
				cfg = entry;
				break;
			}
		}

		// built-in stats override any app defined heat map config
		if (
				displayName.equals("Minimum Intensity") ||
				displayName.equals("Maximum Intensity") ||
				displayName.equals("Mean Intensity") ||
				displayName.equals("Z Focus Position") ||
				displayName.equals("Cell Count") ||
				displayName.equals("Time Stamp")
				) {
			cfg = new HeatMapConfigEntry();
			cfg.setType("Spectrum");

			// Cell Count prints with no decimals and Time Stamp with two; the other built-in stats
			// leave the format unset.
			if (displayName.equals("Cell Count")) {
				cfg.setFormat("%.0f");
			} else if (displayName.equals("Time Stamp")) {
				cfg.setFormat("%.2f");
			}
		}

		return cfg;
	}
	
}
