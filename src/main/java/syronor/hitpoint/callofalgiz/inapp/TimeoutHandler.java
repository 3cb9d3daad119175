/*
 * Polls the billing screen once per message. Each handled message adds a tick, calls
 * requestAccessInfo and schedules itself again one second later. startTimeout removes any pending
 * message before scheduling, so only one is queued, and cancelTimeout stops the loop. Once ticks
 * passes 30, every further tick also calls onTimeout, because neither method resets ticks.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * タイムアウト用クラス
 */
public final class TimeoutHandler extends Handler {
    //アクティビティ
    final syronorBillingV3Act activity;
 
    //コンストラクタ
    public TimeoutHandler( syronorBillingV3Act activity) {
        this.activity = activity;
    }
    
    //終了
	final public void cancelTimeout() 
	{
		this.removeMessages(0);
	}

    //開始
	final public void startTimeout( long delay ) 
	{
		this.removeMessages(0);
		this.sendMessageDelayed(this.obtainMessage(0), delay);
	}
    
    //毎秒ごとのステータス更新.
    //カウントが30を超えるとタイムアウトを通知する.
    int ticks = 0;
    @Override
    public final void handleMessage(Message msg) {
		ticks ++;
		Log.i("V3Act","timeout");
        this.activity.requestAccessInfo();
        // Example: when started with a 1000 ms delay, the 31st tick, about 31 seconds in, is the
        // first to call onTimeout.
        if( ticks > 30 ){
            this.activity.onTimeout();
        }
        if( this != null ){
        	startTimeout( 1000 );
        }
    }
}
