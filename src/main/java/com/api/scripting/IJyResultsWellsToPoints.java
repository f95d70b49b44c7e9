/*
 * Results that collect points, cleared and then appended one at a time.
 */
package com.api.scripting;

import java.util.List;

public interface IJyResultsWellsToPoints extends IJyResults {
	
	void clear();
	List<IJyPoint> getPoints();
	void add(IJyPoint mwd);
}
