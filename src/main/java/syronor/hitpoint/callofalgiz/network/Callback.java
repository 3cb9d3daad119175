/*
 * Asks a remote endpoint for the item list of this app's package and delivers it through
 * overridable callbacks. checkItemList builds the URL from the package name, checks for an active
 * connected network and starts an ItemListTask. Without a connection it reports NOTACCESS through
 * onError instead. Subclasses override onItemList and onError, which do nothing here.
 */
package syronor.hitpoint.callofalgiz.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Callback {

	//通信の初期化.
	//※アクティビティを指定して初期化していください.
	public Callback(Activity _activity)
	{
		activity = _activity;
		pname = activity.getPackageName();
	}
	private Activity activity;
	
	private String pname;
	/**
	 * Holds only the most recent task; each checkItemList call replaces it.
	 */
	private MessageTask task;
	
	//アイテムリスト取得
	final public void checkItemList(){
    	String url = "https://android.publisher.example/app/item/getitemlist.php?"
    			+ "pname="+pname;
    	ConnectivityManager conManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo conInfo = conManager.getActiveNetworkInfo();
        if(conInfo != null && conInfo.isConnected()){
    		task = new ItemListTask( this, activity, url );
    		task.execute("start");
    	}else{
  			onError("NOTACCESS"); //接続できませんでした.
    	}
	}
	
	//コールバック関数 通信結果の表示処理など.
	public void onItemList(final int count, final String[] itemName, final int[] itemData, final int[] availableFlg) {
	}
	public void onError(final String errno){
	}
}
