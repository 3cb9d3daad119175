/*
 * Receives the store inventory query that SetupListener starts and keeps the result in the
 * activity's inventoryResult, then downloads the server item list through ItemListTask, which
 * compares the two lists. A query failure ends the activity with its message, and a missing
 * network ends it with "NOTACCESS".
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import syronor.billing.iab.util.BillingResult;
import syronor.billing.iab.util.InventoryQueryListener;
import syronor.billing.iab.util.PurchaseInventory;

final class InventoryListener implements InventoryQueryListener {
    final syronorBillingV3Act activity;

    InventoryListener(syronorBillingV3Act activity) {
        this.activity = activity;
    }

    @Override
    public final void onQueryInventoryFinished(BillingResult result, PurchaseInventory inventory) {

        Log.d("V3Act", "Query inventory finished.");

        // Is it a failure?
        if (result.isFailure()) {
            activity.finishWithError(result.getMessage());
            return;
        }

        // add to inventory
        activity.inventoryResult = inventory;

        Log.d("V3Act", "Query inventory was successful.");

        String url = "https://billing.example/app/item/getitemlist.php?pname=" + activity.packageName;
        Log.d("V3Act", "Item list at: " + url);
        Log.d("V3Act", "Unlocked data: " + activity.userStore.getDownloadData());



        // With no item requested but a uid known, state becomes 2, so ItemListTask registers owned
        // purchases instead of a new purchase starting.
        if(activity.itemId.equals("") && !activity.uid.equals("")) {
            activity.state = 2;
        }

        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // The task receives this listener so that its reply can reach the activity and both
            // inventories.
            activity.runningTask = new ItemListTask(this, activity.context, url);
            activity.runningTask.execute(new String[]{"start"});
        } else {
            activity.finishWithError("NOTACCESS");
        }

    }
}
