/*
 * Parses the server item list into the activity's ownedInventory and consumes any of those SKUs
 * that the store still reports as purchased. In state 2, it also registers with the server every
 * owned store purchase missing from the locally saved download list. When the list is empty, or
 * nothing needs consuming, control passes to proceedToNextStep.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import syronor.billing.iab.util.PurchaseRecord;
import syronor.hitpoint.callofalgiz.network.MessageTask;

final class ItemListTask extends MessageTask {
    final InventoryListener listener;

    ItemListTask(InventoryListener inventoryListener, Context context, String url) {
        super(context, url, false);
        listener = inventoryListener;
    }
    @Override
    public final void onResult(String result) {
        Log.i("httpres","https res: " + result);
        listener.activity.ownedInventory = new Inventory(result);
        if (!listener.activity.ownedInventory.isEmpty()) {
            // Collects only SKUs that are on both lists; for example, if the server lists A and B
            // and the store holds a purchase of B only, just B is consumed.
            List<PurchaseRecord> purchasesToConsume = new ArrayList<PurchaseRecord>();

            //check all consumables in the products result
            Iterator<String> skuIterator = Arrays.asList(listener.activity.ownedInventory.getOwnedSkus()).iterator();

            while(skuIterator.hasNext()) {
                String sku = skuIterator.next();
                Log.i("V3Act", "Consumable SKUs: "+sku);
                if(listener.activity.inventoryResult.hasPurchase(sku)) {
                    Log.i("V3Act", "purchasesToConsume: +１");
                    purchasesToConsume.add(listener.activity.inventoryResult.getPurchase(sku));
                }
            }
            Log.i("V3Act", "purchasesToConsume size: " + purchasesToConsume.size());
            if(purchasesToConsume.size() > 0) {
                // check if there were owned but already consumed items
                Log.i("V3Act", "consuming!");

                // MultiConsumeListener continues from here: it saves each consumed item, then
                // calls requestAccessInfo or proceedToNextStep.
                listener.activity.billingHelper.consumeAsync(purchasesToConsume, listener.activity.multiConsumeListener);
            }else {
                listener.activity.proceedToNextStep();
            }
            // This check runs after either branch above, so registration posts can start while a
            // consumption is still pending.
            if(listener.activity.state == 2) {
                Log.i("V3Act", "Entered checkUnlockedItems");
                String downloadData = listener.activity.userStore.getDownloadData();
                // The download data is split on commas; an empty string gives one empty entry,
                // which matches no real SKU, so every owned SKU is sent.
                ArrayList<String> unlockedItems = new ArrayList<String>(Arrays.asList(downloadData.split(",")));
                List<String> ownedSkus = listener.activity.inventoryResult.getAllOwnedSkus();

                for (String sku : ownedSkus) {
                    if(!unlockedItems.contains(sku)) {
                        Log.i("V3Act", "checkUnlockedItems - sending item "+sku);
                        // The time sent is the store purchase time of that SKU, formatted by
                        // formatLongDate.
                        listener.activity.postAccessRequest("https://billing.example/app/item/paymentreg.php",
                                listener.activity.uid, sku,
                                syronorBillingV3Act.formatLongDate(listener.activity.inventoryResult.getPurchase(sku).getPurchaseTime()));
                    }
                }
            }
        }else {
            listener.activity.proceedToNextStep();

        }
    }
}
