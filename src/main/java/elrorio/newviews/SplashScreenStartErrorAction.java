/*
 * Rx error action that accepts a throwable and ignores it; SplashScreen passes its shared INSTANCE
 * to doOnError.
 */
package elrorio.newviews;

import rx.functions.Action1;

final class SplashScreenStartErrorAction<T> implements Action1 {
   public static final SplashScreenStartErrorAction INSTANCE = new SplashScreenStartErrorAction();

   public final void ignoreError(Throwable it) {
   }

    @Override
    public void call(Object o) {
         this.ignoreError((Throwable) o);
    }
}
