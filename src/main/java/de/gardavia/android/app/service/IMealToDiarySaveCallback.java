/*
 * Result callbacks for saving a meal to a diary: a DiaryEntry on success, or an error message with
 * an offline flag.
 */
package de.gardavia.android.app.service;

import de.gardavia.android.app.model.DiaryEntry;

public interface IMealToDiarySaveCallback extends INetworkCallback {
	
	public void callbackSaveMealToDiarySuccess(DiaryEntry diary);
	
	public void callbackSaveMealToDiaryError(String errorMessage, boolean offline);
}
