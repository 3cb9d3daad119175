/*
 * Main game activity. It hosts GameView or GameView2 depending on API level, forwards navigation
 * keys to the engine, and swaps in a WebView with a close button when a web page is shown. It also
 * holds the shared purchase state that the payment helper, result callbacks and game screen read
 * and write, such as busy, state, purchaseItem and errorMessage. onActivityResult handles two
 * request codes: 0 is the billing screen, whose RESULT reply triggers a fresh payment check, and 1
 * brings back GETSTRING text.
 */
package syronor.hitpoint.callofalgiz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import syronor.hitpoint.callofalgiz.inapp.BillingStore;

public class callofalgiz_android extends Activity {

	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	/**
	 * The data string saved under the DLDATA preference. onPurchaseResult compares new data with
	 * it, and the payment helper receives it at creation.
	 */
	String dlCode;

	/**
	 * The payment helper chosen in initPreferences. PurchaseRunnable and onActivityResult call it.
	 */
	public PaymentHelper iph;

	public Activity context;
	/**
	 * Set by ResultCallback: 1 once an item list is available, 2 after a list error.
	 */
	public int state;
	public boolean busy;
	public String purchaseItem;
	public String purchaseResponse;
	public String errorMessage;

	public int billingResult;
	/**
	 * Comma-joined lists that onPurchaseResult only appends to. This class never clears them.
	 */
	public String failedItems = "";
	public String successItems = "";
	public boolean isProcessing;

	private BillingStore billingStore;
	public Runnable currentJob;

	private String packageName;
	public boolean isNewLayout;

	public String userId;
	public String lastUserId;

	public Intent result;

	public GameView normalView = null;
	public GameView2 landscapeView = null;
	public GameScreen engine = null;
	/**
	 * 0 uses GameView and 1 uses GameView2. The value is set once in onCreate from the API level.
	 */
	public int layoutMode = 0;

	FrameLayout container = null;
	WebView webview = null;
	public Handler handler = new Handler();

	/**
	 * dismissWebView clears this flag, and the key handling reads it to route keys to the web
	 * view.
	 */
	boolean paused = false;
	// true の時、ゲーム画面がウェブページを開く
	public boolean webPageRequested;

	// input
	public String inputText;


	/**
	 * Must run after packageName is set, because packageName names the preferences file. onCreate
	 * keeps that order.
	 */
	public final void initPreferences() {
		prefs = this.getSharedPreferences(packageName, MODE_PRIVATE);
		editor = prefs.edit();
		dlCode = prefs.getString("DLDATA", "");

		// API 8以上かどうかで課金ヘルパーを切り替える
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			iph = new WebBridge(this, this, dlCode );
        } else {
			iph = new AltWebBridge(this, this, dlCode );
		}
	}

	/**
	 * Both loops start at index 1, so the first element of each list is skipped. Example: items
	 * {"x","a","b"} with datas different from dlCode appends "a,b" to failedItems, and resp
	 * {"y","c"} appends "c" to successItems, which also becomes purchaseItem. The new data is
	 * saved as DLDATA, but this method does not update dlCode. Any exception is swallowed after
	 * busy has already been cleared.
	 */
	protected final void onPurchaseResult(int resultCode, String[] items, String datas, String[] resp) {

		busy = false;
		try {

			billingResult = resultCode;

			if (!datas.equals(dlCode)) {
				for (int i = 1; i < items.length; i++) {
					if (failedItems.equals("")) failedItems = items[i];
					else failedItems += "," + items[i];
				}
			}

			for (int i = 1; i < resp.length; i++) {
				if (successItems.equals(""))
					successItems = resp[i];
				else
					successItems += "," + resp[i];
			}

			editor.putString("DLDATA", datas);
			editor.commit();

			purchaseItem = successItems;

		} catch (Exception e) {
		}

	}

	/**
	 * Records a final or failed response: clears busy and the purchased item, and uses the
	 * response as the error message.
	 */
	protected final void setResponse(String res) {
		busy = false;
		purchaseItem = "";
		purchaseResponse = res;
		errorMessage = res;
	}

	/**
	 * Resets the purchase state and sets the message that means nothing was updated.
	 */
	protected final void clearState() {
		busy = false;
		purchaseItem = "";
		purchaseResponse = "";
		errorMessage = "更新なし";
	}


	/**
	 * Re-reads the stored user id into lastUserId. userId keeps the value read in onCreate.
	 */
	public final void refreshUserId() {
		lastUserId = billingStore.getUuid();
	}

	/**
	 * The ViewLoader is kept in currentJob so dismissWebView can remove it from the handler if it
	 * has not run yet.
	 */
	public final void showWebPage() {
		currentJob = new ViewLoader(this);
		handler.post(currentJob);
	}

	/**
	 * Restores the game view that matches layoutMode, unpauses, tells the engine the page is gone,
	 * and then blanks and resets the web view.
	 */
	public final void dismissWebView() {

		if (layoutMode == 0) {
			if (normalView != null) {
				setContentView(normalView);
				paused = false;
				if (normalView.game != null) engine.webPageShown = false;
			}
		}
		else {
			if (landscapeView != null) {
				setContentView(landscapeView);
				paused = false;
				if (landscapeView.engine != null) engine.webPageShown = false;
			}
		}

		webview.loadUrl("about:blank");
		if (webview != null) {
			webview.stopLoading();
			webview.clearCache(true);
			webview.clearHistory();
			webview.setWebChromeClient(null);
			webview.setWebViewClient(null);
		}

		handler.removeCallbacks(currentJob);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 0, a RESPONS extra of RESULT sends the outcome through another payment
		// check. Any other response, or a null intent, goes to the helper's error path as "NULL".
		switch (requestCode) {
		case 0:

			result = data;
			if (result != null) {
				String res = result.getStringExtra("RESPONS");
				purchaseResponse = res;
				errorMessage = res;
				
				if(res.equals("RESULT")){
					//ペイメントチェックを経由して結果を処理する
					iph.checkPayment();
				}else{
					iph.onError(res);
				}
			}
			else {
				iph.onError("NULL");
			}
			break;
		// Clears busy so the game can read inputText. inputText stays empty when no intent came
		// back.
		case 1:
			inputText = "";
			result = data;
			if (result != null) inputText = result.getStringExtra("GETSTRING");
			busy = false;
			break;
		default:

		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The game screen and its callbacks cast context back to this class.
        context = this;

        // Window features must be requested before the setContentView calls below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        packageName = getPackageName();
        // initPreferences depends on packageName, which is set just before it.
        initPreferences();
		//ユーザーIDを取得
		billingStore = new BillingStore(this, packageName);
		userId = billingStore.getUuid();
        lastUserId = billingStore.getUuid();

        // Ice Cream Sandwich and later use GameView2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) layoutMode = 1;
        else layoutMode = 0;

        isNewLayout = false;
        normalView = null;
        landscapeView = null;
        if (layoutMode == 0) {
        	normalView = new GameView(this);
        	// engine points at the game object of whichever view was created, so key and lifecycle
        	// code can use it without checking the mode.
        	engine = normalView.game;
        	setContentView(normalView);
        }
        else {
        	isNewLayout = true;
        	landscapeView = new GameView2(this);
        	engine = landscapeView.engine;
        	setContentView(landscapeView);
        }

        //WebView準備
        container = new FrameLayout(getApplicationContext());
        // The WebView and close button are built once here and shown only when a page is
        // displayed.
        webview = new WebView(this);
        container.addView(webview);

        //閉じるボタン
		Button btn = new Button(this);
		btn.setText(" 閉じる ");
		btn.setTag("TAG_END");
		btn.setGravity(Gravity.RIGHT);

        // Clicks on the close button go to the active game view, which is also the view that
        // receives the TAG_END tag.
        if (layoutMode == 0) btn.setOnClickListener(normalView);
        else btn.setOnClickListener(landscapeView);

		// The button has a half-transparent grey background (alpha 128).
		btn.setBackgroundColor(Color.argb(128, 200, 200, 200));

		btn.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		container.addView(btn);
    }

    /**
     * The game view is dropped only when it reports itself released. For GameView2, an engine exit
     * request triggers the release first, so a destroy without an exit request leaves it in place.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (normalView != null) {
        	if (normalView.released) {
        		normalView = null;
        		engine = null;
        	}
        }
        if (landscapeView != null) {
        	if (landscapeView.engine != null) {
        		if (landscapeView.engine.exitRequested) {
        			landscapeView.release();
        			engine = null;
        		}
        	}
        	if (landscapeView.released) landscapeView = null;
        }
    }


	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// At most one view is ever non-null, so together these checks give default handling
		// whenever engine is null.
		if (normalView == null && engine == null) {
			return super.onKeyDown(keyCode, event);
		}
		if (landscapeView == null && engine == null) {
			return super.onKeyDown(keyCode, event);
		}

    	switch (keyCode) {    
    	case KeyEvent.KEYCODE_BACK:  
    	case KeyEvent.KEYCODE_MENU:
    	case KeyEvent.KEYCODE_DPAD_UP:
    	case KeyEvent.KEYCODE_DPAD_DOWN:
    	case KeyEvent.KEYCODE_DPAD_LEFT:
    	case KeyEvent.KEYCODE_DPAD_RIGHT:
    	case KeyEvent.KEYCODE_ENTER:
    	case KeyEvent.KEYCODE_DPAD_CENTER:
    	case KeyEvent.KEYCODE_DEL:
    		// WebView表示中は上下キーでスクロール、戻るキーで閉じる
    		if (paused) {
	    		if (webview != null && keyCode == KeyEvent.KEYCODE_DPAD_UP) webview.pageUp(false);
	    		else if (webview != null && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) webview.pageDown(false); 
	    		else if (webview != null && keyCode == KeyEvent.KEYCODE_BACK) dismissWebView(); 
	    		else engine.keyPressed(keyCode);
	    	}
			else engine.keyPressed(keyCode);

    		// Returning true consumes the listed keys, so the activity's default back handling
    		// does not finish the game.
    		return true;
    	default:
    		return super.onKeyDown(keyCode, event);
    	}

	}

   	@Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) { 
   		if (normalView == null && engine == null) {
			return super.onKeyUp(keyCode, event);
		}
   		if (landscapeView == null && engine == null) {
			return super.onKeyUp(keyCode, event);
		}

    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    	case KeyEvent.KEYCODE_MENU:
    	case KeyEvent.KEYCODE_DPAD_UP:
    	case KeyEvent.KEYCODE_DPAD_DOWN:
    	case KeyEvent.KEYCODE_DPAD_LEFT:
    	case KeyEvent.KEYCODE_DPAD_RIGHT:
    	case KeyEvent.KEYCODE_ENTER:
    	case KeyEvent.KEYCODE_DPAD_CENTER:
    	case KeyEvent.KEYCODE_DEL:
    		// Key releases go to the engine even while the web page is shown.
    		engine.keyReleased(keyCode);
    		return true;
    	default:
    		return super.onKeyUp(keyCode, event);
    	}
    }
   	
    @Override
    public void onPause() {

        super.onPause();
        //pause
        if (normalView != null) normalView.paused = true;
        if (landscapeView != null) landscapeView.paused = true;
        
		// Only the engine is paused here. onResume does not resume it directly.
		if (engine != null) engine.pause();

    }
    
    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    	if (normalView != null) {
    		normalView.paused = false;
    		// The engine is not resumed here. The view is only flagged, and GameView2 is also
    		// invalidated so it redraws.
    		if (engine != null) normalView.resumePending = true;
    	}

        
    	if (landscapeView != null) {
    		landscapeView.paused = false;
    		if (engine != null) {
    			landscapeView.pendingResume = true;
    			landscapeView.invalidate();
    		}
    	}
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
