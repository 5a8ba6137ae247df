/*
 * Generic service result callbacks: a bare success, or an error message with an offline flag.
 */
package de.gardavia.android.app.service;

public interface IServiceCallback extends INetworkCallback {
	
	public void callbackServiceSuccess();

	public void callbackServiceError(String errorMessage, boolean offline);
}
