/*
 * Stand-in for com.jscape.inet.scp.events.ScpEventListener of the commercial JSCAPE Secure iNet library (not served
 * by Maven Central). Written from this project's callers; the work is handed on to JSch.
 */
package com.jscape.inet.scp.events;

import java.util.EventListener;

/**
 * All methods are called on the thread that runs the Scp call.
 */
public interface ScpEventListener extends EventListener
{
	void connected(ScpConnectedEvent event);

	void disconnected(ScpDisconnectedEvent event);

	void download(ScpFileDownloadedEvent event);

	void upload(ScpFileUploadedEvent event);

	void progress(ScpTransferProgressEvent event);
}
