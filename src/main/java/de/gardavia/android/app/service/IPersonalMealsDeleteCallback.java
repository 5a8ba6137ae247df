/*
 * Result callbacks for deleting a personal meal: a bare success, or an error message with an
 * offline flag.
 */
package de.gardavia.android.app.service;

public interface IPersonalMealsDeleteCallback extends INetworkCallback {
	
	public void callbackPersonalMealsDeleteSuccess();

	public void callbackPersonalMealsDeleteError(String errorMessage, boolean offline);
}
