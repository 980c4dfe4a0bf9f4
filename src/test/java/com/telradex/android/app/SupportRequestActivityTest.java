/*
 * Checks the support request form. The send button stays disabled until there is a description and
 * a request type other than the one at position 0. Sending starts an intent that wraps a mail
 * intent, which carries a log file whose name starts with "support_" and a body that holds the
 * version code and ends with the description. The form then finishes with RESULT_OK.
 */
package com.telradex.android.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.telradex.android.widget.AppResources;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameTestApplication.class)
public class SupportRequestActivityTest {

    @Test
    public void sendsTheRequestByMailWithTheLogAttached() {
        SupportRequestActivity support = Robolectric.setupActivity(SupportRequestActivity.class);
        Button send = (Button) support.findViewById(AppResources.id.send);
        ((EditText) support.findViewById(AppResources.id.description)).setText("It hangs");
        // A description alone is not enough: with the spinner still at position 0, send stays
        // disabled.
        assertFalse(send.isEnabled());
        ((Spinner) support.findViewById(AppResources.id.type)).setSelection(1);
        // The spinner's selection callback arrives through the main looper, so idling is needed
        // before the button is enabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(send.isEnabled());

        send.performClick();
        // The started intent is not the mail itself; the mail intent sits inside it under
        // EXTRA_INTENT, and the attachment and body are read from there.
        Intent mail = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(attachment.getPath()).getName().startsWith("support_"));
        // The log file must already exist on disk when the mail intent is started.
        assertTrue(new File(attachment.getPath()).exists());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("Version code:") && text.endsWith("It hangs"));
        assertTrue(support.isFinishing());
        assertTrue(shadowOf(support).getResultCode() == Activity.RESULT_OK);
    }
}
