package com.norvilix.tomokidsCocomKor;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;
import com.norvilix.gcm.GCMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collections;

/**
 * The start, with Robolectric as Android: with -Dlua=... launches the game and runs that Lua on its
 * runtime, delivers -Dpush=... (extras as a query string) as GCM would, then prints the
 * activities, notifications and broadcasts that the app handed to other programs.
 * mvn test -Dtest=Start -Dlua="SendMail.get('dev-1','T',false)"
 */
@RunWith(RobolectricTestRunner.class)
public class Start implements CoronaRuntimeListener {
    private static LuaState luaState;

    /**
     * Launches CoronaActivity from the launcher's intent, reports its task as the front one, as
     * Android's ActivityManager would, and returns its runtime's Lua state.
     */
    public static LuaState launch() {
        Application app = RuntimeEnvironment.getApplication();
        CoronaEnvironment.addRuntimeListener(new Start());
        Robolectric.buildActivity(CoronaActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        ActivityManager.RunningTaskInfo game = new ActivityManager.RunningTaskInfo();
        game.topActivity = new ComponentName(app, CoronaActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(game));
        return luaState;
    }

    public static void run(LuaState L, String lua) {
        L.load(lua, "=lua");
        L.call(0, 0);
    }

    /** Sends GCM's RECEIVE broadcast with the extras, then runs the service intent that it started. */
    public static void push(String extras) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        for (String pair : extras.split("&")) {
            intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildIntentService(GCMService.class, shadowOf(app).getNextStartedService()).handleIntent();
    }

    @Test
    public void start() {
        // As on Android, URL.getContent() gives the response stream whatever the content type;
        // the JVM allows this factory once per run, so it is set here and not in push().
        URLConnection.setContentHandlerFactory(mimeType -> new ContentHandler() {
            @Override
            public Object getContent(URLConnection connection) throws IOException {
                return connection.getInputStream();
            }
        });
        if (System.getProperty("lua") != null) {
            run(launch(), System.getProperty("lua"));
        }
        if (System.getProperty("push") != null) {
            push(System.getProperty("push"));
        }
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("activity started: " + describe(i));
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("notification: title=" + n.extras.get(Notification.EXTRA_TITLE)
                    + " text=" + n.extras.get(Notification.EXTRA_TEXT)
                    + " style=" + n.extras.get(Notification.EXTRA_TEMPLATE)
                    + " tap=" + describe(shadowOf(n.contentIntent).getSavedIntent()));
        }
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            System.out.println("broadcast: " + describe(i));
        }
    }

    /** Action, decoded data, component, flags and extras; an intent inside is described too. */
    private static String describe(Intent i) {
        StringBuilder s = new StringBuilder("{action=" + i.getAction() + " data=" + Uri.decode(i.getDataString())
                + " component=" + i.getComponent() + " flags=0x" + Integer.toHexString(i.getFlags()));
        Bundle extras = i.getExtras();
        for (String key : extras == null ? new String[0] : extras.keySet().toArray(new String[0])) {
            Object v = extras.get(key);
            s.append(' ').append(key).append('=').append(v instanceof Intent ? describe((Intent) v)
                    : v instanceof Object[] ? Arrays.toString((Object[]) v) : v);
        }
        return s.append('}').toString();
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {
        luaState = runtime.getLuaState();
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
}
