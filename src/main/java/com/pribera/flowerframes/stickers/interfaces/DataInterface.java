/*
 * Callback that hands back one string result through onResult.
 */
package com.pribera.flowerframes.stickers.interfaces;

public interface DataInterface {

    void onResult(String anything);
}
