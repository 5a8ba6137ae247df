/*
 * Result callbacks for saving a personal meal: a PersonalMealCreateResponse on success, or an
 * error message with an offline flag.
 */
package de.gardavia.android.app.service;

import de.gardavia.android.app.model.PersonalMealCreateResponse;

public interface IPersonalMealsSaveCallback extends INetworkCallback {
	
	public void callbackPersonalMealsSaveSuccess(PersonalMealCreateResponse response);

	public void callbackPersonalMealsSaveError(String errorMessage, boolean offline);
}
