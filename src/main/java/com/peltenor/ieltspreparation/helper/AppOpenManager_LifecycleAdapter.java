/*
 * Forwards process lifecycle events to AppOpenManager. Only ON_START reaches its onStart, and
 * every other event is ignored. When a logger is given it can refuse the call; with no logger the
 * call always goes through.
 */
package com.peltenor.ieltspreparation.helper;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
    final com.peltenor.ieltspreparation.helper.AppOpenManager mReceiver;

    AppOpenManager_LifecycleAdapter(com.peltenor.ieltspreparation.helper.AppOpenManager receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                  boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The receiver has no handler for every-event dispatch, so those passes return at once.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                mReceiver.onStart();
            }
        }

    }
}
