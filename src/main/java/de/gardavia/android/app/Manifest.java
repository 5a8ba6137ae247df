/*
 * Exposes the app's custom C2D_MESSAGE permission name as a constant string.
 */
package de.gardavia.android.app;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "de.gardavia.android.app.permission.C2D_MESSAGE";
	}
}
