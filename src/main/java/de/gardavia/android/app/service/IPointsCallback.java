/*
 * Result callbacks for a points request: a Points object on success, or an error message with an
 * offline flag.
 */
package de.gardavia.android.app.service;

import de.gardavia.android.app.model.Points;

public interface IPointsCallback extends INetworkCallback {
	
	public void callbackPointsSuccess(Points points);

	public void callbackPointsError(String errorMessage, boolean offline);
}
