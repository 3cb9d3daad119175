/*
 * Robolectric tests of in-app purchase through billing version 3. The game's iph.startPayment
 * starts syronorBillingV3Act for result; billing() builds that activity from the recorded intent,
 * optionally answers the buy screen, waits for it to finish and hands its result back to the game.
 * The assertions check the RESPONS extra and the game's errorMessage or purchaseItem. The store's
 * state lives in the static owned and paid fields of StoreBillingService and is cleared after each
 * test, and useTestKey installs a public key so the app verifies what signed() produces.
 */
package syronor.hitpoint.callofalgiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.HostRunner;
import standin.Servers;
import standin.StoreBillingService;
import syronor.hitpoint.callofalgiz.inapp.BillingStore;
import syronor.hitpoint.callofalgiz.inapp.syronorBillingV3Act;

/** In-app purchase through the store's billing version 3, from the game (WebBridge) to syronorBillingV3Act. */
@RunWith(HostRunner.class)
public class BillingV3Test {
	public static final String ITEM = "kemcoit00390001";
	/**
	 * Created on first use and reused by later tests in the same JVM.
	 */
	static KeyPair keys;

	@Before
	public void store() {
		Servers.start();
		StoreBillingService.install(RuntimeEnvironment.getApplication());
	}

	@After
	public void forgetStore() {
		StoreBillingService.owned.clear();
		StoreBillingService.paid = null;
	}

	/** Test only: a key pair of this test's own, whose public key the app reads as its android.publickey. */
	public static void useTestKey() throws Exception {
		if (keys == null) {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(1024);
			keys = gen.generateKeyPair();
		}
		Context app = RuntimeEnvironment.getApplication();
		// The public key is written Base64-encoded into the app's meta-data on every call, even
		// when the pair already exists.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("android.publickey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
	}

	/** A purchase as the store signs it: {purchase JSON, signature}. */
	public static String[] signed(String sku) throws Exception {
		// purchaseTime is fixed, while orderId and purchaseToken derive from the sku; sku X gives
		// "o-X" and "t-X".
		String json = "{\"orderId\":\"o-" + sku + "\",\"packageName\":\"" + RuntimeEnvironment.getApplication().getPackageName()
				+ "\",\"productId\":\"" + sku + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
				+ "\"developerPayload\":\"\",\"purchaseToken\":\"t-" + sku + "\"}";
		// Signs the UTF-8 bytes of exactly this JSON string, so the app must verify the same
		// string; the signature is returned Base64-encoded.
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(keys.getPrivate());
		s.update(json.getBytes("UTF-8"));
		return new String[] { json, Base64.getEncoder().encodeToString(s.sign()) };
	}

	public static void runUntil(BooleanSupplier done) throws InterruptedException {
		// Polls up to 1000 rounds of 20 ms (about 20 s), then asserts the condition.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Plays the store's buy screen: it returns what its intent carries. */
	public static void answerBuyScreen(Activity act) throws Exception {
		runUntil(() -> shadowOf(act).getLastIntentSenderRequest() != null);
		ShadowActivity.IntentSenderRequest buy = shadowOf(act).getLastIntentSenderRequest();
		// Sending starts the buy screen, and its intent's extras become the result data.
		buy.send();
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(act).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, new Intent().putExtras(screen));
	}

	public static String respons(Activity act) {
		return shadowOf(act).getResultIntent().getStringExtra("RESPONS");
	}

	private static void giveUid() {
		Context app = RuntimeEnvironment.getApplication();
		new BillingStore(app, app.getPackageName()).setUuid(UUID.randomUUID().toString().replace("-", ""));
	}

	/** Runs the billing activity that the game started until it finishes, and hands its result back. */
	private static syronorBillingV3Act billing(callofalgiz_android game, boolean paid, Duration idle) throws Exception {
		// Consumes the game's pending started-for-result intent, so each call handles one request.
		Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
		syronorBillingV3Act act = Robolectric.buildActivity(syronorBillingV3Act.class, request).setup().get();
		if (paid) answerBuyScreen(act);
		// idleFor advances the looper clock so that delayed work runs; the no-purchase case idles
		// for 32 s.
		shadowOf(Looper.getMainLooper()).idleFor(idle);
		runUntil(act::isFinishing);
		shadowOf(game).receiveResult(request, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
		return act;
	}

	@Test
	public void buyingUnpaidShowsTheStoresErrorInTheGame() throws Exception {
		callofalgiz_android game = Robolectric.buildActivity(callofalgiz_android.class).setup().get();
		game.iph.startPayment(ITEM);
		syronorBillingV3Act act = billing(game, false, Duration.ZERO);
		assertEquals("Unable to buy item (response 1)", respons(act));
		assertEquals("Unable to buy item (response 1)", game.errorMessage);
		// A 32-character uuid is stored even for an unpaid attempt; giveUid also stores a
		// 32-character value, a UUID with its hyphens removed.
		assertEquals(32, new BillingStore(game, game.getPackageName()).getUuid().length());
	}

	@Test
	public void buyingPaidVerifiesConsumesRegistersAndTheGameReportsTheItem() throws Exception {
		useTestKey();
		StoreBillingService.paid = signed(ITEM);
		callofalgiz_android game = Robolectric.buildActivity(callofalgiz_android.class).setup().get();
		game.iph.startPayment(ITEM);
		syronorBillingV3Act act = billing(game, true, Duration.ZERO);
		assertEquals("RESULT", respons(act));
		// An empty owned list shows that the purchase was consumed.
		assertTrue("consumed", StoreBillingService.owned.isEmpty());
		runUntil(() -> ITEM.equals(game.purchaseItem));
	}

	@Test
	public void checkingEarlierPurchasesRegistersOwnedItemsMissingFromTheDownloadData() throws Exception {
		useTestKey();
		giveUid();
		// One item is already owned before start, and startPayment("") checks earlier purchases.
		StoreBillingService.owned.add(signed("kemcoit00390002"));
		callofalgiz_android game = Robolectric.buildActivity(callofalgiz_android.class).setup().get();
		game.iph.startPayment("");
		runUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		assertEquals("RESULT", respons(billing(game, false, Duration.ZERO)));
		runUntil(() -> game.purchaseItem != null && game.purchaseItem.startsWith("kemcoit00390002"));
	}

	@Test
	public void noNetworkOrNoPurchaseEndsTheActivity() throws Exception {
		giveUid();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), syronorBillingV3Act.class).putExtra("SYRONOR_ITEM_ID", ITEM);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the activity ends with NOTACCESS.
		shadowOf(cm).setActiveNetworkInfo(null);
		syronorBillingV3Act act = Robolectric.buildActivity(syronorBillingV3Act.class, intent).setup().get();
		runUntil(act::isFinishing);
		assertEquals("NOTACCESS", respons(act));

		shadowOf(cm).setActiveNetworkInfo(network);
		callofalgiz_android game = Robolectric.buildActivity(callofalgiz_android.class).setup().get();
		game.iph.startPayment("");
		runUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		assertEquals("NOTPAY", respons(billing(game, false, Duration.ofSeconds(32))));
		assertEquals("NOTPAY", game.errorMessage);
	}

	static final class Recorder extends BillingV3Helper {
		final List<String> calls = new ArrayList<String>();

		Recorder(Activity activity) {
			super(activity, "");
		}

		@Override
		public void onItemsResult(int code, String[] prods, String items, String[] resp) {
			// Records each callback as code|items|resp joined by commas.
			calls.add(code + "|" + items + "|" + String.join(",", resp));
		}

		@Override
		public void onCheckError(String error) {
			calls.add("error " + error);
		}
	}

	@Test
	public void paymentCheckRepliesAreReadInTheServersFormat() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Recorder owner = new Recorder(activity);
		PaymentCheckTaskV3 task = new PaymentCheckTaskV3(owner, activity, "http://android.store.example/");
		// A reply is a code, then colon-separated groups; "0:DATAOK1,a,b:DATAOK2,b" gives items
		// "DATAOK1,a,b" and resp DATAOK2,b. "3" gives both empty, and any unknown group or reply
		// is reported as an error carrying the whole reply.
		for (String reply : new String[] { "0:DATAOK1,a,b:DATAOK2,b", "0:DATAOK1,a", "0:DATAOK2,b", "3",
				"0:DATAOK1,a:junk", "0:junk", "ERR" }) {
			task.onResult(reply);
		}
		assertEquals(List.of("0|DATAOK1,a,b|DATAOK2,b", "0|DATAOK1,a|", "0||DATAOK2,b", "3||",
				"error 0:DATAOK1,a:junk", "error 0:junk", "error ERR"), owner.calls);
	}
}
