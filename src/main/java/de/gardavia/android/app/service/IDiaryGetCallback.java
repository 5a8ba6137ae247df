/*
 * Result callbacks for fetching a diary: a DiaryEntry on success, or an error message with an
 * offline flag.
 */
package de.gardavia.android.app.service;

import de.gardavia.android.app.model.DiaryEntry;

public interface IDiaryGetCallback extends INetworkCallback {
	
	public void callbackDiaryGetSuccess(DiaryEntry entry);

	public void callbackDiaryGetError(String errorMessage, boolean offline);
	
}
