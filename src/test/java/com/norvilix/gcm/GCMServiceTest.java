/*
 * Pushes GCM extras through Start.push and inspects what the service leaves behind: started
 * activities, posted notifications and broadcasts. popup=Y without the game in front opens
 * ShowGCMMessage and sets the badge. popup=N posts a notification whose tap intent depends on type
 * and target, and a fetchable pictureURL switches its style to big picture. With the game launched
 * in front, pushes produce only broadcasts.
 */
package com.norvilix.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ansca.corona.CoronaActivity;
import com.norvilix.tomokidsCocomKor.Start;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCMServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Pushes popup=N with the extras and returns the one notification posted. */
    private Notification notify(String extras) {
        // msg is fixed to hello so every call checks the same title and text, while type and
        // target come from the extras.
        Start.push("popup=N&msg=hello&" + extras);
        List<Notification> posted = notifications.getAllNotifications();
        // Several tests call notify more than once and still expect one notification, so each push
        // posts under the same id and replaces the previous one.
        assertEquals(1, posted.size());
        assertEquals("tomokidsCocomKor", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hello", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        return posted.get(0);
    }

    private Intent tap(Notification notification) {
        assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        // getSavedIntent returns the intent held by the PendingIntent, which is what a tap on the
        // notification would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void popupOpensShowGCMMessageAndSetsBadge() {
        // The game is not launched in this test, so the service treats it as not running and
        // starts the popup with flag false.
        Start.push("popup=Y&type=URL&msg=hello&target=example.com");
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowGCMMessage.class.getName(), popup.getComponent().getClassName());
        assertEquals("hello", popup.getStringExtra("alert"));
        assertFalse(popup.getBooleanExtra("flag", true));
        // Index 0 is the RECEIVE broadcast that Start.push itself sent, so the badge update is the
        // second broadcast; its count is 1 after a single push.
        Intent badge = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(1, badge.getIntExtra("badge_count", 0));
        assertEquals(CoronaActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void notificationTapOpensGameMarketOrLink() {
        Intent main = tap(notify("type=MAIN&target=x"));
        assertEquals(CoronaActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("KILL_APP", false));
        // A target that is a package name becomes a market details link, and a host name becomes
        // an http link.
        assertEquals("market://details?id=com.norvilix.other", tap(notify("type=URL&target=com.norvilix.other")).getDataString());
        assertEquals("http://example.com", tap(notify("type=URL&target=example.com")).getDataString());
        // Posting notifications starts no activity, so nothing is queued.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pictureGivesBigPictureUnlessItCantBeFetched() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon_naver.png"));
        // Port 0 lets the system pick a free port, which is read back to build the picture URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/p.png", exchange -> {
            // A type that the JVM has no image handler for, so getContent gives the stream as on Android.
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String picture = "type=URL&target=example.com&pictureURL=http://127.0.0.1:" + server.getAddress().getPort() + "/p.png";
        try {
            assertEquals(Notification.BigPictureStyle.class.getName(),
                    notify(picture).extras.getString(Notification.EXTRA_TEMPLATE));
        } finally {
            server.stop(0);
        }
        // The server is stopped by now, so the picture cannot be fetched; tap's BigTextStyle check
        // then shows the fallback style, and the tap still opens the link.
        assertEquals("http://example.com", tap(notify(picture)).getDataString());
    }

    @Test
    public void gameInFrontOnlyLogs() {
        // launch reports CoronaActivity as the top task, which the service reads as the game being
        // in front.
        Start.launch();
        Start.push("popup=Y&type=URL&msg=hello&target=example.com");
        Start.push("popup=N&type=URL&msg=hello&target=example.com");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(notifications.getAllNotifications().isEmpty());
        // The two broadcasts are the two RECEIVE intents sent by push, so no badge update was sent
        // either.
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
    }
}
