package com.norvilix.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * Sends KakaoLink app links to KakaoTalk.
 */
public class KakaoLink {

    public static KakaoLink getLink(Context context) {
        return new KakaoLink();
    }

    /**
     * Starts ACTION_SEND with kakaolink://sendurl carrying the values, each encoded in the given
     * encoding; metainfo is the JSON {"metainfo":[...]} of the maps in their order. Failures are
     * thrown to the caller.
     */
    public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer,
                                 String appName, String encoding, ArrayList<Map<String, String>> metaInfoArray)
            throws Exception {
        String metaInfo = new JSONObject().put("metainfo", new JSONArray(metaInfoArray)).toString();
        String link = "kakaolink://sendurl?msg=" + URLEncoder.encode(message, encoding)
                + "&url=" + URLEncoder.encode(url, encoding)
                + "&appid=" + URLEncoder.encode(appId, encoding)
                + "&appver=" + URLEncoder.encode(appVer, encoding)
                + "&appname=" + URLEncoder.encode(appName, encoding)
                + "&type=app&apiver=2.0"
                + "&metainfo=" + URLEncoder.encode(metaInfo, encoding);
        activity.startActivity(new Intent(Intent.ACTION_SEND, Uri.parse(link)));
    }
}
