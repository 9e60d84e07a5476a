/*
 * Lifecycle shared by the presenters: init supplies the completion listener and result callback,
 * and onDestroy ends them.
 */
package com.heytap.smarthome.envsdk.ipc.listener;

import android.os.Handler;

public interface IpcPresenterLisener
{
    void init(ActionCompleteListener actionCompleteListener, Handler.Callback callback);

    void onDestroy();
}
