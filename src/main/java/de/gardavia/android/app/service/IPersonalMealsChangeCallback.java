/*
 * Result callbacks for changing a personal meal: a bare success, or an error message with an
 * offline flag.
 */
package de.gardavia.android.app.service;

public interface IPersonalMealsChangeCallback extends INetworkCallback {
	
	public void callbackPersonalMealsChangeSuccess();

	public void callbackPersonalMealsChangeError(String errorMessage, boolean offline);
}
