/*
 * When the Corona runtime loads, registers a Lua library SendMail with one function, get, which
 * opens an email compose screen prefilled with a support address, a subject and a body template.
 * The Lua call passes a device identifier, a market code and a flag, and the flag chooses between
 * an event-entry mail and an inquiry mail. Both senders pick the body text by market code. They
 * then try the Gmail compose activity and fall back to a generic ACTION_SEND chooser.
 */
package com.norvilix.corona.util;

import android.content.Context;
import android.content.Intent;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.norvilix.common.Log;

public class SendMail implements CoronaRuntimeListener {

    @Override
    public void onExiting(CoronaRuntime runtime) {
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {
        LuaState L = runtime.getLuaState();

        NamedJavaFunction[] functions = new NamedJavaFunction[]{
                new SendMailFunction()
        };

        // register leaves the new library table on the Lua stack, and pop(1) removes it so the
        // stack is balanced when onLoaded returns.
        L.register("SendMail", functions);
        L.pop(1);

    }

    @Override
    public void onResumed(CoronaRuntime runtime) {

    }

    @Override
    public void onStarted(CoronaRuntime runtime) {

    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {

    }

    /**
     * This is a non-static inner class, so invoke can call sendEventMail and sendMail on the
     * listener instance that registered it.
     */
    private class SendMailFunction implements NamedJavaFunction {

        @Override
        public int invoke(LuaState luaState) {
            Log.info("SendMail", "sendMail!");
            Context context = CoronaEnvironment.getCoronaActivity();

            // Arguments are 1 the device identifier, 2 the market code and 3 a boolean flag.
            // checkString and checkBoolean raise a Lua error on a missing or wrongly typed
            // argument.
            String deviceUUID = luaState.checkString(1);

            String strMarket = luaState.checkString(2);
            boolean bEvent_mail_sending = luaState.checkBoolean(3);

            // true sends the event-entry mail, and false sends the inquiry mail.
            if (bEvent_mail_sending == true) {
                sendEventMail(deviceUUID, strMarket, context);
            } else {
                sendMail(deviceUUID, strMarket, context);
            }
            return 1;
        }

        @Override
        public String getName() {
            // Lua calls this as SendMail.get(id, market, flag).
            return "get";
        }
    }

    public void sendEventMail(String tempID, String strMarket, Context activity) {
        String strBodyMsg = "";
        // Market codes N and T each get their own store account line. Every other code, including
        // an empty string, gets the Google account line. strMarket must not be null, since equals
        // is called on it.
        if (strMarket.equals("N")) {
            // tempID is embedded after the check-code label, followed directly by the package name
            // and a notice about deleting the code.
            strBodyMsg = "이름:" + "\n" + "전화번호:" + "\n" + "네이버 아이디: " + "             " + "\n" + "주소: " + "\n" + "사용자확인코드:" + tempID + "\n" + activity.getApplicationContext().getPackageName() + "*사용자확인 코드를 삭제하시면 이벤트 참여가 무효화 됩니다.";
        } else if (strMarket.equals("T")) {
            strBodyMsg = "이름:" + "\n" + "전화번호:" + "\n" + "티스토어 아이디: " + "             " + "\n" + "주소: " + "\n" + "사용자확인코드:" + tempID + "\n" + activity.getApplicationContext().getPackageName() + "*사용자확인 코드를 삭제하시면 이벤트 참여가 무효화 됩니다.";
        } else {
            strBodyMsg = "이름:" + "\n" + "전화번호:" + "\n" + "구글계정:    @gmail.com " + "\n" + "주소: " + "\n" + "사용자확인코드:" + tempID + "\n" + activity.getApplicationContext().getPackageName() + "*사용자확인 코드를 삭제하시면 이벤트 참여가 무효화 됩니다. ";
        }

        // First tries the Gmail compose activity directly. If looking it up throws because that app
        // is absent, the catch sends the same mail without a class name, so the chooser lists any
        // app handling ACTION_SEND.
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
            activity.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[한글왕 코코몽] 이벤트 참여 ");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, strBodyMsg);
            activity.startActivity(Intent.createChooser(intent, "이메일을 전송할 앱을 선택해주세요"));
        } catch (Exception e) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[한글왕 코코몽] 이벤트 참여 ");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, strBodyMsg);
            activity.startActivity(Intent.createChooser(intent, "이메일을 전송할 앱을 선택해주세요"));
        }

    }

    /**
     * Follows the same flow as sendEventMail, but with an inquiry subject and a body that has six
     * blank lines for the question. The body also ends with an extra PackageName line.
     */
    public void sendMail(String tempID, String strMarket, Context activity) {
        // This name comes from CoronaEnvironment's application context, while the inline name in
        // the body comes from the passed Context, so the package name can appear twice.
        String PACKAGE_NAME = CoronaEnvironment.getApplicationContext().getPackageName();
        String strBodyMsg = "";
        if (strMarket.equals("N")) {
            strBodyMsg = "이름:" + "\n" + "전화번호:" + "\n" + "네이버 아이디: " + "             " + "\n" + "문의내용: " + "\n\n\n\n\n\n" + "사용자확인코드:" + tempID + "\n" + activity.getApplicationContext().getPackageName() + "*사용자확인 코드 삭제시 문의 응대가 불가합니다. \n" + " PackageName : " + PACKAGE_NAME + "\n";
        } else if (strMarket.equals("T")) {
            strBodyMsg = "이름:" + "\n" + "전화번호:" + "\n" + "티스토어 아이디: " + "             " + "\n" + "문의내용: " + "\n\n\n\n\n\n" + "사용자확인코드:" + tempID + "\n" + activity.getApplicationContext().getPackageName() + "*사용자확인 코드 삭제시 문의 응대가 불가합니다. \n" + " PackageName : " + PACKAGE_NAME + "\n";
        } else {
            strBodyMsg = "이름:" + "\n" + "전화번호:" + "\n" + "구글계정:    @gmail.com " + "\n" + "문의내용: " + "\n\n\n\n\n\n" + "사용자확인코드:" + tempID + "\n" + activity.getApplicationContext().getPackageName() + "*사용자확인 코드 삭제시 문의 응대가 불가합니다. \n" + " PackageName : " + PACKAGE_NAME + "\n";
        }

        // The attempt has the same two steps as sendEventMail: the explicit Gmail compose class
        // first, then an untargeted ACTION_SEND chooser if the lookup throws.
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
            activity.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[한글왕 코코몽] 문의하기 ");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, strBodyMsg);
            activity.startActivity(Intent.createChooser(intent, "이메일을 전송할 앱을 선택해주세요"));
        } catch (Exception e) {
            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[한글왕 코코몽] 문의하기 ");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, strBodyMsg);
            activity.startActivity(Intent.createChooser(intent, "이메일을 전송할 앱을 선택해주세요"));
        }

    }

}
