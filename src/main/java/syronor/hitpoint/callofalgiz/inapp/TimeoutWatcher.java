/*
 * A Handler that ticks about once a second for a syronorBillingAct and calls startPayment on every
 * tick; startTimer replaces any queued tick, and stopTimer removes it.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.os.Handler;
import android.os.Message;

public final class TimeoutWatcher extends Handler {
    final syronorBillingAct activity;
    int count = 0;

    public TimeoutWatcher(syronorBillingAct act) {
        super();
        activity = act;

    }

    public final void stopTimer() {
        removeMessages(0);
    }

    public final void startTimer(long delay) {
        removeMessages(0);
        sendMessageDelayed(obtainMessage(0), delay);
    }

    /**
     * From the 31st tick on, onTimeout also runs, and the handler re-arms every time, so ticks
     * continue until stopTimer is called.
     */
    @Override
    public final void handleMessage(Message msg) {
        count++;
        activity.startPayment();
        if (count>30) {
            activity.onTimeout();
        }
        if (this != null) startTimer(1000);
    }
}
