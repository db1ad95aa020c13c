/*
 * Calls SendMail.get from Lua for three markets, for both the event mail and the inquiry mail, and
 * checks the chooser intent each call starts. It inspects the wrapped send intent's component,
 * recipient, subject and body. The Gmail compose activity is added to the package manager first
 * and removed before the last market, so the wrapped intent is aimed at Gmail for N and T and at
 * no component for G.
 */
package com.norvilix.corona.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.naef.jnlua.LuaState;
import com.norvilix.tomokidsCocomKor.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendMailTest {

    /**
     * Runs SendMail.get for markets N, T and another, checking each mail's address, subject and body.
     * Gmail is installed for N and T, and absent for the last, whose mail goes to any mail app.
     */
    private void checkMails(boolean event, String subject, String ending) {
        LuaState L = Start.launch();
        ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gmail);
        String[][] markets = {{"N", "네이버 아이디: "}, {"T", "티스토어 아이디: "}, {"G", "구글계정:    @gmail.com "}};
        for (String[] market : markets) {
            if (market[0].equals("G")) {
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(gmail);
            }
            // The event flag is concatenated as Java's string form of a boolean, true or false,
            // which is also a Lua boolean literal.
            Start.run(L, "SendMail.get('dev-1', '" + market[0] + "', " + event + ")");
            Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // For N and T the mail is pinned to the Gmail activity; for G, run after Gmail is
            // removed, the component is null, so any mail app can take it.
            assertEquals(market[0].equals("G") ? null : gmail, mail.getComponent());
            assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
            String body = mail.getStringExtra(Intent.EXTRA_TEXT);
            // Each market gets its own account line right after the name and phone lines; for
            // example, G's line has blanks before @gmail.com to leave room for the user's account
            // name.
            assertTrue(body, body.startsWith("이름:\n전화번호:\n" + market[1]));
            // The code line joins the device code, a newline, the package name and an asterisk,
            // followed by the ending that differs between event and inquiry mails.
            assertTrue(body, body.contains("사용자확인코드:dev-1\ncom.norvilix.tomokidsCocomKor*" + ending));
        }
    }

    @Test
    public void eventMail() {
        checkMails(true, "[한글왕 코코몽] 이벤트 참여 ", "사용자확인 코드를 삭제하시면 이벤트 참여가 무효화 됩니다.");
    }

    @Test
    public void inquiryMail() {
        checkMails(false, "[한글왕 코코몽] 문의하기 ",
                "사용자확인 코드 삭제시 문의 응대가 불가합니다. \n PackageName : com.norvilix.tomokidsCocomKor\n");
    }
}
