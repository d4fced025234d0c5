package elrorio.newviews;

import d.c.b_2;

/**
 * Discards every Throwable passed to it; config-loading errors are ignored.
 */
final class SplashScreenStartErrorAction<T> implements b_2 {
   public static final SplashScreenStartErrorAction INSTANCE = new SplashScreenStartErrorAction();

   public final void ignoreError(Throwable it) {
   }

    @Override
    public void call(Object o) {
         this.ignoreError((Throwable) o);
    }
}
