package d.h;

import rx.Observable;
import rx.functions.Action1;
import rx.internal.operators.NotificationLite;
import rx.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

public final class a_2<T> extends Subject<T, T> {

	private static final Object[] b = new Object[0];
	/** Observers and latest value of this subject. */
	private final c_2<T> c;

	protected a_2(Observable.OnSubscribe<T> onSubscribe, c_2<T> state) {
		super(onSubscribe);
		this.c = state;
	}

	/**
	 * Creates a subject that hands its latest value (or its terminal event)
	 * to every new subscriber.
	 */
	private static <T> a_2<T> a(
			T value, boolean hasValue) {
		final c_2<T> state = new c_2<T>();
		if (hasValue)
			state.a(NotificationLite.next(value));
		// Runs after an observer joins a live subject and gives it the latest stored value, unless
		// it has already received a first value.
		state.d_4 = new Action1<c_2.b_2<T>>() {

			@Override
			public void call(c_2.b_2<T> t) {
				t.b(state.a());
			}
		};
		// A subscriber arriving after termination gets the same replay, which by then holds the
		// terminal notification.
		state.e = state.d_4;
		return new a_2<T>(state, state);
	}

	/**
	 * Creates a subject without an initial value.
	 */
	public static <T> a_2<T> c() {
		return a(null, false);
	}

	@Override
	public boolean hasObservers() {
		return c.get().b.length != 0;
	}

	@Override
	public void onCompleted() {
		// A terminal event after the subject has terminated is ignored.
		if (c.a() == null || c.b) {
			Object n = NotificationLite.completed();
			for (c_2.b_2<T> bo : c.c(n)) {
				bo.a(n);
			}
		}
	}

	@Override
	public void onError(Throwable e) {
		if (c.a() == null || c.b) {
			Object n = NotificationLite.error(e);
            List<Throwable> errors = null;
            
            // Every observer gets the error even if an earlier one throws; the collected failures
            // go to d.b.b_2.a only after the loop.
            for (c_2.b_2<T> bo : c.c(n)) {
            	try {
                    bo.a(n);
                } catch (Throwable ex) {
                    if (errors == null) {
                        errors = new ArrayList<Throwable>();
                    }
                    errors.add(ex);
                }
            }
            rx.exceptions.Exceptions.throwIfAny(errors);
		}
	}

	@Override
	public void onNext(T t) {
		if (c.a() == null || c.b) {
			Object n = NotificationLite.next(t);
			for (c_2.b_2<T> bo : c.b(n)) {
				bo.a(n);
			}
		}
	}
}
