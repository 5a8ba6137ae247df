/*
 * Weight graph result callbacks: raw JSON text on success, or an error message with an offline
 * flag.
 */
package de.gardavia.android.app.service;

public interface IWeightGraphCallback extends INetworkCallback {
	
	public void callbackWeightGraphSuccess(String json);

	public void callbackWeightGraphError(String errorMessage, boolean offline);
}
