/*
 * Marker interface with no methods, so it declares no behaviour.
 */
package com.api.scripting;

public interface IJyPreviewOverlayRenderer {

}
