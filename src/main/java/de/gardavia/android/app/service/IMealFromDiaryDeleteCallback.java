/*
 * Result callbacks for deleting a meal from a diary: a DiaryEntry on success, or an error message
 * with an offline flag.
 */
package de.gardavia.android.app.service;

import de.gardavia.android.app.model.DiaryEntry;

public interface IMealFromDiaryDeleteCallback extends INetworkCallback {
	
	public void callbackDeleteMealFromDiarySuccess(DiaryEntry diary);
	
	public void callbackDeleteMealFromDiaryError(String errorMessage, boolean offline);
}
