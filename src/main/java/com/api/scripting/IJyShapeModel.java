/*
 * Holds shapes drawn in one color; circles and crosshairs are added at integer x, y on a given
 * image plane.
 */
package com.api.scripting;

import java.awt.Color;
import java.awt.Shape;
import java.util.List;

public interface IJyShapeModel {
	List<Shape> getShapes();
	
	Color getColor();

	void addCircle(int x, int y, int imagePlaneIndex);

	void addCrosshair(int x, int y, int imagePlaneIndex);
	
}
