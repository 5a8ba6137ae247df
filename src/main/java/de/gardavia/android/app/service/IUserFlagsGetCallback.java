/*
 * Result callbacks for reading user flags, with an offline flag on error.
 */
package de.gardavia.android.app.service;

public interface IUserFlagsGetCallback extends INetworkCallback {
	
	public void callbackUserFlagsGetSuccess();

	public void callbackUserFlagsGetError(String errorMessage, boolean offline);
}
