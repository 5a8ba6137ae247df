/*
 * Weight save result callbacks: a bare success, or an error message with an offline flag.
 */
package de.gardavia.android.app.service;

public interface IWeightSaveCallback extends INetworkCallback {
	
	public void callbackWeightSaveSuccess();

	public void callbackWeightSaveError(String errorMessage, boolean offline);
}
