/*
 * Reads backend timestamps through ServiceManager's Joda converters registered on one Gson
 * instance, checking both offset spellings and that a DateTime keeps its instant.
 */
package de.gardavia.android.app.service;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;

/** The date converters that read every answer of the backend. */
public class DateConverterTest {
	private final Gson gson = new GsonBuilder()
			.registerTypeAdapter(DateTime.class, new ServiceManager.DateTimeTypeConverter())
			.registerTypeAdapter(LocalDate.class, new ServiceManager.LocalDateTypeConverter())
			.create();

	@Test
	public void datesWithOffsetOrWithMillisecondsAreRead() {
		assertEquals(new LocalDate(2014, 3, 5), gson.fromJson("\"2014-03-05T10:15:00+0100\"", LocalDate.class));
		assertEquals(new LocalDate(2014, 3, 5), gson.fromJson("\"2014-03-05T10:15:00.000+01:00\"", LocalDate.class));
		// 10:15 at +01:00 is 09:15 UTC; the parsed DateTime is in a zone two hours ahead on that
		// day, so it prints as 11:15 at +02:00.
		assertEquals("2014-03-05T11:15:00.000+02:00", gson.fromJson("\"2014-03-05T10:15:00.000+01:00\"", DateTime.class).toString());
	}
}
