/*
 * Starts ShowGCMMessage with alert hello and a running flag, then presses its dialog buttons.
 * Confirm is checked for both flag values: it must start CoronaActivity with exactly the matching
 * flag and finish the popup. Cancel must finish the popup without starting anything.
 */
package com.norvilix.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShowGCMMessageTest {

    private ShowGCMMessage show(boolean running) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowGCMMessage.class)
                .putExtra("alert", "hello").putExtra("flag", running);
        // setup runs create, start and resume, so the dialog has already been shown when
        // getLatestAlertDialog is read.
        ShowGCMMessage popup = Robolectric.buildActivity(ShowGCMMessage.class, intent).setup().get();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("tomokidsCocomKor", dialog.getTitle().toString());
        assertEquals("hello", dialog.getMessage().toString());
        return popup;
    }

    @Test
    public void confirmOpensGameAndCancelCloses() {
        for (boolean running : new boolean[]{true, false}) {
            ShowGCMMessage popup = show(running);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs any work the click posted, such as the dialog's
            // dismissal, before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            Intent game = shadowOf(popup).getNextStartedActivity();
            assertEquals(CoronaActivity.class.getName(), game.getComponent().getClassName());
            // getFlags is compared as a whole value, so any extra flag added to the game intent
            // would fail this check.
            assertEquals(running ? Intent.FLAG_ACTIVITY_REORDER_TO_FRONT : Intent.FLAG_ACTIVITY_NEW_TASK, game.getFlags());
            assertTrue(popup.isFinishing());
        }
        ShowGCMMessage popup = show(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel only finishes the popup, so the popup's queue of started activities stays empty.
        assertNull(shadowOf(popup).getNextStartedActivity());
        assertTrue(popup.isFinishing());
    }
}
