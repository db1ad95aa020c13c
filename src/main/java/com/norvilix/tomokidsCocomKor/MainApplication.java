/*
 * Registers two listeners with CoronaEnvironment when the application is created: a SendMail
 * instance, and an anonymous listener whose only action, when a runtime loads, is to register
 * KakaolinkFunction on its new Lua state.
 */
package com.norvilix.tomokidsCocomKor;

import android.app.Application;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.norvilix.corona.util.KakaolinkFunction;
import com.norvilix.corona.util.SendMail;

/**
 * Joins the app's Lua functions to the Corona runtime: the SendMail library and the global
 * function kakaolink.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The listeners are added here, in the application's onCreate, so they are already in the
        // list when CoronaActivity creates a runtime and calls each listener's onLoaded.
        CoronaEnvironment.addRuntimeListener(new SendMail());
        CoronaEnvironment.addRuntimeListener(new CoronaRuntimeListener() {
            @Override
            public void onLoaded(CoronaRuntime runtime) {
                // Registering a single function sets a global under that function's own name
                // rather than a table; the other four callbacks do nothing.
                runtime.getLuaState().register(new KakaolinkFunction());
            }

            @Override
            public void onStarted(CoronaRuntime runtime) {
            }

            @Override
            public void onSuspended(CoronaRuntime runtime) {
            }

            @Override
            public void onResumed(CoronaRuntime runtime) {
            }

            @Override
            public void onExiting(CoronaRuntime runtime) {
            }
        });
    }
}
