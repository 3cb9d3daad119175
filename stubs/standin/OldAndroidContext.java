/*
 * Stand-in for the older Android (SDK 7 devices) that the market billing path was written for, as
 * a Robolectric shadow of android.app.ContextImpl: a service may be bound by its action alone
 * (Android 5 and later refuse that), and a service of the app that is started is created and
 * handed its intent, as the system does (Robolectric only records it). Enable it with
 * @Config(shadows = standin.OldAndroidContext.class).
 */
package standin;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class OldAndroidContext extends ShadowContextImpl {
	private static int startId;

	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
	}

	@Implementation
	@Override
	protected ComponentName startService(final Intent service) {
		ComponentName name = super.startService(service);
		ComponentName target = service.getComponent();
		if (target == null || !target.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			return name;
		}
		try {
			final Class<? extends Service> type = Class.forName(target.getClassName()).asSubclass(Service.class);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Robolectric.buildService(type, service).create().startCommand(0, ++startId);
				}
			});
		} catch (ClassNotFoundException e) {
			return null;
		}
		return name;
	}
}
