/*
 * Callback that receives the full action name once a request is answered.
 */
package com.heytap.smarthome.envsdk.ipc.listener;

public interface ActionCompleteListener
{
    void onActionComplete(String action);
}
