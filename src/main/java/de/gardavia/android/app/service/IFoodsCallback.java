/*
 * Result callbacks for a foods request, where success carries no data.
 */
package de.gardavia.android.app.service;

public interface IFoodsCallback extends INetworkCallback {
	
	public void callbackFoodsSuccess();

	public void callbackFoodsError(String errorMessage, boolean offline);
}
