/*
 * Abstract subclass of DefaultJyAnalysis that adds nothing to what it inherits.
 */
package com.api.scripting.impl;

public abstract class DefaultJyAnalysisWellsToPoints extends DefaultJyAnalysis
{
}
