/*
 * Declares one callback method that takes no arguments and returns nothing.
 */
package de.gardavia.android.app.view.dialoglayer;

public interface IDialogCallback {
	
	void callbackDialog();

}
