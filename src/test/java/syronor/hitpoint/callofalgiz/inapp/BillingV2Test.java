/*
 * Exercises market billing version 2. oldGame builds the game and reruns initPreferences with
 * SDK_INT forced to 7. billing runs the billing activity the game started and hands its result
 * back. forgetMarket resets the static state shared between tests: the paid flag, market service,
 * pending request, store and notifier launcher. The tests cover a paid purchase, an unpaid one,
 * restoring earlier purchases, no network, and how PurchaseParser keeps its nonces.
 */
package syronor.hitpoint.callofalgiz.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static syronor.hitpoint.callofalgiz.BillingV3Test.runUntil;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import standin.HostRunner;
import standin.MarketBillingService;
import standin.OldAndroidContext;
import standin.Servers;
import syronor.hitpoint.callofalgiz.callofalgiz_android;

/** Market billing (version 2), as the game uses it on SDK 7 and lower. */
@RunWith(HostRunner.class)
@Config(shadows = OldAndroidContext.class)
public class BillingV2Test {
	static final String ITEM = "kemcoit00390001";

	@After
	public void forgetMarket() {
		// Static fields outlive a test in the same JVM, so each one is reset here.
		MarketBillingService.paid = false;
		syronorBillingService.marketService = null;
		syronorBillingService.pendingRequest = null;
		ReflectionHelpers.setStaticField(syronorBillingService.class, "store", null);
		BillingNotifier.clearLauncher();
	}

	/** The game with the helper that initPreferences picks on SDK 7 and lower (AltWebBridge). */
	private static callofalgiz_android oldGame() {
		Servers.start();
		MarketBillingService.install(RuntimeEnvironment.getApplication());
		callofalgiz_android game = Robolectric.buildActivity(callofalgiz_android.class).setup().get();
		// SDK_INT is faked only around initPreferences and restored in finally, so the rest of the
		// run sees the real level even if initPreferences throws.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 7);
		try {
			game.initPreferences();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
		}
		return game;
	}

	/** Runs the billing activity that the game started, as far as `until`, and hands its result back. */
	private static syronorBillingAct billing(callofalgiz_android game, BooleanSupplier until, Duration then)
			throws InterruptedException {
		// The same request intent is passed back to receiveResult, so the result matches the
		// launch the game made.
		Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
		final syronorBillingAct act = Robolectric.buildActivity(syronorBillingAct.class, request).setup().get();
		// Waits for the test's condition, then advances the main looper clock by then so timed
		// steps can run, then waits for the activity to finish.
		runUntil(until);
		shadowOf(Looper.getMainLooper()).idleFor(then);
		runUntil(act::isFinishing);
		ShadowActivity shadow = shadowOf(act);
		shadowOf(game).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
		return act;
	}

	@Test
	public void buyingAnItemRegistersItAndTheGameReportsIt() throws Exception {
		// paid makes the market service report the purchase as successful.
		MarketBillingService.paid = true;
		final callofalgiz_android game = oldGame();
		game.iph.startPayment(ITEM);
		billing(game, () -> !syronorBillingService.getItemCode().isEmpty(), Duration.ofSeconds(1));
		assertEquals("RESULT", game.purchaseResponse);
		runUntil(() -> game.purchaseItem != null);
		assertEquals(ITEM, game.purchaseItem);
		// Once the game has reported the item, the service's item code is empty again.
		assertEquals("", syronorBillingService.getItemCode());
	}

	@Test
	public void buyingUnpaidReturnsTheMarketsError() throws Exception {
		callofalgiz_android game = oldGame();
		game.iph.startPayment(ITEM);
		// No condition and no extra time: the activity finishes on the market's error answer
		// alone.
		billing(game, () -> true, Duration.ZERO);
		assertEquals(32, syronorBillingService.getUuid().length());
		assertEquals("BILLINGERROR_USER_CANCELED", game.purchaseResponse);
		assertEquals("BILLINGERROR_USER_CANCELED", game.errorMessage);
		assertEquals("", syronorBillingService.getItemCode());
	}

	@Test
	public void checkingEarlierPurchasesRestoresThenFindsNothing() throws Exception {
		callofalgiz_android game = oldGame();
		game.iph.startPayment("");
		// Waits until a uuid is stored, then gives 31 seconds of looper time before expecting the
		// activity to finish.
		billing(game, () -> !syronorBillingService.getUuid().isEmpty(), Duration.ofSeconds(31));
		boolean restored = false;
		// The restore counts as sent if any broadcast has the response-code action with
		// RESULT_OK's ordinal; |= keeps the result true once found.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			restored |= "com.android.vending.billing.RESPONSE_CODE".equals(sent.getAction())
					&& sent.getIntExtra("response_code", -1) == ResponseCode.RESULT_OK.ordinal();
		}
		assertTrue(restored);
		assertEquals("NOTPAY", game.purchaseResponse);
	}

	/** Finished in onCreate, the activity is destroyed without being resumed, as Android does. */
	@Test
	public void withoutNetworkTheActivityAnswersNotAccess() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		syronorBillingAct act = Robolectric.buildActivity(syronorBillingAct.class,
				new Intent(app, syronorBillingAct.class).putExtra("SYRONOR_ITEM_ID", ITEM)).create().get();
		assertTrue(act.isFinishing());
		assertEquals("NOTACCESS", shadowOf(act).getResultIntent().getStringExtra("RESPONS"));
	}

	@Test
	public void purchaseDataWithAnUnknownNonceIsIgnoredByTheService() {
		Context app = RuntimeEnvironment.getApplication();
		// The nonce was never generated by PurchaseParser, so the service ignores the data and the
		// backup stays empty.
		app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(app.getPackageName())
				.putExtra("inapp_signed_data", order(12345L)).putExtra("inapp_signature", ""));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", new BillingStore(app, app.getPackageName()).getBackup());
	}

	private static String order(long nonce) {
		// One order for ITEM with purchaseState 0, which parses as PURCHASED, and purchaseTime
		// 1000, under the given nonce.
		return "{\"nonce\":" + nonce + ",\"orders\":[{\"notificationId\":\"n1\",\"orderId\":\"o1\","
				+ "\"packageName\":\"p\",\"productId\":\"" + ITEM + "\",\"purchaseTime\":1000,\"purchaseState\":0}]}";
	}

	@Test
	public void purchaseParserKeepsToItsNonces() {
		long nonce = PurchaseParser.generateNonce();
		ArrayList<PurchaseInfo> parsed = PurchaseParser.parse(order(nonce), "");
		assertEquals(1, parsed.size());
		PurchaseInfo info = parsed.get(0);
		assertEquals("n1", info.purchaseToken);
		assertEquals(ITEM, info.sku);
		assertEquals(PurchaseState.PURCHASED, info.state);
		assertEquals(1000L, info.purchaseTime);
		assertNull(info.developerPayload);
		// A successful parse removes its nonce, so the same data parsed again gives null.
		assertNull("a nonce is used once", PurchaseParser.parse(order(nonce), ""));

		long other = PurchaseParser.generateNonce();
		// removeNonce makes a generated nonce unknown, so its data is refused.
		PurchaseParser.removeNonce(other);
		assertNull(PurchaseParser.parse(order(other), ""));
		long fresh = PurchaseParser.generateNonce();
		// A productId given as a number instead of text makes parse return null.
		assertNull(PurchaseParser.parse("{\"nonce\":" + fresh + ",\"orders\":[{\"productId\":1}]}", ""));
		assertNull(PurchaseParser.parse("not json", ""));
		assertNull(PurchaseParser.parse(null, null));
		// Without notificationId the order still parses, and its purchaseToken is null.
		assertNull(PurchaseParser.parse("{\"nonce\":" + fresh + ",\"orders\":[{\"purchaseState\":0,\"productId\":\"a\","
				+ "\"purchaseTime\":1}]}", "").get(0).purchaseToken);
	}
}
