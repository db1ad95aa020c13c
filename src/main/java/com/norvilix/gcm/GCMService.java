/*
 * Handles push messages delivered as c2dm intents in an IntentService and holds a shared partial
 * wake lock from hand-off until handling ends. runIntentInService acquires the lock and starts the
 * service. onHandleIntent routes RECEIVE actions to onMessage and releases the lock in a finally
 * block. onMessage looks for CoronaActivity among the running tasks, updates the icon badge,
 * vibrates, and then either opens ShowGCMMessage as a popup or calls showNotify. showNotify picks
 * an icon, a picture or text style and a tap target, then posts a single notification.
 */
package com.norvilix.gcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.ansca.corona.CoronaActivity;
import com.norvilix.common.Log;
import com.norvilix.tomokidsCocomKor.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * {@link IntentService} responsible for handling GCM messages.
 */
public class GCMService extends IntentService {

    /**
     * All three connected constants are 1, so checkNetworkState reports 0 for disconnected and 1
     * for any connection.
     */
    private static final int NETWORK_DISCONNECTED = 0;
    private static final int NETWORK_CONNECTED_WIFI = 1;
    private static final int NETWORK_CONNECTED_ETC = 1;
    private static final int NETWORK_CONNECTED_3G = 1;

    /**
     * These style selectors are used only inside showNotify.
     */
    private static final int BIG_TEXT_STYLE = 1;
    private static final int BIG_PICTURE_STYLE = 2;

    /**
     * Set by each runIntentInService call and used by onMessage for the badge update. If the
     * service is started any other way, it holds the previous value, or null if it was never set.
     */
    private static Context m_context;
    private String Tag = "GCMService";

    // wake lock
    private static PowerManager.WakeLock sWakeLock;
    /**
     * The class object is the monitor that guards creation and release of the static wake lock.
     */
    private static final Object LOCK = GCMService.class;

    /**
     * Passes an empty worker thread name to IntentService. The system needs this no-argument
     * constructor to instantiate the service.
     */
    public GCMService() {
        super("");
        Log.info("GCMCheck", "Starting GCMService:GCMService Default");
    }

    public GCMService(String name) {
        super(name);
        Log.info("GCMCheck", "Starting GCMService:GCMService Not Default");
    }


    /**
     * Must run once for each intent before onHandleIntent: each call acquires the lock once, and
     * the matching onHandleIntent releases it once. The lock is created lazily under LOCK, so
     * concurrent first calls build only one instance. setClassName retargets the incoming intent
     * at this service and keeps its action and extras.
     */
    static void runIntentInService(Context context, Intent intent) {
        m_context = context;
        Log.info("GCMCheck", "Starting runIntentInService");
        synchronized (LOCK) {
            if (sWakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "my_wakelock");
            }
        }
        sWakeLock.acquire();
        intent.setClassName(context, GCMService.class.getName());
        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Log.info("GCMCheck", "Starting GCMService:onHandleIntent");
        try {
            String action = intent.getAction();
            Log.info(Tag, "[onHandleIntent] action : " + action);

            // Actions other than REGISTRATION and RECEIVE do no work. The finally block below runs
            // on every path, including exceptions.
            if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
                // registration intents are ignored here
            } else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
                onMessage(intent);
            }
        } finally {
            // Balances the acquire made in runIntentInService. Without it, the partial wake lock
            // would stay held.
            synchronized (LOCK) {
                sWakeLock.release();
            }
        }
    }

    public void onMessage(Intent intent) {
        Log.info("GCMCheck", "Starting GCMService:OnMessage");

        // index stays -1 when no task has CoronaActivity on top. Otherwise it is that task's
        // position in the list, where 0 is the most recent task.
        int index = -1;

        String nowAPP = "";

        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Up to 100 tasks are scanned. get(0) throws on an empty list, which goes to the catch
            // and leaves index at -1.
            List<ActivityManager.RunningTaskInfo> foregroundTaskInfo = am.getRunningTasks(100);

            ActivityManager.RunningTaskInfo FocusActivity = foregroundTaskInfo.get(0);

            for (int i = 0; i < foregroundTaskInfo.size(); i++) {
                ActivityManager.RunningTaskInfo taskInfo = foregroundTaskInfo.get(i);

                String topActivityName = taskInfo.topActivity.getClassName();
                // Only the first matching task is recorded, because of the break.
                if (topActivityName.equals("com.ansca.corona.CoronaActivity") == true) {
                    nowAPP = topActivityName;
                    index = i;
                    Log.info("GCMCheck", "Starting GCMService:Name : " + nowAPP);
                    break;
                }
            }

        } catch (Exception e) {
            nowAPP = "";
            Log.info("GCMCheck", "Starting GCMService:getName Failed");
            e.printStackTrace();
        }

        Log.info("GCMCheck", "AppName : " + nowAPP + " PackageName : " + getPackageName());

        //Activity Show
        if (index != 0) {
            // This block runs unless CoronaActivity tops the first task in the list. For example,
            // index -1 (not found) or index 2 (found lower down) both alert the user, while index
            // 0 only logs.
            IconBadgeUtils.updateIconBadgeCount(m_context, 1);

            // Vibrator
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(1000);

            // Parsing
            String type = intent.getStringExtra("type");
            // popup must be present, since equalsIgnoreCase is called on it. type and target are
            // used later by showNotify.
            String msg = intent.getStringExtra("msg");
            String bigPictureURL = intent.getStringExtra("pictureURL");
            String popup = intent.getStringExtra("popup");
            String packagename = intent.getStringExtra("target");

            // Y in any letter case opens the ShowGCMMessage activity instead of posting a
            // notification.
            if (popup.equalsIgnoreCase("Y")) {
                Log.info("GCMCheck", "Starting GCMService:NewIntent - " + index);
                Log.info("GCMCheck", "type : " + type);
                Log.info("GCMCheck", "msg : " + msg);
                Log.info("GCMCheck", "bigPictureURL : " + bigPictureURL);
                Log.info("GCMCheck", "packagename : " + packagename);

                // The message is put under alert before all extras are copied, so ShowGCMMessage
                // receives it under both msg and alert.
                intent.putExtra("alert", msg);
                Intent mIntent = new Intent(this, ShowGCMMessage.class);
                mIntent.putExtras(intent);

                // flag tells ShowGCMMessage whether a CoronaActivity task was found (true) or not
                // (false).
                if (index == -1) {
                    mIntent.putExtra("flag", false);
                } else if (index != -1) {
                    mIntent.putExtra("flag", true);
                }
                // NEW_TASK is needed to start an activity from a service context.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(mIntent);
            } else {
                /* 만약 bigPictureURL 주소가 중복주소일 때 잘린걸 예외처리*/
                if (bigPictureURL != null) {
                    bigPictureURL = bigPictureURL.replace("http://", "");
                    bigPictureURL = "http://" + bigPictureURL;
                }

                Log.info("GCMCheck", "Starting GCMService:NewIntent - " + index);
                Log.info("GCMCheck", "type : " + type);
                Log.info("GCMCheck", "msg : " + msg);
                Log.info("GCMCheck", "bigPictureURL : " + bigPictureURL);
                Log.info("GCMCheck", "packagename : " + packagename);

                showNotify(type, msg, bigPictureURL, packagename);
            }
        } else {
            Log.info("GCMCheck", "Starting GCMService:OtherSide");
        }
        Log.info("GCMCheck", "-----------------------------------------");
    }

    public void showNotify(String type, String msg, String bigPictureURL, String url) {
        // The fixed id means each new notification from this service replaces the previous one.
        int mNotificationId = -65535;

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = null;

        int iResId;

        String packagename = getBaseContext().getPackageName();
        // The small icon is chosen by package suffix: .naver, .samsung, or a default icon.
        if (packagename.endsWith(".naver")) {
            iResId = R.drawable.icon_naver;
        } else if (packagename.endsWith(".samsung")) {
            iResId = R.drawable.icon_samsung;
        } else {
            iResId = R.drawable.notification_icons;
        }

        Bitmap remote_picture = null;
        NotificationCompat.BigPictureStyle notiStyle_bigpicture;
        NotificationCompat.BigTextStyle notiStyle_bigtext;
        int Style;

        if (bigPictureURL == null || bigPictureURL.equals("http://")) {
            Log.info("GCMCheck", "bigText!!!!");
            Style = BIG_TEXT_STYLE;
        } else {
            try {
                InputStream pictureStream = (InputStream) new URL(bigPictureURL).getContent();
                remote_picture = BitmapFactory.decodeStream(pictureStream);
                pictureStream.close();
                // The network is checked after the download. A result of 0 discards the decoded
                // bitmap in favour of big text.
                if (checkNetworkState(getBaseContext()) == 0) {
                    Log.info("GCMCheck", "big picture>> network disconnected");
                    Style = BIG_TEXT_STYLE;
                } else {
                    Log.info("GCMCheck", "big picture >> network connected");
                    Style = BIG_PICTURE_STYLE;
                }
            } catch (IOException e) {
                Log.info("GCMCheck", "big picture>> picture url error!");
                e.printStackTrace();
                Style = BIG_TEXT_STYLE;
            }
        }

        PendingIntent contentIntent = null;
        // "MAIN" reopens CoronaActivity with KILL_APP set. Otherwise a target containing
        // "com.norvilix" is taken as a package name: it is launched if installed, or its market page
        // is opened if not. Any other target is opened as a web link, normalized like the picture
        // URL.
        if (type.equals("MAIN")) {
            contentIntent = PendingIntent.getActivity(this, 0, new Intent().setClassName(getPackageName(), CoronaActivity.class.getName()).putExtra("KILL_APP", true), 0);
        } else {
            Log.info("GCMCheck", "url ok!!!!");
            if (url.contains("com.norvilix") == true) {
                try {
                    Log.info("GCMCheck", "package app exist");
                    // getPackageInfo is called only to throw NameNotFoundException when the
                    // package is not installed. If it is installed, the launch intent comes from
                    // getLaunchIntentForPackage.
                    getBaseContext().getPackageManager().getPackageInfo(url, PackageManager.GET_ACTIVITIES);
                    Intent packageappIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(url);
                    contentIntent = PendingIntent.getActivity(getBaseContext(), 0, packageappIntent, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.info("GCMCheck", "package app exist x");
                    String url_market = "market://details?id=" + url;
                    Intent packageappIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_market));
                    contentIntent = PendingIntent.getActivity(getBaseContext(), 0, packageappIntent, 0);
                }
            } else {
                Log.info("GCMCheck", "url link go!");
                url = url.replace("http://", "");
                url = "http://" + url;
                Intent packageappIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                contentIntent = PendingIntent.getActivity(getBaseContext(), 0, packageappIntent, 0);
            }
        }

        // Both branches set the same title, text, tap intent, ticker and auto-cancel; only the
        // expanded style differs.
        if (Style == BIG_PICTURE_STYLE) {
            Log.info("GCMCheck", "Style : " + Style);
            notiStyle_bigpicture = new NotificationCompat.BigPictureStyle();
            notiStyle_bigpicture.bigPicture(remote_picture);
            notiStyle_bigpicture.setBigContentTitle(getResources().getString(R.string.app_name));
            // In picture style, the message is shown as the summary line under the image.
            notiStyle_bigpicture.setSummaryText(msg);
            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(iResId)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(msg)
                    .setContentIntent(contentIntent)
                    .setTicker(getResources().getString(R.string.app_name))
                    .setAutoCancel(true)
                    .setStyle(notiStyle_bigpicture);
        } else {
            Log.info("GCMCheck", "Style : " + Style);
            notiStyle_bigtext = new NotificationCompat.BigTextStyle();
            // In text style, the full message is shown when the notification is expanded.
            notiStyle_bigtext.bigText(msg);
            notiStyle_bigtext.setBigContentTitle(getResources().getString(R.string.app_name));

            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(iResId)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(msg)
                    .setContentIntent(contentIntent)
                    .setTicker(getResources().getString(R.string.app_name))
                    .setAutoCancel(true)
                    .setStyle(notiStyle_bigtext);
        }

        // Builds the notification and issues it.
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }

    /**
     * Returns 0 when there is no active network or it is not connected. For mobile, Wi-Fi,
     * Ethernet, Bluetooth or any other type it returns 1, because all the connected constants
     * share that value.
     */
    public static int checkNetworkState(Context mCtx) {
        ConnectivityManager cm = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni == null || !ni.isConnected()) {
            return NETWORK_DISCONNECTED;
        }

        int nResult = NETWORK_DISCONNECTED;
        switch (ni.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                nResult = NETWORK_CONNECTED_3G;
                break;

            case ConnectivityManager.TYPE_ETHERNET:
            case ConnectivityManager.TYPE_BLUETOOTH:
                nResult = NETWORK_CONNECTED_ETC;
                break;

            case ConnectivityManager.TYPE_WIFI:
                nResult = NETWORK_CONNECTED_WIFI;
                break;
            default:
                nResult = NETWORK_CONNECTED_ETC;
                break;
        }
        return nResult;
    }
}
