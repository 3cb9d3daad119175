/*
 * Routes billing events to one BillingObserver kept in a static field, so code without a reference
 * to the screen can still report results. setLauncher installs the receiver and clearLauncher
 * drops it. Every launch and notify call checks for null first, and does nothing when no observer
 * is set. disposeLauncher only asks the observer to shut down and keeps the reference, so a
 * separate clearLauncher call is needed to release it.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * 外部通知用クラス
 */
public final class BillingNotifier {
    
    private static BillingObserver launcher;

    public static void clearLauncher() {
        launcher = null;
    }
    
    /**
     * インテント発行
     */
    public static void launchIntent(PendingIntent intent, Intent data) {
        if (launcher != null) {
            launcher.launchIntent(intent, data);
        }
    }
    
    /**
     * 支払い状況を返却.
     */
    public static void notifyResult(ResponseCode code) {
        if (launcher != null) {
            launcher.onResult(code);
        }
    }
    
    /**
     * コールバック先の設定.
     */
    public static void setLauncher(BillingObserver observer) {
        launcher = observer;
    }
    
    public static void notifySupported(boolean supported) {
        if (launcher != null) {
            launcher.onSupported(supported);
        }
    }
 
    public static void notifyFailure(ResponseCode code) {
        if (launcher != null) {
            launcher.onFailure(code);
        }
    }
    
    public static void notifyCheckDone(boolean result) {
        if (launcher != null) {
            launcher.onCheckDone(result);
        }
    }
    
    /**
     * 取得関数
     */
    public static boolean hasLauncher() {
        return launcher != null;
    }
    
    /**
     * 終了関数
     */
    public static void disposeLauncher() {
        // Forwards dispose only; the static reference stays set until clearLauncher runs.
        if (launcher != null) {
            launcher.dispose();
        }
    }
}
