/*
 * Registration result callbacks: a bare success, or an error message with an offline flag.
 */
package de.gardavia.android.app.service;

public interface IGcmRegistrationCallback extends INetworkCallback {
	
	public void callbackGcmRegistrationSuccess();

	public void callbackGcmRegistrationError(String errorMessage, boolean offline);
}
