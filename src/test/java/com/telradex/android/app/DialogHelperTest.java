/*
 * Covers the app's dialog helpers and background threads: confirm and error dialogs,
 * PleaseWaitDialog cancelling its worker, and ActivityThread reporting through a Handler and being
 * stopped when its screen is destroyed. Workers sleep 10 s so that only an interrupt ends them in
 * time. Latches show that a worker has really started before the test acts on it.
 */
package com.telradex.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telradex.android.widget.AppResources;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameTestApplication.class)
public class DialogHelperTest {

    private static AlertDialog latest() {
        // Idling first lets any dialog shown or dismissed by a posted message settle before the
        // latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void confirmAndErrorDialogsShowTheirTextsAndCallTheListeners() {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        final List<Integer> clicks = new ArrayList<>();
        // Both listeners record the button code, so a single entry in clicks shows that one
        // listener ran for the one click.
        activity.getDialogHelper().showConfirm("Delete", "Sure?", (d, which) -> clicks.add(which), (d, which) -> clicks.add(which));
        AlertDialog confirm = latest();
        assertEquals("Sure?", shadowOf(confirm).getMessage().toString());
        assertEquals(activity.getString(AppResources.StringRes.no), confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        latest();
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), clicks);

        activity.getDialogHelper().showError("broken");
        AlertDialog error = latest();
        assertEquals(activity.getString(AppResources.StringRes.error), shadowOf(error).getTitle().toString());
        assertEquals("broken", shadowOf(error).getMessage().toString());
    }

    @Test
    public void pleaseWaitDialogStartsItsWorkerAndCancelInterruptsIt() throws Exception {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        final CountDownLatch started = new CountDownLatch(1);
        // A one-element array, because the lambda can only capture effectively final locals; the
        // join below makes the worker's write visible here.
        final boolean[] interrupted = { false };
        Thread worker = new Thread(() -> {
            started.countDown();
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                interrupted[0] = true;
            }
        });
        PleaseWaitDialog dialog = new PleaseWaitDialog(activity);
        dialog.setWorker(worker);
        dialog.show();
        // show() has to have started the worker, or the latch times out after 5 s.
        assertTrue(started.await(5, TimeUnit.SECONDS));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        latest();
        // A bounded join: the 10 s sleep ends early only if the cancel interrupted it.
        worker.join(5000);
        assertTrue(interrupted[0]);
        assertTrue(dialog.isCancelled());
    }

    @Test
    public void activityThreadDeliversItsResultAndIsInterruptedWhenTheScreenCloses() throws Exception {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        final List<Integer> results = new ArrayList<>();
        // Results arrive as messages on the main looper, and each one records its what value.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> results.add(msg.what));
        ActivityThread done = new ActivityThread(controller.get(), handler) {
            @Override
            protected void doWork() {
            }

            @Override
            protected void populateMessage(Message msg) {
                msg.what = 1;
            }
        };
        done.start();
        done.join(5000);
        latest();
        // The finished thread delivered exactly one message, with what set to 1 by
        // populateMessage.
        assertEquals(List.of(1), results);

        final CountDownLatch working = new CountDownLatch(1);
        ActivityThread waiting = new ActivityThread(controller.get(), handler) {
            @Override
            protected void doWork() {
                working.countDown();
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that the caught exception cleared, so the thread
                    // stays marked as interrupted.
                    interrupt();
                }
            }
        };
        waiting.start();
        assertTrue(working.await(5, TimeUnit.SECONDS));
        // Destroying the screen is expected to interrupt the sleeping worker; the join then gives
        // up only after 5 s.
        controller.pause().stop().destroy();
        waiting.join(5000);
        assertFalse(waiting.isAlive());
        latest();
        // Still a single entry: the interrupted thread delivered no message.
        assertEquals(List.of(1), results);
    }
}
