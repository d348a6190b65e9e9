/*
 * Callbacks for the stages of choosing a new PIN, including mismatch and cancellation.
 */
package com.garrebex.quickpicgallery.PrivateLockModule;

public interface PinSetupListener {

    void onPinEntered(String pinCode);

    void onPinConfirmed(String pinCode);

    void onPinMismatch(String pinCode);

    void onSetupCancelled();

}
