/*
 * Uncaught-exception handler installed by the auth screen. It captures the default handler that
 * existed when it was created and forwards every exception to it, doing nothing when there was
 * none.
 */
package syronor.hitpoint.callofalgiz;

final class CrashHandler implements Thread.UncaughtExceptionHandler {

    final SyronorAuthActivity activity;
    final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    CrashHandler(SyronorAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 例外はシステムの既定のハンドラに渡す
        if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
    }
}
