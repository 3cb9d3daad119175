/*
 * Robolectric tests for ActivationManager's per-mode activation flows. Each test initializes the
 * manager for a mode, launches activation, takes the started activity through launched(), presses
 * dialog buttons, and checks the logged error codes, the dialogs shown, whether the task moved to
 * back, and that activation did not succeed. setUp and tearDown reset the manager's static
 * initialized flag; setUp also installs the app signature, grants the phone-state permission and
 * sets a subscriber id. await idles the main looper while work on other threads finishes.
 */
package jp.syronor.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.AppSignature;
import standin.AuMarket;
import standin.HostRunner;
import standin.Servers;

@RunWith(HostRunner.class)
public class ActivationTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		uninit();
		AppSignature.install(app);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("440101234567890");
	}

	@After
	public void tearDown() throws Exception {
		uninit();
	}

	/** ActivationManager keeps its state in statics, which outlive one test in the sandbox. */
	private static void uninit() throws Exception {
		// Reflection is used because the flag is private; no other static state is reset.
		Field initialized = ActivationManager.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.setBoolean(null, false);
	}

	private ActivationManager init(Context context, ActivationMode mode) {
		return ActivationManager.getInstance().init(context, mode);
	}

	/** Idles the main looper until the condition holds (tasks and the network run on other threads). */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times, 25 ms apart (about 5 s), before failing.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(25);
		}
		fail("timed out");
	}

	private static List<Integer> codes() {
		List<Integer> codes = new ArrayList<Integer>();
		// Error codes come in logging order, but the tests only check membership.
		for (ErrorBuilder eb : ActivationManager.getLogEntries())
			codes.add(eb.code);
		return codes;
	}

	private static AlertDialog dialogSaying(String message) {
		// Returns the first shown AlertDialog whose message contains the text, or null.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing()
					&& String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(message))
				return (AlertDialog) d;
		return null;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends android.app.Activity> ActivityController<T> launched(Class<T> type) {
		// Takes the next started activity, asserts its class, and builds that activity from the
		// same intent.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent);
	}

	@Test
	public void syronorBrowserRoundTripIsRefusedByCertify() throws Exception {
		Servers.start();
		ActivationManager manager = init(app, ActivationMode.Syronor);
		manager.launchActivation();
		ActivityController<CActivation> prompt = launched(CActivation.class).setup();
		AlertDialog activate = dialogSaying(app.getString(StringIds.activationDialogMessage));
		click(activate, AlertDialog.BUTTON_POSITIVE);
		Intent browser = shadowOf(prompt.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Only the start of the browser URL is checked.
		assertTrue(browser.getDataString().startsWith("http://portal.example/link/cookieget.php?app_code=callofalgiz&stime="));

		// The activation site sends the browser back into the app with the user's data.
		Intent back = new Intent(Intent.ACTION_VIEW,
				Uri.parse("callofalgiz://activation?u_id=NO DATA&device_name=robolectric&os_version=15&carrier=none"));
		// Checks that the app's callback intent resolves to CActivation.
		assertEquals(CActivation.class.getName(),
				app.getPackageManager().resolveActivity(back, 0).activityInfo.name);
		ActivityController<CActivation> returned = Robolectric.buildActivity(CActivation.class, back).setup();
		// Waits until the reply code 0 has been logged.
		await(() -> codes().contains(0));
		// no cookie, the signature check (no key passes it here), then certify.php's "not purchased"
		assertTrue(codes().containsAll(List.of(301, 111, 0)));
		// 304 is the code logged for a null reply (see handleResponseCodes), so it must not appear
		// here.
		assertFalse(codes().contains(304));
		assertNotNull(dialogSaying(app.getString(StringIds.noCookieMessage)));
		assertTrue(shadowOf(returned.get()).isTaskMovedToBack());
		assertFalse(manager.isActivated());
	}

	@Test
	public void syronorWithoutNetworkShowsTheNoNetworkDialog() {
		init(app, ActivationMode.Syronor);
		// Reports the mobile network as disconnected, so the activation activity logs 305 and
		// shows the no-network dialog.
		NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
		Robolectric.buildActivity(CActivation.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("callofalgiz://activation?u_id=x"))).setup();
		assertTrue(codes().contains(305));
		assertNotNull(dialogSaying(app.getString(StringIds.noNetworkMessage)));
	}

	@Test
	public void handleResponseCodes() {
		init(app, ActivationMode.Syronor);
		CActivation activation = Robolectric.buildActivity(CActivation.class,
				new Intent().putExtra("ACTIVATION", "GO")).setup().get();
		// Pairs each reply with the codes it must log; for example, "42" logs 42 and 303, "x" logs
		// 303 and -1, and null logs 304. The log is cleared before each reply.
		String[] replies = { "0", "2", "3", "999", "42", "x", null };
		int[][] expected = { { 0 }, { 2 }, { 3 }, { 999 }, { 42, 303 }, { 303, -1 }, { 304 } };
		for (int i = 0; i < replies.length; i++) {
			ActivationManager.clearLogEntries();
			activation.handleResponse(replies[i]);
			for (int code : expected[i])
				assertTrue(replies[i] + " logs " + code, codes().contains(code));
		}
		assertFalse(CActivation.isActivated(app));
		ActivationManager.clearLogEntries();
		// "1:1f" logs nothing, shows the activated dialog and marks the app activated, unlike
		// every reply above.
		activation.handleResponse("1:1f");
		assertTrue(codes().isEmpty());
		assertNotNull(dialogSaying(app.getString(StringIds.activatedDialogMessage)));
		assertTrue(CActivation.isActivated(app));
	}

	@Test
	public void resolveModeFollowsModeAndPackage() throws Exception {
		// For this app's package, Auto resolves to Android, and every other mode resolves to
		// itself.
		for (ActivationMode mode : ActivationMode.values()) {
			uninit();
			init(app, mode);
			ActivationMode expected = mode == ActivationMode.Auto ? ActivationMode.Android : mode;
			assertEquals(expected, ActivationManager.resolveMode());
		}
		uninit();
		// Under this other package name, Auto resolves to Syronor instead.
		init(new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "jp.teikoku.game";
			}
		}, ActivationMode.Auto);
		assertEquals(ActivationMode.Syronor, ActivationManager.resolveMode());
	}

	@Test
	public void androidStopsAtSignatureAndReportsTheLog() {
		init(app, ActivationMode.Android).launchActivation();
		GActivation activation = launched(GActivation.class).setup().get();
		AlertDialog error = dialogSaying(app.getString(StringIds.licenseErrorMessage));
		// The positive button starts a mail whose text carries code 111 with its message.
		click(error, AlertDialog.BUTTON_POSITIVE);
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("111:\"署名エラー\""));
		assertTrue(shadowOf(activation).isTaskMovedToBack());
		assertFalse(ActivationManager.getInstance().isActivated());
	}

	@Test
	public void licenceCheckerRefuses() throws Exception {
		init(app, ActivationMode.Android);
		GActivation activation = Robolectric.buildActivity(GActivation.class).setup().get();
		new LicenseCheckTask(activation).execute();
		// Waits until the preference is stored as "FALSE" and the activation task has finished.
		await(() -> "FALSE".equals(app.getSharedPreferences("syronorPref", 0)
				.getString("GOOGLE_ACTIVATION_IS_OK", null)) && activation.activationTask != null
				&& activation.activationTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
		AlertDialog error = dialogSaying(app.getString(StringIds.licenseErrorMessage));
		// The negative button moves the task to back without activating.
		click(error, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(shadowOf(activation).isTaskMovedToBack());
		assertFalse(GActivation.isActivated(app));
	}

	@Test
	public void bothAndAutoLaunchTheirActivation() throws Exception {
		// Both launches CActivation and Auto launches GActivation; the manager is reset in
		// between.
		init(app, ActivationMode.Both).launchActivation();
		launched(CActivation.class);
		uninit();
		init(app, ActivationMode.Auto).launchActivation();
		launched(GActivation.class);
	}

	@Test
	public void yahooRefuses() {
		ActivationManager manager = init(app, ActivationMode.Yahoo);
		manager.launchActivation();
		ActivityController<YActivation> controller = launched(YActivation.class).setup();
		// back from the market's activation screen
		controller.pause().resume();
		AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Yahoo!マーケット認証エラー", shadowOf(failed).getTitle());
		click(failed, AlertDialog.BUTTON_POSITIVE);
		assertTrue(controller.get().isFinishing());
		assertFalse(manager.isActivated());
	}

	@Test
	public void auspRefusedThroughAuMarket() {
		// With the market app installed the service binds and the refusal dialog follows; the next
		// test shows the bind failure without it.
		AuMarket.install(app);
		ActivationManager manager = init(app, ActivationMode.Ausp);
		manager.launchActivation();
		launched(AuspActivation.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(dialogSaying("au スマートパスの入会状態が確認できませんでした。"));
		assertFalse(manager.isActivated());
	}

	@Test
	public void auspWithoutAuMarketCannotBind() {
		Robolectric.buildActivity(AuspActivation.class).setup();
		assertNotNull(dialogSaying("サービスをbindできませんでした。"));
	}

	@Test
	public void authResultHandlerCodes() {
		init(app, ActivationMode.Ausp);
		// Each negative result code maps to its dialog message; each case uses a fresh activity.
		Object[][] cases = { { -1, "通信に失敗しました。" }, { -9, "認証に失敗しました。" }, { -98, "au Marketアプリに接続できませんでした。" } };
		for (Object[] c : cases) {
			AuspActivation activity = Robolectric.buildActivity(AuspActivation.class).setup().get();
			new AuthResultHandler(activity).onResult((Integer) c[0], null);
			shadowOf(Looper.getMainLooper()).idle();
			assertNotNull("code " + c[0], dialogSaying((String) c[1]));
		}
		AuspActivation activity = Robolectric.buildActivity(AuspActivation.class).setup().get();
		// -4 finishes the activity with a toast instead of a dialog.
		new AuthResultHandler(activity).onResult(-4, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("認証に失敗しました。"));

		Map<String, Object> member = new HashMap<String, Object>();
		// Result 0 with apassStatus 1 marks the app authenticated, finishes the activity and
		// starts the next one.
		member.put("apassStatus", 1);
		activity = Robolectric.buildActivity(AuspActivation.class).setup().get();
		new AuthResultHandler(activity).onResult(0, member);
		assertTrue(AuspActivation.isAuthenticated(app));
		assertTrue(activity.isFinishing());
		assertNotNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void auspAuthenticationExpires() {
		ActivationManager manager = init(app, ActivationMode.Ausp);
		assertFalse(manager.isActivated());
		AuspActivation.markAuthenticated(app);
		assertTrue(manager.isActivated());
		// An expiry time 1 ms in the past makes isActivated false again.
		app.getSharedPreferences("KDDI_AUTH", 0).edit()
				.putLong("KDDI_AUTH_EXPIRED", System.currentTimeMillis() - 1).commit();
		assertFalse(manager.isActivated());
	}

	@Test
	public void tstoreRefuses() {
		ActivationManager manager = init(app, ActivationMode.Tstore);
		manager.launchActivation();
		TstoreActivation activity = launched(TstoreActivation.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// A refusal shows this toast and moves the task to back.
		assertEquals(app.getString(StringIds.armFailedMessage), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(manager.isActivated());
	}
}
