/*
 * Result callbacks for loading personal meals: a PersonalMeals object on success, or an error
 * message with an offline flag.
 */
package de.gardavia.android.app.service;

import de.gardavia.android.app.model.PersonalMeals;

public interface IPersonalMealsGetCallback extends INetworkCallback {
	
	public void callbackPersonalMealsGetSuccess(PersonalMeals personalMeals);

	public void callbackPersonalMealsGetError(String errorMessage, boolean offline);
}
