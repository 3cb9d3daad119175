/*
 * Stand-in for the au Market app's authorization service (com.kddi.market), which AuthClient binds
 * for AuspActivation. There is no au Market here, so requestLicense always refuses: the callback hears
 * onAuthResult(0) with apassStatus 0 (no au Smart Pass membership). install(Application) makes the
 * au Market count as installed and lets AuthClient bind this service, as on a phone that has it.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.market.app.auth.service.AuthorizeCallback;
import com.market.app.auth.service.AuthorizeService;
import com.market.app.auth.service.AuthorizeServiceStub;

import java.util.HashMap;
import java.util.Map;

public final class AuMarket extends AuthorizeServiceStub {
	public static final String PACKAGE = "com.kddi.market";

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static void install(Application application) {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		shadowOf(application.getPackageManager()).installPackage(info);
		Intent intent = new Intent(AuthorizeService.class.getName()).setPackage(PACKAGE);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(PACKAGE, PACKAGE + ".alml.service.AppAuthorizeService"), new AuMarket());
	}

	@Override
	public void requestLicense(String publicKey, final AuthorizeCallback callback, final String session) {
		final Map<String, Object> data = new HashMap<String, Object>();
		data.put("apassStatus", Integer.valueOf(0));
		handler.post(new Runnable() {
			public void run() {
				try {
					callback.onAuthResult(0, session, null, data);
				} catch (RemoteException e) {
					// the app has gone: nobody to refuse
				}
			}
		});
	}

	// The calls below are not made by the app; the stand-in answers none of them.
	@Override
	public void registerCallback(String publicKey, AuthorizeCallback callback) {
	}

	@Override
	public void unregisterCallback(String publicKey, AuthorizeCallback callback) {
	}

	@Override
	public void requestAuthorization(String publicKey, AuthorizeCallback callback, long time, String session) {
	}

	@Override
	public void clearAuthorization(String publicKey) {
	}

	@Override
	public void checkAuthorization(String publicKey, AuthorizeCallback callback, String productId, String digest,
			String session, int provider) {
	}

	@Override
	public void confirmPurchase(String publicKey, AuthorizeCallback callback, String productId, String orderId,
			String session, int provider) {
	}

	@Override
	public void cancelRequests(String publicKey, AuthorizeCallback callback) {
	}

	@Override
	public void setCallbackEnabled(String publicKey, String session, AuthorizeCallback callback, boolean enabled) {
	}

	@Override
	public void queryItem(String publicKey, AuthorizeCallback callback, String category, String start, String count,
			String param) {
	}

	@Override
	public void queryOrder(String publicKey, AuthorizeCallback callback, String productId, String digest,
			String orderId, String session, String deviceId) {
	}

	@Override
	public void queryPurchase(String publicKey, AuthorizeCallback callback, String productId, String digest,
			String session, int provider) {
	}
}
