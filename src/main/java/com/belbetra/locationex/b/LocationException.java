/*
 * Checked exception with a message; TnpRequestClientImpl throws it when the server does not answer
 * 200.
 */
package com.belbetra.locationex.b;

/**
 * 网络定位失败
 */
public class LocationException extends Exception {
    public LocationException(String message) {
        super(message);
    }
}
