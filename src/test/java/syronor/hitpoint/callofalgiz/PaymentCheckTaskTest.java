/*
 * Feeds reply strings straight into PaymentCheckTask.onResult and records which PaymentHelper
 * callback fires and with what. A leading code followed by an optional DATAOK1 section and an
 * optional DATAOK2 section is passed on as code, items and data. Any other section, or a reply
 * without a number in front, goes to onError with the whole reply.
 */
package syronor.hitpoint.callofalgiz;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.HostRunner;

/** The server's payment check reply "code[:DATAOK1,...][:DATAOK2,...]" as PaymentCheckTask reads it. */
@RunWith(HostRunner.class)
public class PaymentCheckTaskTest {

	private static String read(String reply) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final StringBuilder seen = new StringBuilder();
		// The helper writes "code|items|datas" on success or "error " plus the message, so each
		// case compares one string; an absent section arrives as empty text, as "0||" shows.
		PaymentHelper helper = new PaymentHelper(activity, "") {
			@Override
			public void onPayResult(int code, String items, String datas) {
				seen.append(code).append('|').append(items).append('|').append(datas);
			}

			@Override
			public void onError(String message) {
				seen.append("error ").append(message);
			}
		};
		// onResult is called directly, so no request is sent and only the parsing runs.
		new PaymentCheckTask(helper, activity, "http://android.store.example/").onResult(reply);
		return seen.toString();
	}

	@Test
	public void repliesAreSplitIntoCodeItemsAndData() {
		assertEquals("0||", read("0"));
		assertEquals("0|DATAOK1,a,b|", read("0:DATAOK1,a,b"));
		assertEquals("2|DATAOK1,a|DATAOK2,b", read("2:DATAOK1,a:DATAOK2,b"));
		assertEquals("0||DATAOK2,b", read("0:DATAOK2,b"));
	}

	@Test
	public void anythingElseIsAnError() {
		assertEquals("error ERR", read("ERR"));
		assertEquals("error ", read(""));
		assertEquals("error 0:junk", read("0:junk"));
		assertEquals("error 0:DATAOK1,a:junk", read("0:DATAOK1,a:junk"));
	}
}
