/*
 * Displays one push message in a dialog built in onCreate, reading the text and the running flag
 * from the intent that started the activity. Both buttons finish the activity, and only confirm
 * starts CoronaActivity, with REORDER_TO_FRONT when the flag is true and NEW_TASK otherwise.
 */
package com.norvilix.gcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ansca.corona.CoronaActivity;
import com.norvilix.tomokidsCocomKor.R;

/**
 * Shows a push message ("alert") in a dialog. Confirming opens the game, brought to the front when
 * "flag" says its task runs; cancelling only closes the popup.
 */
public class ShowGCMMessage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is read once and kept final so the click listener below can use it; an intent
        // without "flag" counts as not running, which gives NEW_TASK.
        final boolean running = getIntent().getBooleanExtra("flag", false);
        // Because the dialog is not cancelable, back and outside taps leave it open, so the
        // activity ends only through one of the two buttons.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(getIntent().getStringExtra("alert"))
                .setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(ShowGCMMessage.this, CoronaActivity.class)
                                .addFlags(running ? Intent.FLAG_ACTIVITY_REORDER_TO_FRONT : Intent.FLAG_ACTIVITY_NEW_TASK));
                        finish();
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }
}
