/*
 * Result callbacks for saving food to a diary: a DiaryEntry on success, or an error message with
 * an offline flag.
 */
package de.gardavia.android.app.service;

import de.gardavia.android.app.model.DiaryEntry;

public interface IFoodToDiarySaveCallback extends INetworkCallback {
	
	public void callbackSaveFoodToDiarySuccess(DiaryEntry diary);
	
	public void callbackSaveFoodToDiaryError(String errorMessage, boolean offline);
}
