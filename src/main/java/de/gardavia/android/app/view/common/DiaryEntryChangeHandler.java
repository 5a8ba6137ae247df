package de.gardavia.android.app.view.common;

import org.joda.time.LocalDate;

public interface DiaryEntryChangeHandler {
	void onDiaryEntryChanged(LocalDate date);
}
