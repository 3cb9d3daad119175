/*
 * Tests the feedback dialog's three buttons. The click helper shows a new dialog, checks its
 * message, presses one button and idles the main looper so any resulting activity start is
 * recorded. The test stores IDs in three preference files, then checks that the positive button
 * sends a mail with the app id and the joined purchase id, the neutral button opens the web page,
 * and the negative button only closes the dialog.
 */
package jp.syronor.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.HostRunner;

@RunWith(HostRunner.class)
public class MailFeedbackTest {

	private static AlertDialog click(Activity activity, int button) {
		// Each call shows a new dialog, and the latest one is the one used.
		MailFeedback.showFeedbackDialog(activity, "callofalgiz", "");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(StringIds.dialogMessage), shadowOf(dialog).getMessage());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void mailWebAndCancel() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		activity.getSharedPreferences("syronorPref", 0).edit().putString("SYRONOR_ID", "S1").commit();
		activity.getSharedPreferences("PAYLIB_KEY", 0).edit().putString("UUID_KEY", "U2").commit();
		// The three values are joined in this order, so the purchase id reads S1U2I3.
		activity.getSharedPreferences(activity.getPackageName(), 0).edit().putString("UID", "I3").commit();

		click(activity, AlertDialog.BUTTON_POSITIVE);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@mail.example", mail.getDataString());
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.startsWith(activity.getString(StringIds.mailHeader)));
		assertTrue(body.contains("AppID:callofalgiz\n"));
		assertTrue(body.contains("PurchaseID:S1U2I3\n"));

		click(activity, AlertDialog.BUTTON_NEUTRAL);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(activity.getString(StringIds.webUrl), web.getDataString());

		AlertDialog cancelled = click(activity, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(cancelled.isShowing());
		// Cancelling starts no activity.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
