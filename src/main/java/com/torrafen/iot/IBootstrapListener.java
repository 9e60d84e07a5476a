package com.torrafen.iot;

/**
 * Told by the plugin whether its onCreate bootstrapped.
 */
public interface IBootstrapListener {

    void onSuccess();

    void onError(String message);
}
