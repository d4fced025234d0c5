package d.h;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.internal.operators.NotificationLite;
import rx.subscriptions.Subscriptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps track of the current observers of the subject and makes sure
 * notifications of events are properly multicasted.
 * @param <T> the value type
 */
final class SubjectObservers<T> extends AtomicReference<SubjectObservers.State<T>>
		implements Observable.OnSubscribe {
	/** The latest value or notification. */
	volatile Object latest;
	/**
	 * <code>true</code> until a terminal event occurs
	 */
	boolean active = true;
	
	/** Called when a subscriber arrives. */
	Action1<SubjectObserver<T>> onStart = Actions.empty();
	/** Called after a subscriber has been added. */
	Action1<SubjectObserver<T>> onAdded = Actions.empty();
	/** Called when a subscriber arrives after termination. */
	Action1<SubjectObserver<T>> onTerminated = Actions.empty();

	public SubjectObservers() {
		// Starts live with no observers.
		super(State.EMPTY);
	}

	Object getLatest() {
		return this.latest;
	}

	public void subscribe(Subscriber<? super T> child) {
		SubjectObserver<T> bo = new SubjectObserver<T>(child);
		// Removal is registered before the observer is added, so an unsubscribe at any point
		// detaches it.
		removeOnUnsubscribe(child, bo);
		onStart.call(bo);
		if (!child.isUnsubscribed()) {
			if (add(bo)) {
				// The unsubscribe may have run before the add, when removal found nothing, so it
				// is removed again here.
				if (child.isUnsubscribed()) {
					remove(bo);
				}
			}
		}
	}

	/**
	 * Removes the observer once the subscriber unsubscribes.
	 */
	void removeOnUnsubscribe(final Subscriber<? super T> child, final SubjectObserver<T> subscriber) {
		child.add(Subscriptions.create(new Action0() {
			@Override
			public void call() {
				SubjectObservers.this.remove(subscriber);
			}
		}));
	}

	void setLatest(Object value) {
		this.latest = value;
	}
	/**
	 * Adds the observer and returns true if the subject hasn't
	 * terminated yet.
	 * @param bo the observer wrapping the subscriber
	 * @return true if the subscriber was added to a live subject
	 */
	boolean add(SubjectObserver<T> bo) {
		// Retries until the compare-and-set wins. A terminated set is never replaced, so a late
		// observer gets the terminal replay instead.
		for (;;) {
			State<T> curr = get();
			if (curr.terminated) {
				onTerminated.call(bo);
				return false;
			}
			State<T> next = curr.add(bo);
			if (compareAndSet(curr, next)) {
				this.onAdded.call(bo);
				return true;
			}
		}
	}
	void remove(SubjectObserver<T> bo) {
		for (;;) {
			State<T> curr = get();
			// A terminated set is final, so removal is skipped.
			if (curr.terminated) {
				return;
			}
			State<T> next = curr.remove(bo);
			if (next == curr) {
				return;
			}
			if (compareAndSet(curr, next)) {
				return;
			}
		}
	}
	/**
	 * Stores the value and returns the observers to notify.
	 */
	SubjectObserver<T>[] next(Object n) {
		// The value is stored before the observers are read, so an observer added concurrently is
		// either in the array or replays this value.
		setLatest(n);
		return get().observers;
	}
	/**
	 * Stores the terminal notification, ends the subject and returns the
	 * observers to notify, none if it had already terminated.
	 */
	SubjectObserver<T>[] terminate(Object n) {
		setLatest(n);
		active = false;
		if (get().terminated) {
			return State.NO_OBSERVERS;
		}
		// After the terminated set is swapped in, later adds fail and only the observers present
		// now get the event.
		return getAndSet(State.TERMINATED).observers;
	}

	@Override
	public void call(Object o) {
		subscribe((Subscriber) o);
	}
	
	/**
	 * Observer wrapper that makes sure nulls and terminal events are
	 * correctly handled.
	 * @param <T> the value type
	 */
	protected static final class SubjectObserver<T> implements Observer<T> {
		final Subscriber<? super T> actual;
		/** Set once values go straight to the subscriber. */
		boolean fastPath;
		/** Guarded by this. */
		boolean first = true;
		/** Guarded by this. */
		boolean emitting;
		/** Guarded by this. */
		List<Object> queue;

		public SubjectObserver(Subscriber<? super T> actual) {
			this.actual = actual;
		}
		/**
		 * Tries to emit the given value to the wrapped subscriber.
		 * @param n the next, never null
		 */
		void emitNext(Object n) {
			// Once fastPath is set, values skip the lock. Until then, emitting (a replay) makes new
			// values queue so they follow the replayed one.
			if (!fastPath) {
				synchronized (this) {
					first = false;
					if (emitting) {
						if (queue == null) {
							queue = new ArrayList<Object>();
						}
						queue.add(n);
						return;
					}
				}
				fastPath = true;
			}
			NotificationLite.accept(actual, n);
		}
		
		/**
		 * Emits the queued values and the given one, then whatever was
		 * queued in the meantime.
		 */
		void emitLoop(List<Object> q, Object n) {
			boolean once = true;
			boolean skipFinal = false;
			try {
				for (;;) {
					if (q != null) {
						for (Object v : q) {
							accept(v);
						}
					}
					if (once) {
						once = false;
						accept(n);
					}
	
					// emitting clears under the same lock as the empty-queue check, so a value queued
					// after the check is not left behind.
					synchronized (this) {
						q = queue;
						queue = null;
						if (q == null) {
							emitting = false;
							skipFinal = true;
							break;
						}
					}
				}
			} finally {
				// If an emission threw, emitting is still cleared so later values are not queued
				// forever.
				if (!skipFinal) {
					synchronized (this) {
						emitting = false;
					}
				}
			}
		}
		
		/**
		 * Emits the given value as the first one unless something was
		 * emitted already.
		 * @param def the last value, used if not null and no further value is ever emitted
		 */
		void emitFirst(Object def) {
			synchronized (this) {
				// already got first value or the terminal came in
				if (!first || emitting) {
					return;
				}
				first = false;
				// if there is a default value then schedule it for emission
				if (def != null) {
					emitting = true;
				}
			}
			if (def != null) {
				emitLoop(null, def);
			}
		}
		
		/**
		 * Emits the value to the subscriber unless it is null.
		 * @param value the value to emit.
		 */
		void accept(Object value) {
			if (value != null) {
				NotificationLite.accept(actual, value);
			}
		}
		@Override
		public void onCompleted() {
			actual.onCompleted();
		}
		@Override
		public void onError(Throwable e) {
			actual.onError(e);
		}
		@Override
		public void onNext(T t) {
			actual.onNext(t);
		}
	}
	
	/**
	 * An immutable set of subscribers and a terminal flag.
	 * @param <T> the value type
	 */
	protected static final class State<T> {
		/** Empty observer array. */
		@SuppressWarnings("rawtypes")
		static final SubjectObserver[] NO_OBSERVERS = new SubjectObserver[0];
		/** Terminated set without observers. */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		static final State TERMINATED = new State(true, NO_OBSERVERS);
		/** Live set without observers. */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		static final State EMPTY = new State(false, NO_OBSERVERS);
		
		/** Whether the subject has terminated. */
		final boolean terminated;
		/** The current observers. */
		final SubjectObserver[] observers;

		public State(boolean terminated,
				@SuppressWarnings("rawtypes") SubjectObserver[] observers) {
			this.terminated = terminated;
			this.observers = observers;
		}
		/**
		 * Constructs a new set with the added observer.
		 * @param o the observer to add, not null (not verified)
		 * @return the new subscriber set
		 */
		public State add(@SuppressWarnings("rawtypes") SubjectObserver o) {
			// Copy-on-write: each add builds a new array, so readers holding the old set are
			// unaffected.
			int n = observers.length;
			@SuppressWarnings("rawtypes")
			SubjectObserver[] next = new SubjectObserver[n + 1];
			System.arraycopy(observers, 0, next, 0, n);
			next[n] = o;
			
			return new State(terminated, next);
		}
		/**
		 * Constructs a new set with the remove observer,
		 * or returns this if the observer is not present.
		 * @param o the observer to remove, not null (not verified)
		 * @return the new subscriber set
		 */
		public State remove(@SuppressWarnings("rawtypes") SubjectObserver o) {
			@SuppressWarnings("rawtypes")
			final SubjectObserver[] current = observers;
			int n = current.length;
			
			// The shared live empty set is returned when the last observer leaves.
			if (n == 1 && current[0] == o) {
				return EMPTY;
			}
			
			if (n == 0) {
				return this;
			}
			@SuppressWarnings("rawtypes")
			SubjectObserver[] next = new SubjectObserver[n - 1];
			int j = 0;
			for (int i = 0; i < n; i++) {
				SubjectObserver oi = current[i];
				if (oi != o) {
					// All n - 1 slots filled with other observers means o is absent.
					if (j == n - 1) {
						return this;
					}
					next[j++] = oi;
				}
			}
			if (j == 0) {
				return EMPTY;
			}
			// o occurred more than once: [x, o, o] gives j = 1 and is trimmed to [x].
			if (j < n - 1) {
				@SuppressWarnings("rawtypes")
				SubjectObserver[] trimmed = new SubjectObserver[j];
				System.arraycopy(next, 0, trimmed, 0, j);
				next = trimmed;
			}
			return new State(terminated, next);
		}
	}
}
