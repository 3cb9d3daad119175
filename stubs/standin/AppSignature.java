/*
 * Stand-in host: the app's signing certificate. On Android every installed app carries one, but the
 * package Robolectric makes from the manifest has none (DeviceInfo reads signatures[0]). This gives
 * the app a certificate made up for the host: it is not the publisher's, so DeviceInfo's signature
 * check refuses it, as it refuses any build not signed by the publisher.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;

public final class AppSignature {
	private AppSignature() {
	}

	public static void install(Application application) {
		PackageInfo info = shadowOf(application.getPackageManager())
				.getInternalMutablePackageInfo(application.getPackageName());
		info.signatures = new Signature[] { new Signature("standin host certificate".getBytes(StandardCharsets.US_ASCII)) };
	}
}
