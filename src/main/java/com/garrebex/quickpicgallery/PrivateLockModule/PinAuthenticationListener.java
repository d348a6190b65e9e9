/*
 * Callback pair reporting whether an entered PIN passed or failed authentication.
 */
package com.garrebex.quickpicgallery.PrivateLockModule;

public interface PinAuthenticationListener {
	 void onAuthenticationFailed();
	  void onAuthenticationSucceeded();
}
