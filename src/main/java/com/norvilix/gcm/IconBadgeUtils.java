/*
 * Builds and sends one BADGE_COUNT_UPDATE broadcast holding the count, this app's package name and
 * the CoronaActivity class name, which together name the icon whose badge should change.
 */
package com.norvilix.gcm;

import android.content.Context;
import android.content.Intent;

import com.ansca.corona.CoronaActivity;

public class IconBadgeUtils {

    /** Asks the launcher to show count on the app's icon. */
    public static void updateIconBadgeCount(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", CoronaActivity.class.getName());
        context.sendBroadcast(intent);
    }
}
