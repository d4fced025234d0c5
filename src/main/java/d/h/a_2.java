package d.h;

import d.d_2;

import java.util.ArrayList;
import java.util.List;

public final class a_2<T> extends b_2<T, T> {

	private static final Object[] b = new Object[0];
	/** Observers and latest value of this subject. */
	private final c_2<T> c;

	protected a_2(d_2.a_2<T> onSubscribe, c_2<T> state) {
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
			state.a(d.d.a.b_2.a(value));
		// Runs after an observer joins a live subject and gives it the latest stored value, unless
		// it has already received a first value.
		state.d_4 = new d.c.b_2<c_2.b_2<T>>() {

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
	public void onCompleted() {
		// A terminal event after the subject has terminated is ignored.
		if (c.a() == null || c.b) {
			Object n = d.d.a.b_2.a();
			for (c_2.b_2<T> bo : c.c(n)) {
				bo.a(n);
			}
		}
	}

	@Override
	public void onError(Throwable e) {
		if (c.a() == null || c.b) {
			Object n = d.d.a.b_2.a(e);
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
            d.b.b_2.a(errors);
		}
	}

	@Override
	public void onNext(T t) {
		if (c.a() == null || c.b) {
			Object n = d.d.a.b_2.a(t);
			for (c_2.b_2<T> bo : c.b(n)) {
				bo.a(n);
			}
		}
	}
}
