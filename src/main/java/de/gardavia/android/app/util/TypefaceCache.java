package de.gardavia.android.app.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each asset font once and hands out the cached Typeface afterwards.
 */
public class TypefaceCache {
	private static final HashMap<String, Typeface> sCache = new HashMap<String, Typeface>();

	public static synchronized Typeface getFont(Context context, String assetPath) {
		Typeface typeface = sCache.get(assetPath);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
			sCache.put(assetPath, typeface);
		}
		return typeface;
	}
}
