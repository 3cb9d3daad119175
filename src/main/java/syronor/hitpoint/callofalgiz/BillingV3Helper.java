/*
 * Drives a purchase through a server check, the in-app billing screen and a second server check.
 * startPayment stores the item id and calls checkPayment, which asks the server about the user id
 * kept by BillingStore, or opens billing directly when there is no id. PaymentCheckTaskV3 parses
 * the reply and calls onPayResult or onError. The busy flag tells the first unchanged reply, which
 * opens billing, apart from the next one, which reports onPurchaseDone. The constructor runs the
 * superclass constructor, but every method here reads only this class's own private fields.
 */
package syronor.hitpoint.callofalgiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import syronor.hitpoint.callofalgiz.inapp.BillingStore;
import syronor.hitpoint.callofalgiz.inapp.syronorBillingV3Act;
import syronor.hitpoint.callofalgiz.network.MessageTask;

public class BillingV3Helper extends PaymentHelper{
    private Activity activity;
    private boolean busy;
    private String lastResult;
    private String packageName;
    private String itemId;
    
    public BillingV3Helper(Activity activity, String lastResult) {
    	super(activity, lastResult);
        this.itemId = "";
        this.activity = activity;
        // busy starts true so that the first unchanged server reply opens billing rather than
        // reporting a finished purchase.
        this.busy = true;
        this.lastResult = lastResult;
        this.packageName = activity.getPackageName();
    }
    @Override
    public void onPurchaseDone() {
    }
    
	@Override
	public final void onPayResult(int resultCode, String items, String datas){
    	Log.i("BillingV3Main" , "pay result:p-" + Integer.toString(resultCode) + ",item1-" + items + ",item2-" + datas);

        // An unchanged reply is code 0 with the same item list as last time and no data part. For
        // example, with lastResult "" a reply of "0" gives code 0, items "" and datas "", so this
        // branch runs.
        if (resultCode == 0 && items.equals(this.lastResult) && datas.equals("")) {
            if (this.busy) {
                this.busy = false;
                launchBilling();
            } else {
            	this.busy = true;
                onPurchaseDone();
            }
        } else {
            // A changed list becomes the baseline for the next comparison. Both lists are split on
            // commas for the hook, and an empty string splits into one empty element.
            this.lastResult = items;
            String[] prod = items.split(",", 0);
            String[] resp = datas.split(",", 0);
            this.busy = true;
            onItemsResult(resultCode,prod,items,resp);
        }
    	
    }
    //未完了結果の出力。
    @Override
    public void onItemsResult(int pcode, String[] prods, String items, String[] resp) {
    }


    //ペイメントチェック時のエラー発生に際して利用。
    @Override
    public void onCheckError(String error) {
    }
    
    @Override
    public final void checkPayment() {
        // Cancels any check still running, so only the newest task is kept.
        if (this.task != null) {
            this.task.cancelTask();
            this.task = null;
        }

        BillingStore bs = new BillingStore(this.activity, this.packageName);
        String uid = bs.getUuid();
        
        String urlAPI = "http://android.store.example/app/item/paymentcheck.php?";
        String checkUrl = urlAPI + "pname=" + this.packageName + "&u_id=" + uid;

        ConnectivityManager cm = (ConnectivityManager) this.activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // With no active connection, the check fails at once with NOTACCESS through onError, which
        // also resets busy.
        if (ni == null || !ni.isConnected()) {
            onError("NOTACCESS");
            return;
        }
        // Without a stored user id there is no record to look up, so billing opens directly and
        // busy is left as it is.
        if (!uid.equals("")) {
        	Log.i("BillingV3Main" , "uid is not empty: " + uid);
            this.task = new PaymentCheckTaskV3(this, this.activity, checkUrl);
            this.task.execute(new String[] { "start" });
        } else {
        	Log.i("BillingV3Main" , "uid is empty");
            launchBilling();
        }
    	
    }

    
    @Override
    public final void startPayment(String id) {
    	Log.i("BillingV3Main" , "start_Billing");
        this.itemId = id;
        checkPayment();
    }
    
    @Override
    public final void onError(String message) {
        this.busy = true;
        onCheckError(message);
    }
    

	@Override
	public final int parseCode(String result) {
        // A non-numeric code becomes -1, which the reply task treats as an invalid reply.
        try {
            return Integer.parseInt(result);
        } catch (NumberFormatException ne) {
        }
        return -1;
    }
    
    @Override
    public final void launchBilling() {
        // Request code 0 marks the return as a billing result for the launching activity, and the
        // item id set by startPayment travels as an extra.
        Intent intent = new Intent(this.activity.getApplicationContext(),
        		syronorBillingV3Act.class);
        intent.putExtra("SYRONOR_ITEM_ID", this.itemId);
        BillingV3Helper.this.activity.startActivityForResult(intent, 0);
    }
    
    /**
     * The check task currently running, if any. checkPayment replaces it each time.
     */
    private MessageTask task;
}
