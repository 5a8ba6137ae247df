/*
 * Result callbacks for deleting one user flag, with an offline flag on error.
 */
package de.gardavia.android.app.service;

public interface IUserFlagDeleteCallback extends INetworkCallback {
	
	public void callbackUserFlagDeleteSuccess();

	public void callbackUserFlagDeleteError(String errorMessage, boolean offline);
}
