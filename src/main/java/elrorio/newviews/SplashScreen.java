package elrorio.newviews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import b.d.b.f;

import d.c.b_2;
import d.d_2;
import d.e_2;
import d.k;

import elrorio.startup.ConfigLoader;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class SplashScreen extends ElroRioBaseActivity {
    private HashMap viewCache;

    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    public final void showDailyDialog() {
        Intent intent = new Intent(this.getBaseContext(), MainScreen.class);
        intent.setFlags(268435456);
        this.startActivity(intent);
        // Finishing removes the splash from the back stack once the main screen starts.
        this.finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main);

        // Final locals so the anonymous observer can change the values it reads each tick.
        final f.a_2 visibilityA = new f.a_2();
        visibilityA.a = View.VISIBLE;
        final f.a_2 visibilityB = new f.a_2();
        visibilityB.a = View.INVISIBLE;

        // swaps the visible tracks every 100 ms
        k splashScreenTimerSub = d_2.a(0L,  100L, TimeUnit.MILLISECONDS)
                .a((b_2) SplashScreenTimerErrorAction.instance)
                .b(d.g.a_2.b())
                .a(d.a.b.a_2.a())
                .a((e_2) new e_2() {
                    public void toggleTracks(Long l) {
                        SplashScreen.this.findCachedView(ViewIds.Id.view_track4).setVisibility(visibilityA.a);
                        SplashScreen.this.findCachedView(ViewIds.Id.view_track2).setVisibility(visibilityB.a);
                        SplashScreen.this.findCachedView(ViewIds.Id.view_track6).setVisibility(visibilityB.a);
                        // Swapping means track4 shows on one tick while track2 and track6 show on
                        // the next.
                        int tempVisibility = visibilityA.a;
                        visibilityA.a = visibilityB.a;
                        visibilityB.a = tempVisibility;
                    }


                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object val) {
                        toggleTracks((Long) val);
                    }
                });
        this.subscriptions.a(splashScreenTimerSub);
    }

    /**
     * A new loader and subscription are created on every onStart; the main screen opens only when
     * loading delivers a value.
     */
    public void onStart() {
        super.onStart();
        ConfigLoader configLoader = new ConfigLoader((Context)this);
        k splashScreenSub = configLoader.toObservable()
                .b(d.g.a_2.b())
                .a((b_2) SplashScreenStartErrorAction.INSTANCE)
                .a(d.a.b.a_2.a())
                .b((b_2) new b_2() {
                    public final void onLoaded(Void it) {
                        SplashScreen.this.showDailyDialog();
                    }

                    @Override
                    public void call(Object o) {
                        onLoaded((Void)o);
                    }
                });
        this.subscriptions.a(splashScreenSub);
    }
}
