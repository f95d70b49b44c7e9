package com.api.applications.boxer.data.visuals;

import com.api.framework.util.Debug;
import com.api.tools.color.ColorMapManager;
import com.api.tools.color.ColormapUtility;

import java.awt.Color;
import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The visuals (colour map) files: a "colormap" element named after the visual, holding one
 * "inflection_point" per colour table entry with its index ("point") and red, green and blue
 * values, as SaveVisualFileAction writes them.
 */
public class VisualsConfig
{
	private VisualsConfig()
	{
	}

	/**
	 * Reads a visuals file and makes its colour map available under its name, replacing the
	 * colour map of that name when there is one.
	 *
	 * @throws Exception when the file cannot be read or holds no colour map
	 */
	public static void loadFile(File file) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Rejects DOCTYPE declarations, so the parser resolves no external entities.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = factory.newDocumentBuilder().parse(file);

		Element colormap = doc.getDocumentElement();
		String name = colormap.getAttribute("name");
		// getElementsByTagName searches all descendants, not only the direct children.
		NodeList points = colormap.getElementsByTagName("inflection_point");
		// getAttribute returns "" for a missing attribute, so a colour map without a name is
		// rejected here along with a wrong root or no points.
		if (!"colormap".equals(colormap.getTagName()) || name.length() == 0 || points.getLength() == 0)
		{
			throw new Exception("No colour map in " + file.getAbsolutePath());
		}

		int[] positions = new int[points.getLength()];
		Color[] colors = new Color[points.getLength()];
		for (int i = 0; i < points.getLength(); i++)
		{
			Element point = (Element)points.item(i);
			// A missing or non-numeric attribute makes parseInt throw. A colour value outside 0 to
			// 255 makes Color throw. In either case nothing is registered, because the manager is
			// only used after every point is read.
			positions[i] = Integer.parseInt(point.getAttribute("point"));
			colors[i] = new Color(Integer.parseInt(point.getAttribute("red")), Integer.parseInt(point.getAttribute("green")),
					Integer.parseInt(point.getAttribute("blue")));
		}

		ColorMapManager manager = ColorMapManager.getSharedInstance();
		// A colour map with this name already loaded is edited in place, not added a second time.
		if (manager.getColorMap(name) != null)
		{
			manager.editColorMapByName(name, positions, colors);
		}
		else
		{
			manager.addColorMap(name, positions, colors, ColormapUtility.RAMP_TYPE_LINEAR);
		}
		Debug.info("Loaded visual " + name + " from " + file.getAbsolutePath());
	}
}
