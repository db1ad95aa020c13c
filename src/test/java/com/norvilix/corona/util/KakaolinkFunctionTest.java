package com.norvilix.corona.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.naef.jnlua.LuaState;
import com.norvilix.tomokidsCocomKor.Start;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class KakaolinkFunctionTest {
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Test
    public void sendsAppLink() throws Exception {
        // The five arguments are the message, android execute URL, android install URL, ios
        // execute URL and ios install URL, as the expected table below pairs them; the & and
        // Korean text in the message check that encoding survives the round trip.
        Start.run(Start.launch(), "assert(kakaolink('코코몽 & friends', 'aexec://x', 'market://details?id=a',"
                + " 'iexec://y', 'https://apps.example/i') == true)");
        Intent intent = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        Uri link = intent.getData();
        assertEquals("kakaolink://sendurl", link.getScheme() + "://" + link.getAuthority());
        assertEquals("코코몽 & friends", link.getQueryParameter("msg"));
        // appid, appver and appname are not passed from Lua, so the function fills them in from
        // the app itself.
        assertEquals("com.norvilix.tomokidsCocomKor", link.getQueryParameter("appid"));
        assertEquals("1.0", link.getQueryParameter("appver"));
        assertEquals("tomokidsCocomKor", link.getQueryParameter("appname"));
        assertEquals("app", link.getQueryParameter("type"));
        JSONArray meta = new JSONObject(link.getQueryParameter("metainfo")).getJSONArray("metainfo");
        assertEquals(2, meta.length());
        String[][] expected = {{"android", "market://details?id=a", "aexec://x"}, {"ios", "https://apps.example/i", "iexec://y"}};
        for (int i = 0; i < 2; i++) {
            JSONObject entry = meta.getJSONObject(i);
            assertEquals(expected[i][0], entry.getString("os"));
            assertEquals(expected[i][1], entry.getString("installurl"));
            assertEquals(expected[i][2], entry.getString("executeurl"));
        }
    }

    @Test
    public void badArgumentsRaiseAndUnsentLinkReturnsFalse() {
        LuaState L = Start.launch();
        // Four arguments, and a table as the fifth, both raise, so pcall returns false and no
        // intent is queued.
        Start.run(L, "assert(not pcall(kakaolink, 'a', 'b', 'c', 'd'))");
        Start.run(L, "assert(not pcall(kakaolink, 'a', 'b', 'c', 'd', {}))");
        assertNull(app.getNextStartedActivity());
        // Without KakaoTalk, starting the link fails, and Lua gets false.
        app.checkActivities(true);
        // With checkActivities(true), Robolectric throws for an intent that no activity resolves;
        // the assert shows kakaolink turns that failure into false rather than a Lua error.
        Start.run(L, "assert(kakaolink('a', 'b', 'c', 'd', 'e') == false)");
    }
}
