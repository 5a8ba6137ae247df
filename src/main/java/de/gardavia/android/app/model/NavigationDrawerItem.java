/*
 * Pairs an icon id with its label text for one navigation drawer entry.
 */
package de.gardavia.android.app.model;

public class NavigationDrawerItem {
	public int iconId;
	public String navigationText;

	public NavigationDrawerItem(int iconId, String navigationText) {
		this.iconId = iconId;
		this.navigationText = navigationText;
	}
}
