/*
 * Runs once on a timer thread after the auth screen starts. If activation is not confirmed yet it
 * launches the activation flow; otherwise it opens the main game activity.
 */
package syronor.hitpoint.callofalgiz;

import android.content.Intent;

import java.util.TimerTask;

final class AuthTimerTask extends TimerTask {

    final SyronorAuthActivity activity;

    AuthTimerTask(SyronorAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.activation.isActivated()){
            //アクティベーション認証実態発行
            activity.activation.launchActivation();
            return;
        }else{
            //認証OK→メイン画面へ遷移
            Intent intent = new Intent(activity.self, callofalgiz_android.class);
            activity.startActivity(intent);
            return;
        }
    }
}
