package d.h;

import rx.Observable;
import rx.functions.Action1;
import rx.internal.operators.NotificationLite;
import rx.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

public final class LatestValueSubject<T> extends Subject<T, T> {

	private static final Object[] EMPTY_ARRAY = new Object[0];
	/** Observers and latest value of this subject. */
	private final SubjectObservers<T> state;

	protected LatestValueSubject(Observable.OnSubscribe<T> onSubscribe, SubjectObservers<T> state) {
		super(onSubscribe);
		this.state = state;
	}

	/**
	 * Creates a subject that hands its latest value (or its terminal event)
	 * to every new subscriber.
	 */
	private static <T> LatestValueSubject<T> create(
			T value, boolean hasValue) {
		final SubjectObservers<T> state = new SubjectObservers<T>();
		if (hasValue)
			state.setLatest(NotificationLite.next(value));
		// Runs after an observer joins a live subject and gives it the latest stored value, unless
		// it has already received a first value.
		state.onAdded = new Action1<SubjectObservers.SubjectObserver<T>>() {

			@Override
			public void call(SubjectObservers.SubjectObserver<T> t) {
				t.emitFirst(state.getLatest());
			}
		};
		// A subscriber arriving after termination gets the same replay, which by then holds the
		// terminal notification.
		state.onTerminated = state.onAdded;
		return new LatestValueSubject<T>(state, state);
	}

	/**
	 * Creates a subject without an initial value.
	 */
	public static <T> LatestValueSubject<T> create() {
		return create(null, false);
	}

	@Override
	public boolean hasObservers() {
		return state.get().observers.length != 0;
	}

	@Override
	public void onCompleted() {
		// A terminal event after the subject has terminated is ignored.
		if (state.getLatest() == null || state.active) {
			Object n = NotificationLite.completed();
			for (SubjectObservers.SubjectObserver<T> bo : state.terminate(n)) {
				bo.emitNext(n);
			}
		}
	}

	@Override
	public void onError(Throwable e) {
		if (state.getLatest() == null || state.active) {
			Object n = NotificationLite.error(e);
            List<Throwable> errors = null;
            
            // Every observer gets the error even if an earlier one throws; the collected failures
            // are thrown together only after the loop.
            for (SubjectObservers.SubjectObserver<T> bo : state.terminate(n)) {
            	try {
                    bo.emitNext(n);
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
		if (state.getLatest() == null || state.active) {
			Object n = NotificationLite.next(t);
			for (SubjectObservers.SubjectObserver<T> bo : state.next(n)) {
				bo.emitNext(n);
			}
		}
	}
}
