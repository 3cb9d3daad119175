/*
 * Loads the engine's siteUrl into the activity's webview, sets the activity's paused flag and
 * makes activity.container the content view.
 */
package syronor.hitpoint.callofalgiz;

final class ViewLoader implements Runnable {

    final callofalgiz_android activity;

    ViewLoader(callofalgiz_android activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.webview.loadUrl(this.activity.engine.siteUrl);
        this.activity.paused = true;
        this.activity.setContentView(this.activity.container);
    }
}
