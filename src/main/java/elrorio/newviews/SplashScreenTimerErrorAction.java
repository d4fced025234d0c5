/*
 * Rx error action that accepts a throwable and ignores it; SplashScreen's interval timer uses its
 * shared instance.
 */
package elrorio.newviews;

import rx.functions.Action1;

final class SplashScreenTimerErrorAction<T> implements Action1 {
    public static final SplashScreenTimerErrorAction instance = new SplashScreenTimerErrorAction();

    public final void ignoreError(Throwable it) {
    }

    @Override
    public void call(Object o) {
        this.ignoreError((Throwable) o);
    }
}
