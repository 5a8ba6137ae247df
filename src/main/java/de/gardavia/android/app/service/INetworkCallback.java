/*
 * Root type that every callback interface here extends, adding the single callbackNoNetwork hook.
 */
package de.gardavia.android.app.service;

public interface INetworkCallback {
	public void callbackNoNetwork();
}
