/*
 * Reports success or error of setting the screen to wake on a raised hand.
 */
package com.norrifen.sdk.ble_io;

public interface BrightenScreenOnHandUpCallback {
    void onSetBrightenScreenOnHandUpSuccess();
    void onSetBrightenScreenOnHandUpEorrer();
}
