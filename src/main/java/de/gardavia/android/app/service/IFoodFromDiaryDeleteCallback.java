/*
 * Result callbacks for deleting food from a diary: a DiaryEntry on success, or an error message
 * with an offline flag.
 */
package de.gardavia.android.app.service;

import de.gardavia.android.app.model.DiaryEntry;

public interface IFoodFromDiaryDeleteCallback extends INetworkCallback {
	
	public void callbackDeleteFoodFromDiarySuccess(DiaryEntry diary);
	
	public void callbackDeleteFoodFromDiaryError(String errorMessage, boolean offline);
}
