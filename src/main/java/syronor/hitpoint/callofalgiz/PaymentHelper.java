/*
 * Runs a purchase as a server check, the billing screen and another server check. startPayment
 * records the item id and calls checkPayment, which asks the payment-check server about the user
 * id stored by BillingStore. PaymentCheckTask parses the reply and calls onPayResult or onError.
 * The busy flag separates the first unchanged reply, which opens the billing activity, from the
 * next one, which reports onPurchaseDone. Changed replies go to onItemsResult.
 */
package syronor.hitpoint.callofalgiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import syronor.hitpoint.callofalgiz.inapp.BillingStore;
import syronor.hitpoint.callofalgiz.inapp.syronorBillingAct;
import syronor.hitpoint.callofalgiz.network.MessageTask;

public class PaymentHelper {
    private Activity activity;
    private boolean busy;
    private String lastResult;
    private String packageName;
    private String itemId;

    public PaymentHelper(Activity activity, String lastResult) {
        this.itemId = "";
        this.activity = activity;
        // busy starts true, so the first unchanged reply launches billing.
        this.busy = true;
        this.lastResult = lastResult;
        this.packageName = activity.getPackageName();
    }
    
    // ペイメントチェックの結果を処理する
    public void onPayResult(int resultCode, String items, String datas){
        // Example: with lastResult "a,b", a reply with items "a,b" and no data means nothing new.
        // With busy true, billing opens and busy drops to false. The next identical reply sets
        // busy back to true and calls onPurchaseDone.
        if (resultCode == 0 && items.equals(this.lastResult) && datas.equals("")) {
            if (this.busy) {
                this.busy = false;
                launchBilling();
            } else {
            	this.busy = true;
                onPurchaseDone();
            }
        } else {
            // A changed reply replaces the baseline, so the same list next time counts as
            // unchanged. busy is reset so that a later unchanged reply opens billing again.
            this.lastResult = items;
            String[] prod = items.split(",", 0);
            String[] resp = datas.split(",", 0);
            this.busy = true;
            onItemsResult(resultCode,prod,items,resp);
        }
    	
    }
    
    // 未処理の結果がある場合に呼ばれる。オーバーライド用。
    public void onItemsResult(int pcode, String[] prods, String items, String[] resp) {
    }
    
    // ペイメントチェックのエラー時に呼ばれる。オーバーライド用。
    public void onCheckError(String error) {
    }
    
    // サーバーに未処理の購入がないか確認する
    public void checkPayment() {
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

        // With no connection, the check fails at once with NOTACCESS and no request is made.
        if (ni == null || !ni.isConnected()) {
            onError("NOTACCESS");
            return;
        }
        // With no stored user id there is nothing to check on the server. busy is cleared as if a
        // first unchanged reply had arrived, so the next unchanged reply reports onPurchaseDone.
        if (!uid.equals("")) {
            this.task = new PaymentCheckTask(this, this.activity, checkUrl);
            this.task.execute(new String[] { "start" });
        } else {
            this.busy = false;
            launchBilling();
        }
    }

    
    // 購入するアイテムIDを設定してチェックを開始する
    public void startPayment(String id) {
        this.itemId = id;
        checkPayment();
    }
    
    
  //エラー発生に際して
    public void onError(String message) {
        // Errors set busy back to true, so the next unchanged reply starts billing afresh.
        this.busy = true;
        onCheckError(message);
    }
    
	// 再チェックで未処理がなかった場合に呼ばれる。オーバーライド用。
	public void onPurchaseDone() {
		
	}
    
    // 数値に変換できなければ-1を返す
    public int parseCode(String result) {
        try {
            return Integer.parseInt(result);
        } catch (NumberFormatException ne) {
        }
        return -1;
    }
    
    // 課金画面を起動する
    public void launchBilling() {
        // Request code 0 is the value the game activity's onActivityResult handles as a billing
        // return.
        Intent intent = new Intent(this.activity.getApplicationContext(), syronorBillingAct.class);
        intent.putExtra("SYRONOR_ITEM_ID", this.itemId);
        PaymentHelper.this.activity.startActivityForResult(intent, 0);
    }
    
    /**
     * The check task currently running, if any. checkPayment replaces it each time.
     */
    private MessageTask task;
}
