/*
 * A splash screen that animates three track views while configuration loads, then moves on to the
 * main screen. onCreate starts a 100 ms interval that alternates the tracks' visibility on the
 * main thread. Each onStart runs a ConfigLoader observable and opens MainScreen once it delivers a
 * value or fails, finishing the splash. Both subscriptions are added to the inherited
 * subscriptions collection.
 */
package elrorio.newviews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import kotlin.jvm.internal.Ref;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import elrorio.startup.ConfigLoader;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class SplashScreen extends ElroRioBaseActivity {
    private HashMap viewCache;

    /**
     * Caches findViewById results by id; a null result is stored but is looked up again on the
     * next call.
     */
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

    public final void openMainScreen() {
        Intent intent = new Intent(this.getBaseContext(), MainScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
        // Finishing the splash keeps it out of the back stack behind the main screen.
        this.finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main);

        // Mutable IntRef holders let the anonymous observer swap values that the final locals
        // capture.
        final Ref.IntRef visibilityA = new Ref.IntRef();
        visibilityA.element = View.VISIBLE;
        final Ref.IntRef visibilityB = new Ref.IntRef();
        visibilityB.element = View.INVISIBLE;

        // swaps the visible tracks every 100 ms
        Subscription splashScreenTimerSub = Observable.interval(0L,  100L, TimeUnit.MILLISECONDS)
                .doOnError((Action1) SplashScreenTimerErrorAction.instance)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Observer) new Observer() {
                    // Trace: the first tick shows track4 and hides track2 and track6, then swaps
                    // the holders, so the second tick does the opposite; track4 is always in the
                    // opposite state to the other two.
                    public void toggleTracks(Long l) {
                        SplashScreen.this.findCachedView(ViewIds.Id.view_track4).setVisibility(visibilityA.element);
                        SplashScreen.this.findCachedView(ViewIds.Id.view_track2).setVisibility(visibilityB.element);
                        SplashScreen.this.findCachedView(ViewIds.Id.view_track6).setVisibility(visibilityB.element);
                        int tempVisibility = visibilityA.element;
                        visibilityA.element = visibilityB.element;
                        visibilityB.element = tempVisibility;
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
        this.subscriptions.add(splashScreenTimerSub);
    }

    /**
     * A new loader and subscription are created on every onStart; the main screen opens when
     * loading delivers a value, and also when it fails.
     */
    public void onStart() {
        super.onStart();
        // A fresh loader is built from this activity as its context.
        ConfigLoader configLoader = new ConfigLoader(this);
        Subscription splashScreenSub = configLoader.toObservable()
                .subscribeOn(Schedulers.io())
                .doOnError((Action1) SplashScreenStartErrorAction.INSTANCE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Action1) new Action1() {
                    public final void onLoaded(Void it) {
                        SplashScreen.this.openMainScreen();
                    }

                    @Override
                    public void call(Object o) {
                        // The emitted value is cast to Void and not used.
                        onLoaded((Void)o);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // A load failure also proceeds to the main screen.
                        SplashScreen.this.openMainScreen();
                    }
                });
        this.subscriptions.add(splashScreenSub);
    }
}
