/*
 * Drives one in-app purchase through a small state machine held in `state`: it fetches a server
 * uid, launches the purchase flow for the item named in the starting intent, registers the paid
 * item with the server, then ends. onCreate picks the starting step from what BillingStore already
 * holds and starts BillingHelper setup. SetupListener, InventoryListener, ItemListTask,
 * PurchaseListener, ServerVerifyTask and the consume listeners then call back into this activity's
 * package-visible fields and methods to move the flow along. Server replies go through
 * handleResponse, which updates state and calls proceedToNextStep. Every exit goes through
 * finishWithResult, which returns a single "RESPONS" string to the caller.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import syronor.billing.iab.util.BillingHelper;
import syronor.billing.iab.util.ConsumeFinishedListener;
import syronor.billing.iab.util.InventoryQueryListener;
import syronor.billing.iab.util.MultiConsumeFinishedListener;
import syronor.billing.iab.util.PurchaseFinishedListener;
import syronor.billing.iab.util.PurchaseInventory;
import syronor.billing.iab.util.ServerVerifier;
import syronor.hitpoint.callofalgiz.R;
import syronor.hitpoint.callofalgiz.network.MessageTask;

public class syronorBillingV3Act extends FragmentActivity {
    /**
     * handleResponse and proceedToNextStep switch on this value, and InventoryListener and
     * requestAccessInfo set it to 2 directly.
     */
    int state = 0; // 0=start 1=inapp 2=payinfo  3=reset & end
    AlertDialog alertDialog;

    BillingStore userStore;
    /**
     * The one outstanding network task; it is cancelled before a replacement is created and again
     * in releaseResources.
     */
    MessageTask runningTask;
    /**
     * onResume restarts this timer and onPause cancels it; once releaseResources nulls it, a later
     * onResume finishes with "SUSPENSION".
     */
    public TimeoutHandler idleTimer;
    Context context;
    ProgressDialog progressDialog;

    /**
     * uid is the server-issued id kept in BillingStore; itemId comes from the "SYRONOR_ITEM_ID"
     * extra, and an empty itemId means no purchase is requested.
     */
    String uid, itemId;
    String packageName;
    /**
     * URL-encoded Build.MODEL, left empty if encoding fails, and sent as the dev parameter of the
     * uid request.
     */
    String deviceModel;

    //V3
    ServerVerifier verifier;
    /**
     * Read from the "android.publickey" meta-data and given to both BillingHelper and
     * ServerVerifyTask.
     */
    String publicKey;
    BillingHelper billingHelper;
    /**
     * ownedInventory is built by ItemListTask from the server item list, and inventoryResult is
     * set by InventoryListener from the store query; ItemListTask and ServerVerifyTask compare the
     * two.
     */
    Inventory ownedInventory = null;
    PurchaseInventory inventoryResult = null;

    /**
     * Converts epoch milliseconds to local time through Calendar and joins the parts with
     * padTwoDigits; the result is the time value sent to the server and saved in BillingStore.
     */
    public static String formatLongDate(long millis)
    {
        //Format is yyyy-MM-dd HH:mm:ss
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to give the calendar month number.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        String long_date = year + "-" + padTwoDigits(month) + "-" + padTwoDigits(day)
                + " " + padTwoDigits(hour) + ":" + padTwoDigits(min) + ":" + padTwoDigits(sec);
        Log.i("V3Act", "long_date = " + long_date);
        return long_date;
    }

    /**
     * For example, 7 becomes "07" and 12 stays "12"; the year is not passed through this, so it
     * keeps all its digits.
     */
    private static String padTwoDigits(int n) {
        return n < 10 ? "0" + n : n + "";
    }

    /**
     * Cancels the task, dialogs and timer before finishing, and returns the string as the RESPONS
     * extra with RESULT_OK, even for error codes such as "NOTACCESS".
     */
    private void finishWithResult(String result) {
        releaseResources();
        state = 3;
        Intent i = new Intent(this.getApplicationContext(),
                syronor.hitpoint.callofalgiz.callofalgiz_android.class);
        i.putExtra("RESPONS", result);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Each resource is nulled after it is released, so the second call (finishWithResult, then
     * onDestroy) finds nothing left to do.
     */
    private void releaseResources() {
        if (runningTask != null) {
            runningTask.cancelTask();
            runningTask = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (idleTimer != null) {
            idleTimer.cancelTimeout();
            idleTimer = null;
        }
    }

    /**
     * In state 0, a reply of exactly 32 bytes is stored as the uid and moves the flow to state 1;
     * an empty reply finishes with "ACCESSERROR" and any other reply is returned as it is. In
     * state 2, "OK" clears the stored backup and finishes with "RESULT". proceedToNextStep always
     * runs afterwards; once a finish has set state 3, it only logs.
     */
    public final void handleResponse(String result) {
        Log.i("V3Act", result + state);

        switch (state) {
            case 0:
                // 32 bytes direct (just uuid)
                if (result.getBytes().length == 32) {//length(result)==32版
                    uid = result.toString();
                    userStore.setUuid(uid);
                    state = 1;
                } else if (result.equals("") || result == null) {
                    finishWithResult("ACCESSERROR");
                } else {
                    finishWithResult(result);
                }
                break;
            case 2:
                Log.i("V3Act", "PAYINFO");
                // State becomes 3 before the reply is checked, so the proceedToNextStep call below
                // starts nothing further, whichever branch runs.
                state = 3;
                if (result.equals("OK")) {
                    userStore.clearData();
                    finishWithResult("RESULT");
                } else if (result.equals("") || result == null) {
                    finishWithResult("ACCESSERROR");
                } else {
                    finishWithResult(result);
                }
                // END
                break;
            case 1:
                Log.i("V3Act", "INAPP");
                // IN-APP
                // result might be empty...
                break;
            default:
                break;
        }
        proceedToNextStep();
    }

    /**
     * Cancels any running task and, if a network is connected, posts u_id, item_code, time and
     * pname through a BillingV3PurchaseTask; with no connection it finishes with "NOTACCESS".
     * Callers set state to 2 first, which is the branch handleResponse uses for registration
     * replies.
     */
    public final void postAccessRequest(String url, String uuid, String item_code, String time) {
        Log.i("TAG", "entering accessHttp_post");

        if (runningTask != null) {
            runningTask.cancelTask();
            runningTask = null;
        }

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            runningTask = new BillingV3PurchaseTask(this, this, url);
            Log.i("V3Act", "uid: " + uuid);
            Log.i("V3Act", "item code: " + item_code);
            Log.i("V3Act", "time: " + time);
            runningTask.addParam("u_id", uuid);
            runningTask.addParam("item_code", item_code);
            runningTask.addParam("time", time);
            runningTask.addParam("pname", packageName);
            runningTask.execute(new String[]{"start"});
        } else {
            finishWithResult("NOTACCESS");
        }
    }

    public final void finishWithError(String error) {
        finishWithResult(error);
    }

    /**
     * In state 0, this requests a uid over the network through InAppBillingListener. In state 1,
     * it launches the store purchase for itemId with purchaseListener, or moves to state 2 when
     * the condition fails. States 2 and 3 only log, because registration is started by
     * requestAccessInfo or ItemListTask.
     */
    public final void proceedToNextStep() {
        switch (state) {
        case 0:
            Log.i("V3Act", "next act: START");

            // deviceModel is already URL-encoded, but packageName is inserted as it is.
            String url = "https://billing.example/app/item/getuuid.php?" + "pname=" + packageName + "&dev=" + deviceModel;
            if (runningTask != null) {
                runningTask.cancelTask();
                runningTask = null;
            }
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                runningTask = new InAppBillingListener(this, this, url);
                runningTask.execute(new String[]{"start"});
            } else {
                finishWithResult("NOTACCESS");
            }

            break;

        case 1:
            if (!itemId.equals("") || uid.equals("")) {
                Log.i("V3Act", "next act: INAPP");
                // The flag is set before launching; onTimeout and the paths that save a completed
                // purchase clear it.
                userStore.setFlag(true);
                //アイテム購入処理
                //購入するアイテムコードを設定

                //V3
                billingHelper.launchPurchaseFlow(this, itemId, purchaseListener, "");

            }else {
                state = 2;
                Log.i("V3Act", "next act: PAYINFO");
            }
            break;
        case 2:
            Log.i("V3Act", "next act: PAYINFO");
            break;
        case 3:
            Log.i("V3Act", "next act: END");
            break;
        default:
            break;
        }

    }

    /**
     * Clears the in-flight flag, then finishes with "NOTPAY" when no item was requested and
     * "TIMEOUT" otherwise.
     */
    public final void onTimeout() {
        userStore.setFlag(false);
        if (itemId.equals("")) {
            finishWithResult("NOTPAY");
        } else {
            finishWithResult("TIMEOUT");
        }
    }

    /**
     * Reads the item code and time saved after a purchase. Only when an item code is present does
     * it stop the idle timer, enter state 2 and post both values for payment registration; with
     * nothing saved it does nothing.
     */
    public final void requestAccessInfo() {
        Log.i("TAG", "entering access_info");
        String item_code = userStore.getBackup();
        String time = userStore.getDay();
        Log.i("TAG", "access_info - item code: " + item_code);

        if (!item_code.equals("")) {
            if (idleTimer != null) {
                idleTimer.cancelTimeout();
            }
            state = 2;
            postAccessRequest("https://billing.example/app/item/paymentreg.php", uid, item_code, time);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("V3Act", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // The purchase flow's result has to be passed to billingHelper, which reports it to
        // purchaseListener; results it does not handle go to the superclass.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d("V3Act", "onActivityResult handled by IABUtil.");
        }
    }

    // Callback for when a purchase is finished
    PurchaseFinishedListener purchaseListener = new PurchaseListener(this);

    // Callback for when an inventory query is finished
    InventoryQueryListener inventoryListener = new InventoryListener(this);

    // Callback for when a consumption is finished
    ConsumeFinishedListener consumeListener = new ConsumeListener(this);

    // Callback for when a multiple consumption is finished
    MultiConsumeFinishedListener multiConsumeListener = new MultiConsumeListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = 0;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); // 入力フォーカスを得る可能性のある時

        // フラグの設置
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // フルスクリーン化

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // レイアウト
        setContentView(R.layout.billing);
        packageName = this.getPackageName();
        userStore = new BillingStore(this, packageName);
        String encodedModel = "";
        try {
            // URL-encoding keeps spaces and symbols in the model name from breaking the uid
            // request's query string.
            encodedModel = URLEncoder.encode(android.os.Build.MODEL, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.d("error", ""+ e);
        }
        deviceModel = encodedModel;
        // Must exist before onResume runs, or onResume finishes the activity with "SUSPENSION".
        idleTimer = new TimeoutHandler(this);

        // Starting step: with no stored uid it fetches one (0), with a uid and no saved item it
        // buys (1), and with an item saved by an earlier purchase it registers that item (2).
        uid = userStore.getUuid();
        Log.i("V3Act", uid);
        if (uid.equals("") || uid == null) {
            Log.i("V3Act", "Act - uid is empty");
            state = 0;
        }else {
            String item_code = userStore.getBackup();
            if (item_code.equals("") || item_code == null) {
                state = 1;
            }else{
                state = 2;
            }
        }

        context = this; // Base Context of Activity
        itemId = getIntent().getStringExtra("SYRONOR_ITEM_ID");

        // Create the helper, passing it our context and the public key to verify signatures with

        //V3
        ApplicationInfo ai = null;

        try {
            ai = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            finishWithResult("No public key");
            e.printStackTrace();
        }

        publicKey = ai.metaData.getString("android.publickey");
        billingHelper = new BillingHelper(this, publicKey);

        // enable debug logging
        billingHelper.enableDebugLogging();

        // Setup finishes asynchronously in SetupListener, which queries the inventory; the
        // purchase itself starts only when that chain reaches proceedToNextStep.
        billingHelper.startSetup(new SetupListener(this));

        //V3 end
        Log.i("TAG", "http://billing.example/app/item/paymentcheck.php?" + "pname=" + packageName + "&" + "u_id" + "=" + uid);

    }

    @Override
    protected void onDestroy() {
        Log.d("V3Act","On destroy");
        // The helper is disposed and nulled before the other resources are released.
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;

        super.onDestroy();

        releaseResources();
        System.gc();
    }

    /**
     * Back returns false without calling the superclass, and every other key is reported as
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 戻るキーでアクティビティを終了させない
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPause() {
        // The timer is cancelled while the activity is paused and started again in onResume.
        Log.i("V3Act", "onPause");
        super.onPause();
        if (idleTimer != null) {
            idleTimer.cancelTimeout();
        }
    }
    @Override
    protected void onResume() {
        Log.i("V3Act", "onResume");
        super.onResume();
        if (idleTimer != null) {
            idleTimer.startTimeout(0);
        } else {
            finishWithResult("SUSPENSION");
        }
    }
    @Override
    protected void onStart() {
        Log.i("V3Act", "onStart");
        super.onStart();
    }
}
