/*
 * Start-up screen that checks activation before the game begins. onStart installs CrashHandler,
 * initialises the shared ActivationManager in disabled mode, and schedules AuthTimerTask for one
 * second later, which either launches activation or opens the game activity. The timer is
 * cancelled when the screen is paused, destroyed or left with back. Pausing also finishes the
 * screen, so it is closed once another activity covers it.
 */
package syronor.hitpoint.callofalgiz;

import android.app.Activity;
import android.view.KeyEvent;

import java.util.Timer;

import jp.syronor.activation.ActivationManager;
import jp.syronor.activation.ActivationMode;

public class SyronorAuthActivity extends Activity {
    
    ActivationManager activation;
    private Timer timer;
    final SyronorAuthActivity self = this;
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back finishes the screen on key down and reports the event unhandled. The matching
        // key-up and other actions are swallowed by returning true.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    if (timer != null) {
                        timer.cancel();
                    }
                    finish();
                    return false;
                default:
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
    

    @Override
    protected void onPause() {
        if (timer != null) {
            timer.cancel();
        }
        finish();
        super.onPause();
    }
    
    @Override
    public void onStart() {
        super.onStart();

        // 例外ハンドラを定義
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        //アクティベーションインスタンス取得
        activation = ActivationManager.getInstance();
        //アクティベーション初期化
        activation.init(self, ActivationMode.Disabled);

        this.timer = new Timer();
        // The one-second delay runs the task on the timer's own thread, not the UI thread.
        this.timer.schedule(new AuthTimerTask(this), 1000);
    }
}
