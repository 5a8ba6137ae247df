/*
 * Result callbacks for setting user flags, with an offline flag on error.
 */
package de.gardavia.android.app.service;

public interface IUserFlagsSetCallback extends INetworkCallback {
	
	public void callbackUserFlagsSetSuccess();

	public void callbackUserFlagsSetError(String errorMessage, boolean offline);
}
