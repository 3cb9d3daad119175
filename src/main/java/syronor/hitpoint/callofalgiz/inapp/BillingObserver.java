/*
 * Base for the billing screen's callbacks. Subclasses receive result, support, failure and
 * check-done events and a dispose request, while this class starts purchase intents on the held
 * Activity. The constructor looks up startIntentSender by reflection once. launchIntent then calls
 * it with the PendingIntent's IntentSender and zero flags, or uses PendingIntent.send when the
 * lookup failed.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import java.lang.reflect.Method;

/**
 * コールバック処理クラス
 */
public abstract class BillingObserver {

	private final Activity activity;
	private Method startMethod;

	/**
	 * Matches Activity.startIntentSender(IntentSender, Intent, int flagsMask, int flagsValues, int
	 * extraFlags).
	 */
	private static final Class[] START_PARAMS = { IntentSender.class,
			Intent.class, int.class, int.class, int.class };
	private Object[] invokeArgs = new Object[5];

	/**
	 * コンストラクタ Activityインスタンスを受け取り、startIntentSender()を使うかsendを
	 * 使うかを選択します.
	 */
	public BillingObserver(Activity _ctx) {
		activity = _ctx;
		// getMethod also finds inherited public methods, so any Activity subclass resolves it; a
		// null startMethod selects the send path in launchIntent.
		try {
			startMethod = activity.getClass().getMethod("startIntentSender",
					START_PARAMS);
		} catch (SecurityException e) {
			startMethod = null;
		} catch (NoSuchMethodException e) {
			startMethod = null;
		}
	}

	/**
	 * 終了関数
	 */
	public abstract void dispose();

	/**
	 * インテント発行
	 */
	final void launchIntent(PendingIntent pendingIntent, Intent intent) {
		if (startMethod != null) {
			try {
				invokeArgs[0] = pendingIntent.getIntentSender();
				invokeArgs[1] = intent;
				// A zero flag mask, zero flag values and zero extra flags leave the fill-in
				// intent's flags as they are.
				invokeArgs[2] = 0;
				invokeArgs[3] = 0;
				invokeArgs[4] = 0;
				startMethod.invoke(activity, invokeArgs);
			} catch (Exception e) {

			}
		} else {
			try {
				pendingIntent.send(activity, 0, intent);
			} catch (PendingIntent.CanceledException e) {

			}
		}
	}

	/**
	 * コールバックを返却
	 */
	public abstract void onResult(ResponseCode statusCode);

	/**
	 * コールバックを返却
	 */
	public abstract void onSupported(boolean supported);

	/**
	 * コールバックを返却
	 */
	public abstract void onFailure(ResponseCode statusCode);

	/**
	 * コールバックを返却
	 */
	public abstract void onCheckDone(boolean result);
}
