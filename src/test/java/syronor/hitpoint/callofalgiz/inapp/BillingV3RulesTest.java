/*
 * Runs syronorBillingV3Act against the store billing service, using the test key and a fresh uuid.
 * The static owned and paid lists are cleared after each test. A tampered signature, on an already
 * owned purchase or on a new one, ends the activity with an error response. The server's item list
 * decides which owned purchases are consumed and which are only registered with the payment-check
 * server.
 */
package syronor.hitpoint.callofalgiz.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static syronor.hitpoint.callofalgiz.BillingV3Test.ITEM;
import static syronor.hitpoint.callofalgiz.BillingV3Test.respons;
import static syronor.hitpoint.callofalgiz.BillingV3Test.runUntil;
import static syronor.hitpoint.callofalgiz.BillingV3Test.signed;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URL;
import java.util.Scanner;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.HostRunner;
import standin.Servers;
import standin.StoreBillingService;
import syronor.hitpoint.callofalgiz.BillingV3Test;

/** The rules the version 3 purchase rests on: signatures, and what is consumed or only registered. */
@RunWith(HostRunner.class)
public class BillingV3RulesTest {
	static final String ITEM2 = "kemcoit00390002";
	final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void store() throws Exception {
		Servers.start();
		StoreBillingService.install(RuntimeEnvironment.getApplication());
		BillingV3Test.useTestKey();
		// Without dashes the random UUID is 32 hex characters.
		new BillingStore(app, app.getPackageName()).setUuid(UUID.randomUUID().toString().replace("-", ""));
	}

	@After
	public void forgetStore() {
		StoreBillingService.owned.clear();
		StoreBillingService.paid = null;
	}

	private syronorBillingV3Act start(String item) {
		Intent intent = new Intent(app, syronorBillingV3Act.class).putExtra("SYRONOR_ITEM_ID", item);
		return Robolectric.buildActivity(syronorBillingV3Act.class, intent).setup().get();
	}

	private static String[] badlySigned(String sku) throws Exception {
		String[] p = signed(sku);
		// One digit of the signed data is changed while the old signature is kept, so verification
		// of the data must fail.
		return new String[] { p[0].replace("1700000000000", "1700000000001"), p[1] };
	}

	@Test
	public void purchasesWhoseSignatureFailsAreRefused() throws Exception {
		// The bad owned purchase is found while the inventory is checked, before ITEM is bought,
		// and gives the purchase-signature message.
		StoreBillingService.owned.add(badlySigned(ITEM2));
		syronorBillingV3Act act = start(ITEM);
		runUntil(act::isFinishing);
		assertEquals("Purchase signature verification failed.", respons(act));

		StoreBillingService.owned.clear();
		// Here the bad signature comes with the answer from the buy screen, which gives a
		// different message.
		StoreBillingService.paid = badlySigned(ITEM);
		act = start(ITEM);
		BillingV3Test.answerBuyScreen(act);
		runUntil(act::isFinishing);
		assertEquals("Signature verification failed.", respons(act));
	}

	/** An activity whose store inventory holds ITEM and ITEM2, stopped before the server's item list (no network). */
	private syronorBillingV3Act stoppedWithOwnedItems() throws Exception {
		StoreBillingService.owned.add(signed(ITEM));
		StoreBillingService.owned.add(signed(ITEM2));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the network can be restored after the activity stops, letting the later server
		// requests go through.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		syronorBillingV3Act act = start("");
		runUntil(act::isFinishing);
		// The activity stops at NOTACCESS, before it loads the server's item list, with the owned
		// purchases already in its inventory and nothing consumed.
		assertEquals("NOTACCESS", respons(act));
		shadowOf(cm).setActiveNetworkInfo(network);
		return act;
	}

	@Test
	public void itemListConsumesOnlyServerListedItemsAndRegistersWhatTheDownloadDataLacks() throws Exception {
		syronorBillingV3Act act = stoppedWithOwnedItems();
		// DLDATA already names ITEM, so only ITEM2 is missing from the download data and gets
		// registered.
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("DLDATA", ITEM).commit();
		act.state = 2;
		// The third field of each entry decides consumption: ITEM2 has 1 and is consumed, ITEM has
		// 0 and stays owned.
		new ItemListTask((InventoryListener) act.inventoryListener, app, "").onResult(ITEM + "=100=0," + ITEM2 + "=300=1");
		runUntil(() -> "RESULT".equals(respons(act)));
		assertEquals(1, StoreBillingService.owned.size());
		assertTrue("not consumed", StoreBillingService.owned.get(0)[0].contains(ITEM));
		// The payment-check server lists what was registered for this uid; the first line must
		// name ITEM2 and not ITEM.
		String check = "http://android.store.example/app/item/paymentcheck.php?u_id=" + act.uid;
		try (Scanner in = new Scanner(new URL(check).openStream())) {
			String registered = in.nextLine();
			assertTrue(registered, registered.contains(ITEM2) && !registered.contains(ITEM));
		}
	}

	@Test
	public void verifiedPurchaseIsConsumedOnlyWhenTheServerListsItAsConsumable() throws Exception {
		syronorBillingV3Act act = stoppedWithOwnedItems();
		PurchaseListener listener = (PurchaseListener) act.purchaseListener;
		act.ownedInventory = new Inventory(ITEM + "=100=0," + ITEM2 + "=300=1");
		// onPostExecute is called directly; with 1 as the result, ITEM (flag 0) is registered but
		// stays owned.
		new ServerVerifyTask(listener, act, act.publicKey, "p", ITEM, act.inventoryResult.getPurchase(ITEM)).onPostExecute(1L);
		runUntil(() -> "RESULT".equals(respons(act)));
		assertEquals("registered, not consumed", 2, StoreBillingService.owned.size());

		// ITEM2 has flag 1, so it is consumed, leaving one owned purchase.
		new ServerVerifyTask(listener, act, act.publicKey, "p", ITEM2, act.inventoryResult.getPurchase(ITEM2)).onPostExecute(1L);
		runUntil(() -> StoreBillingService.owned.size() == 1);
		// With 0 as the result, the task reports the server-verification failure instead of
		// registering or consuming.
		new ServerVerifyTask(listener, act, act.publicKey, "", ITEM2, act.inventoryResult.getPurchase(ITEM2)).onPostExecute(0L);
		assertEquals("SYRONOR_SERVER_VERIFICATION_FAILED", respons(act));
	}
}
