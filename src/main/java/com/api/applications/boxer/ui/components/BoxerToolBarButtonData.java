package com.api.applications.boxer.ui.components;

/**
 * This class is used for defining common values for Toolbar
 * buttons that differ from the Boxer style type buttons.
 */
public class BoxerToolBarButtonData
{
    /**
     * Shared size and corner radius, in pixels, for the custom painted mode and run buttons.
     */
    protected static int defWidth      = 120;
    protected static int defHeight     = 24;
    protected static int defRoundRadius= 6;
}
