package com.torrafen.iot.abs;

/**
 * The plugin answers every operation through this callback: success, error or timeout, each with
 * the plugin's code and message.
 */
public interface IOperationCallback {

    void onSccuess(int code, String message);

    void onError(int code, String message);

    void onTimeout(int code, String message);
}
