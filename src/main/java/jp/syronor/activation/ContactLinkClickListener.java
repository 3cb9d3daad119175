/*
 * Dialog button handler that opens a contact web page. It reads appID and an optional contactURL
 * from the app's manifest metadata, appends appID to the URL, starts a VIEW intent for it, and
 * then clears the activation log entries.
 */
package jp.syronor.activation;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

final class ContactLinkClickListener
implements android.content.DialogInterface.OnClickListener {
	final CActivation activity;

	public final void onClick(DialogInterface dialoginterface, int i) {
		ApplicationInfo applicationinfo = null;
		try {
			applicationinfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 128);
		} catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) {
			namenotfoundexception.printStackTrace();
		}
		String s = applicationinfo.metaData.getString("appID");
		String s2 = null;
		try {
			s2 = applicationinfo.metaData.getString("contactURL");
		} catch (Exception exception) {
		}
		String s1 = s2;
		// When contactURL is absent, or reading it threw, the built-in base URL is used; for
		// example appID abc yields that URL ending in app=abc.
		if (s1 == null)
			s1 = "http://android.publisher.example/link/site.php?toi=1&app=";
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse((new StringBuilder(String.valueOf(s1))).append(s).toString()));
		// setFlags replaces any flags already on the intent with this single value.
		intent.setFlags(0x40000000);
		activity.startActivity(intent);
		ActivationManager.clearLogEntries();
	}

	ContactLinkClickListener(CActivation activation) {
		super();
		activity = activation;
	}
}
