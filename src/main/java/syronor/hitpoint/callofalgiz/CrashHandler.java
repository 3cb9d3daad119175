package syronor.hitpoint.callofalgiz;

final class CrashHandler implements Thread.UncaughtExceptionHandler {

    final SyronorAuthActivity activity;

    CrashHandler(SyronorAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 例外は何もせずに無視する
    }
}
