/*
 * User request result callbacks: a bare success, or an error message with an offline flag.
 */
package de.gardavia.android.app.service;

public interface IUserCallback extends INetworkCallback {
	
	public void callbackUserSuccess();

	public void callbackUserError(String errorMessage, boolean offline);
}
