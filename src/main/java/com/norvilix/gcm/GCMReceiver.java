package com.norvilix.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM's RECEIVE and REGISTRATION broadcasts and hands them to {@link GCMService}.
 */
public class GCMReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GCMService.runIntentInService(context, intent);
    }
}
