/*
 * Immutable event that pairs the ImagePanel that raised a change with one ImagePanelEventType.
 * ImagePanel.triggerStateChanged builds one event per call and passes that same instance to every
 * registered listener.
 */
package com.api.ui.panels;

/**
	Event indicating a change in the 5D image panel.
 */
public class ImagePanelEvent {
	public enum ImagePanelEventType {EVENT_NEW_ACTIVE_IMAGE_PANEL,
        				              EVENT_NEW_ACTIVE_IMAGE,
        				              EVENT_NEW_IMAGE_CANVAS,
        				              EVENT_NEW_IMAGE_CANVAS_PROCESSING_CHAIN,
        				              EVENT_PHOTO_INTERPRETATION_CHANGED,
        				              EVENT_COLOR_MAP_CHANGED}
	
	private final ImagePanel        m_ImagePanel;
    private final ImagePanelEventType   m_EventType;

	/**
	 * Both arguments are stored as given, and neither is checked for null.
	 */
	public ImagePanelEvent(ImagePanel  imagePanel,
                                ImagePanelEventType eventType) {
        // Set fields
    	m_ImagePanel         = imagePanel;
    	m_EventType 	                = eventType;
     }

    public ImagePanelEventType getEventType() {
        return m_EventType;
    }

    public ImagePanel getSourceImagePanel() {
        return m_ImagePanel;
    }
}
