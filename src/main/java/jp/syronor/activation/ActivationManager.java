/*
 * Holds process-wide activation state in static fields and chooses which activation activity to
 * start for the configured mode. init must run first, on the UI thread. It stores the context and
 * the mode, and creates a fresh log list and a Handler that checkDebugApp later posts its toast
 * to. launchActivation and isActivated both call checkDebugApp first, then branch on the mode; for
 * Auto they also check whether the package name contains "teikoku". sendReport formats the entries
 * collected through addLogEntry into a mail intent, together with device and network details.
 */
package jp.syronor.activation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.weltalin.android.ymarket.secretdeliver.YSecretDeliver;

public final class ActivationManager {
	/**
	 * Raw mode given to init; launchActivation and isActivated compare against it directly, while
	 * resolveMode turns Auto into a concrete mode.
	 */
	private static ActivationMode mode;
	/**
	 * Set by init and never reset in this class, so later init calls return at once without
	 * replacing context or mode.
	 */
	private static boolean initialized;
	/**
	 * Both context fields hold the context passed to init; ActivityReturner builds its restart
	 * intent from hostContext's runtime class.
	 */
	static Context hostContext;
	static Context appContext;
	private static final String DEBUG_PACKAGE = "jp.syronor.activation.debug";
	private static ActivationManager instance;
	/**
	 * Untyped list of ErrorBuilder entries, null until init or clearLogEntries creates one, so
	 * addLogEntry before init throws NullPointerException.
	 */
	private static ArrayList logEntries;
	/** Google認証を起動したかどうか */
	private static boolean googleActivated;
	public static ActivityReturner activityReturner = null;
	public static boolean licensed;
	/**
	 * Limits DebugToastRunnable to one toast until ActivityReturner clears the flag on leaving an
	 * activation screen.
	 */
	static boolean toastShown = false;
	/** ハンドラ */
	private static Handler handler;
	static long startTime;
	/**
	 * Yahoo秘密通知
	 */
	YSecretDeliver secretDeliver = null;
	/** Tstore認証完了フラグ */
	public boolean tstoreActivated = false;
	/**
	 * デバッグアプリにより認証を無効にされているかどうか
	 */
	boolean checked = false;

	/**
	 * Private; the single instance comes from getInstance.
	 */
	private ActivationManager() {
	}

	/**
	 * デバッグアプリをチェックします
	 * 
	 * @return メインを起動するならtrue
	 */
	private boolean checkDebugApp() {
		// Before init appContext is null, and the debug check reports that it does not apply.
		if (appContext == null) {
			Log.d("SyronorContainer", "デバッグアプリのチェック中targetがnullです");
			return false;
		}

		// デバッグアプリが存在しなければ終わり
		Context context = null;
		try {
			// createPackageContext throws NameNotFoundException when the debug package is not
			// installed; that path returns false and leaves checked unchanged.
			context = appContext.createPackageContext(DEBUG_PACKAGE,
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			if (DeviceInfo.isDebuggable(appContext))
				Log.d("SyronorContainer", "デバッグ用アプリがインストールされていません");
			return false;
		}

		// デバッグアプリの署名をチェック
		if (!DeviceInfo.isSignatureValid(context)) {
			// Logging happens only in debuggable builds; a signature mismatch falls through to
			// return false without touching checked.
			if (DeviceInfo.isDebuggable(appContext))
				Log.d("SyronorContiner", "デバッグアプリの署名が違います");
		} else {
			if (DeviceInfo.isDebuggable(appContext))
				Log.d("SyronorContiner", "デバッグアプリの署名は正しいです");

			// パッケージのコンテキストから設定値を読む
			SharedPreferences pref = context.getSharedPreferences(
					"SyronorDebug", Context.MODE_WORLD_READABLE);
			// Each switch defaults to true, meaning the check stays on, so a key the debug app
			// never stored cannot turn a check off.
			boolean syronor = pref.getBoolean("SYRONOR_AUTH_ENABLED", true);
			boolean google = pref.getBoolean("GOOGLE_AUTH_ENABLED", true);
			boolean yahoo = pref.getBoolean("YAHOO_AUTH_ENABLED", true);
			boolean kddi = pref.getBoolean("KDDI_AUTH_ENABLED", true);
			boolean other = pref.getBoolean("OTHER_AUTH_ENABLED", true);

			// checked becomes true when the switch for the resolved mode is off. In Both mode it
			// is true only if both switches are off: syronor=false with google=true gives
			// !(false|true)=false. Disabled matches no branch and leaves checked as it was.
			if (ActivationManager.resolveMode() == ActivationMode.Android) {
				checked = !google;
			} else if (ActivationManager.resolveMode() == ActivationMode.Syronor) {
				checked = !syronor;
			} else if (ActivationManager.resolveMode() == ActivationMode.Both) {
				checked = !(syronor | google);
			} else if (ActivationManager.resolveMode() == ActivationMode.Yahoo) {
				checked = !yahoo;
			} else if (ActivationManager.resolveMode() == ActivationMode.Ausp) {
				checked = !kddi;
			} else if (ActivationManager.resolveMode() == ActivationMode.Tstore) {
				checked = !other;
			}
			// The toast is posted to the handler created on the UI thread; DebugToastRunnable
			// reads checked when it runs.
			handler.post(new DebugToastRunnable(ActivationManager.this));
			return checked;
		}
		return false;
	}

	/**
	 * 現在のモードを返します
	 */
	static ActivationMode resolveMode() {
		// Auto becomes Syronor when the package name contains "teikoku" and Android otherwise;
		// every other mode maps to itself. For example, Auto with package "a.teikoku.b" yields
		// Syronor. It reads appContext, so it throws before init.
		String pak = appContext.getPackageName();
		return (mode == ActivationMode.Android || (mode == ActivationMode.Auto && !pak
				.contains("teikoku"))) ? ActivationMode.Android
				: (mode == ActivationMode.Syronor || (mode == ActivationMode.Auto && pak
						.contains("teikoku"))) ? ActivationMode.Syronor
						: (mode == ActivationMode.Disabled ? ActivationMode.Disabled
								: (mode == ActivationMode.Both ? ActivationMode.Both
										: mode == ActivationMode.Yahoo ? ActivationMode.Yahoo
												: mode == ActivationMode.Ausp ? ActivationMode.Ausp
														: mode == ActivationMode.Tstore ? ActivationMode.Tstore
																: ActivationMode.Disabled));
	}

	/**
	 * インスタンスを返します
	 */
	public static synchronized ActivationManager getInstance() {
		// Lazily creates the singleton; synchronized so that concurrent first calls share one
		// instance.
		if (instance == null)
			instance = new ActivationManager();
		return instance;
	}

	/**
	 * ログを付け加えます
	 */
	public static void addLogEntry(ErrorBuilder eb) {
		if (activityReturner != null) {
			ActivityReturner returner = activityReturner;
		}
		// Entries accumulate until clearLogEntries, which launchActivation calls on the Syronor
		// and Android paths; sendReport prints them in insertion order.
		logEntries.add(eb);
	}

	protected static void sendReport() {
		// 端末の情報を取得してメール本文にする(メーカー、型番、OS、接続状況、モード)
		final StringBuffer sb = new StringBuffer();
		// Any exception while collecting details is appended to the body as text, so the report
		// keeps whatever was gathered before it.
		try {
			sb.append(appContext.getString(StringIds.reportHeader));

			if (appContext != null)
				sb.append("App:" + appContext.getPackageName() + "\n");

			sb.append("Brand:" + android.os.Build.BRAND + "\n");
			sb.append("Device:" + android.os.Build.MODEL + "\n");
			sb.append("OS:" + android.os.Build.VERSION.RELEASE
					+ "\n");
			sb.append("Time:"
					+ DeviceInfo.formatTime(appContext,
							System.currentTimeMillis()) + "\n");

			sb.append("Language:" + Locale.getDefault() + "\n");
			sb.append("Init:" + mode + "\n");

			// Market
			if (appContext != null) {
				PackageManager pm = appContext.getPackageManager();
				// getInstallerPackageName requires API level Eclair, so older devices leave out
				// the Market line.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
					sb.append("Market:"
							+ pm.getInstallerPackageName(appContext
									.getPackageName()) + "\n");

				// CheckSuperUser & CheckSignature
				if (DeviceInfo.isSuperUserInstalled(appContext))
					sb.append("SuperUser:Unknown\n");

				if (DeviceInfo.isSignatureValid(appContext))
					sb.append("Signature:Unknown\n");
			}
			sb.append("\n");

			// Mobile&Wifi
			sb.append("3G:" + DeviceInfo.getMobileState(appContext) + "\n");
			sb.append("wifi:"
					+ DeviceInfo.getWifiState(appContext) + "\n");

			// OutputResult
			for (ErrorBuilder eb : (ArrayList<ErrorBuilder>) logEntries)
				sb.append(eb.code + ":\"" + eb.detail + "\"\n");
		} catch (Exception e) {
			sb.append(e.toString());
		}

		// A SENDTO mailto intent carries the subject from resources and the built body; NEW_TASK
		// is required because it is started from the application context rather than an Activity.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:support@mail.example"));
		intent.putExtra(Intent.EXTRA_SUBJECT,
				appContext.getString(StringIds.reportSubject));
		intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.getApplicationContext().startActivity(intent);
	}

	public final static ArrayList<ErrorBuilder> getLogEntries() {
		// Before init the list is null, so an empty new list is returned instead; after init the
		// stored list itself is returned.
		if (logEntries == null)
			return new ArrayList();
		return (ArrayList) logEntries;
	}

	public static void clearLogEntries() {
		// Replaces the list rather than emptying it, so a list obtained earlier from getLogEntries
		// keeps its old entries.
		logEntries = new ArrayList();
	}

	/**
	 * アプリケーション用のコンテキストを返す。
	 */
	public static Context getAppContext() {
		// Dereferences appContext, so this requires init.
		return appContext.getApplicationContext();
	}

	/**
	 * ActivationManagerのモードを返す
	 */
	public static ActivationMode getMode() {
		return mode;
	}

	/**
	 * Activationモジュールが初期化済みかどうかを返す
	 */
	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * アクティベーション機構を初期化する。
	 */
	public final synchronized ActivationManager init(Context context,
			ActivationMode mode) {
		// A repeated call returns the existing instance and ignores the new context and mode.
		if (initialized)
			return instance;

		// 作成を許可するスレッドを限定
		// 現在のスレッドをUIスレッド(メインスレッド)と比較
		if (!Thread.currentThread().equals(
				context.getMainLooper().getThread())) {
			// Thrown when the caller is not on the context's main looper thread, because the
			// Handler created below binds to the calling thread's looper.
			throw new RuntimeException(
					"initメソッドはUIThreadからしか呼べません！onCreateなどUIのスレッドから呼ぶようにして、AsyncTaskやOpenGLのスレッドからは呼ばないでください！called from wrong thread exception.");
		}
		hostContext = appContext = context;
		initialized = true;
		ActivationManager.mode = mode;
		logEntries = new ArrayList();
		googleActivated = false;
		licensed = false;
		// An existing returner is kept across calls.
		if (activityReturner == null)
			activityReturner = new ActivityReturner(this);
		handler = new Handler();
		// Returns the singleton, the same object init ran on when the caller obtained it from
		// getInstance.
		return getInstance();
	}

	/**
	 * Activationモジュール起動
	 * 
	 */
	public final void launchActivation() {
		// デバッグアプリのとき、無効の時は処理しない
		if (checkDebugApp() || mode == ActivationMode.Disabled)
			return;

		// Before init, checkDebugApp returns false and mode is null, so an uninitialized call ends
		// up at this exception.
		if (!ActivationManager.initialized) {
			throw new IllegalStateException(
					"Initialize this class with init method.");
		}
		String pak = appContext.getPackageName();

		// Checked before the Google branch, so Both mode takes this path whenever googleActivated
		// is false. For example, Auto with a package containing "teikoku" starts CActivation with
		// extra ACTIVATION=GO.
		if ((mode == ActivationMode.Syronor || (mode == ActivationMode.Auto && pak
				.contains("teikoku")))
				|| (mode == ActivationMode.Both && !googleActivated)) {

			// KEMCO認証
			clearLogEntries();
			ActivationManager.googleActivated = false;
			Intent contain = new Intent(appContext, CActivation.class);
			contain.putExtra("ACTIVATION", "GO");
			contain.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			contain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(contain);

		} else if ((mode == ActivationMode.Android || (mode == ActivationMode.Auto && !pak
				.contains("teikoku")))
				|| (mode == ActivationMode.Both && googleActivated)) {

			// Google認証
			// ライセンス認証
			clearLogEntries();
			// Records the Google path so that isActivated in Android mode consults GActivation
			// instead of returning false.
			ActivationManager.googleActivated = true;
			Intent contain = new Intent(appContext, GActivation.class);
			contain.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			contain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(contain);

		} else if (mode == ActivationMode.Yahoo) {
			// Yahoo認証
			Intent contain = new Intent(appContext, YActivation.class);
			// Unlike the two branches above, the Yahoo, Ausp and Tstore paths keep existing log
			// entries and leave googleActivated unchanged.
			contain.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			contain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(contain);
		} else if (mode == ActivationMode.Ausp) {
			// Auspの場合
			Intent contain = new Intent(appContext, AuspActivation.class);
			contain.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			contain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(contain);

		} else if (mode == ActivationMode.Tstore) {
			// TStoreの場合
			Intent contain = new Intent(appContext, TstoreActivation.class);
			contain.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			contain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(contain);
		}
	}

	/**
	 * 
	 * @return 正しく認証されているかどうかを返します。
	 */
	public final boolean isActivated() {
		// Any exception, including the NullPointerException from appContext before init, yields
		// false.
		try {
			String pak = appContext.getPackageName();
			// デバッグアプリのときはtrueで返す
			if (mode == ActivationMode.Disabled || checkDebugApp())
				return true;

			if ((mode == ActivationMode.Android || (mode == ActivationMode.Auto && !pak
					.contains("teikoku")))) {
				return googleActivated ? GActivation
						.isActivated(appContext) : false;
			} else if (mode == ActivationMode.Syronor
					|| (mode == ActivationMode.Auto && pak
							.contains("teikoku"))) {
				return CActivation.isActivated(appContext);
			} else if (mode == ActivationMode.Both) {
				// The Google result counts only after the Google path was launched; the
				// non-short-circuit | evaluates CActivation.isActivated as well.
				return (GActivation.isActivated(appContext) && googleActivated)
						| CActivation.isActivated(appContext);
			} else if (mode == ActivationMode.Yahoo) {
				// Without a secretDeliver the Yahoo result is false; of a()'s results only
				// ACTIVATED and SECRET_GETTED return true, and others fall through to the final
				// false.
				if (secretDeliver == null)
					return false;
				switch (secretDeliver.a()) {
				case ACTIVATED:
					return true;
				case SECRET_GETTED:
					return true;
				}
			} else if (mode == ActivationMode.Ausp) {
				return AuspActivation.isAuthenticated(appContext);
			} else if (mode == ActivationMode.Tstore) {
				// Reads the instance flag tstoreActivated, which starts false.
				return tstoreActivated;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}
}
