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
final class c_2<T> extends AtomicReference<c_2.a_2<T>>
		implements Observable.OnSubscribe {
	/** The latest value or notification. */
	volatile Object a;
	/**
	 * <code>true</code> until a terminal event occurs
	 */
	boolean b = true;
	
	/** Called when a subscriber arrives. */
	Action1<b_2<T>> c = Actions.empty();
	/** Called after a subscriber has been added. */
	Action1<b_2<T>> d_4 = Actions.empty();
	/** Called when a subscriber arrives after termination. */
	Action1<b_2<T>> e = Actions.empty();

	public c_2() {
		// Starts live with no observers.
		super(a_2.e);
	}

	Object a() {
		return this.a;
	}

	public void a(Subscriber<? super T> child) {
		b_2<T> bo = new b_2<T>(child);
		// Removal is registered before the observer is added, so an unsubscribe at any point
		// detaches it.
		a(child, bo);
		c.call(bo);
		if (!child.isUnsubscribed()) {
			if (a(bo)) {
				// The unsubscribe may have run before the add, when removal found nothing, so it
				// is removed again here.
				if (child.isUnsubscribed()) {
					b(bo);
				}
			}
		}
	}

	/**
	 * Removes the observer once the subscriber unsubscribes.
	 */
	void a(final Subscriber<? super T> child, final b_2<T> subscriber) {
		child.add(Subscriptions.create(new Action0() {
			@Override
			public void call() {
				c_2.this.b(subscriber);
			}
		}));
	}

	void a(Object value) {
		this.a = value;
	}
	/**
	 * Adds the observer and returns true if the subject hasn't
	 * terminated yet.
	 * @param bo the observer wrapping the subscriber
	 * @return true if the subscriber was added to a live subject
	 */
	boolean a(b_2<T> bo) {
		// Retries until the compare-and-set wins. A terminated set is never replaced, so a late
		// observer gets the terminal replay instead.
		for (;;) {
			a_2<T> curr = get();
			if (curr.a) {
				e.call(bo);
				return false;
			}
			a_2<T> next = curr.a(bo);
			if (compareAndSet(curr, next)) {
				this.d_4.call(bo);
				return true;
			}
		}
	}
	void b(b_2<T> bo) {
		for (;;) {
			a_2<T> curr = get();
			// A terminated set is final, so removal is skipped.
			if (curr.a) {
				return;
			}
			a_2<T> next = curr.b(bo);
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
	b_2<T>[] b(Object n) {
		// The value is stored before the observers are read, so an observer added concurrently is
		// either in the array or replays this value.
		a(n);
		return get().b;
	}
	/**
	 * Stores the terminal notification, ends the subject and returns the
	 * observers to notify, none if it had already terminated.
	 */
	b_2<T>[] c(Object n) {
		a(n);
		b = false;
		if (get().a) {
			return a_2.c;
		}
		// After the terminated set is swapped in, later adds fail and only the observers present
		// now get the event.
		return getAndSet(a_2.d).b;
	}

	@Override
	public void call(Object o) {
		a((Subscriber) o);
	}
	
	/**
	 * Observer wrapper that makes sure nulls and terminal events are
	 * correctly handled.
	 * @param <T> the value type
	 */
	protected static final class b_2<T> implements Observer<T> {
		final Subscriber<? super T> a;
		/** Set once values go straight to the subscriber. */
		boolean e;
		/** Guarded by this. */
		boolean b = true;
		/** Guarded by this. */
		boolean c;
		/** Guarded by this. */
		List<Object> d_4;

		public b_2(Subscriber<? super T> actual) {
			this.a = actual;
		}
		/**
		 * Tries to emit the given value to the wrapped subscriber.
		 * @param n the next, never null
		 */
		void a(Object n) {
			// Once e is set, values skip the lock. Until then, a replay in progress (c) makes new
			// values queue so they follow the replayed one.
			if (!e) {
				synchronized (this) {
					b = false;
					if (c) {
						if (d_4 == null) {
							d_4 = new ArrayList<Object>();
						}
						d_4.add(n);
						return;
					}
				}
				e = true;
			}
			NotificationLite.accept(a, n);
		}
		
		/**
		 * Emits the queued values and the given one, then whatever was
		 * queued in the meantime.
		 */
		void a(List<Object> q, Object n) {
			boolean once = true;
			boolean skipFinal = false;
			try {
				for (;;) {
					if (q != null) {
						for (Object v : q) {
							c(v);
						}
					}
					if (once) {
						once = false;
						c(n);
					}
	
					// c is cleared under the same lock as the empty-queue check, so a value queued
					// after the check is not left behind.
					synchronized (this) {
						q = d_4;
						d_4 = null;
						if (q == null) {
							c = false;
							skipFinal = true;
							break;
						}
					}
				}
			} finally {
				// If an emission threw, c is still cleared so later values are not queued forever.
				if (!skipFinal) {
					synchronized (this) {
						c = false;
					}
				}
			}
		}
		
		/**
		 * Emits the given value as the first one unless something was
		 * emitted already.
		 * @param def the last value, used if not null and no further value is ever emitted
		 */
		void b(Object def) {
			synchronized (this) {
				// already got first value or the terminal came in
				if (!b || c) {
					return;
				}
				b = false;
				// if there is a default value then schedule it for emission
				if (def != null) {
					c = true;
				}
			}
			if (def != null) {
				a(null, def);
			}
		}
		
		/**
		 * Emits the value to the subscriber unless it is null.
		 * @param value the value to emit.
		 */
		void c(Object value) {
			if (value != null) {
				NotificationLite.accept(a, value);
			}
		}
		@Override
		public void onCompleted() {
			a.onCompleted();
		}
		@Override
		public void onError(Throwable e) {
			a.onError(e);
		}
		@Override
		public void onNext(T t) {
			a.onNext(t);
		}
	}
	
	/**
	 * An immutable set of subscribers and a terminal flag.
	 * @param <T> the value type
	 */
	protected static final class a_2<T> {
		/** Empty observer array. */
		@SuppressWarnings("rawtypes")
		static final b_2[] c = new b_2[0];
		/** Terminated set without observers. */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		static final a_2 d = new a_2(true, c);
		/** Live set without observers. */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		static final a_2 e = new a_2(false, c);
		
		/** Whether the subject has terminated. */
		final boolean a;
		/** The current observers. */
		final b_2[] b;

		public a_2(boolean terminated,
				@SuppressWarnings("rawtypes") b_2[] observers) {
			this.a = terminated;
			this.b = observers;
		}
		/**
		 * Constructs a new set with the added observer.
		 * @param o the observer to add, not null (not verified)
		 * @return the new subscriber set
		 */
		public a_2 a(@SuppressWarnings("rawtypes") b_2 o) {
			// Copy-on-write: each add builds a new array, so readers holding the old set are
			// unaffected.
			int n = b.length;
			@SuppressWarnings("rawtypes")
			b_2[] next = new b_2[n + 1];
			System.arraycopy(b, 0, next, 0, n);
			next[n] = o;
			
			return new a_2(a, next);
		}
		/**
		 * Constructs a new set with the remove observer,
		 * or returns this if the observer is not present.
		 * @param o the observer to remove, not null (not verified)
		 * @return the new subscriber set
		 */
		public a_2 b(@SuppressWarnings("rawtypes") b_2 o) {
			@SuppressWarnings("rawtypes")
			final b_2[] current = b;
			int n = current.length;
			
			// The shared live empty set is returned when the last observer leaves.
			if (n == 1 && current[0] == o) {
				return e;
			}
			
			if (n == 0) {
				return this;
			}
			@SuppressWarnings("rawtypes")
			b_2[] next = new b_2[n - 1];
			int j = 0;
			for (int i = 0; i < n; i++) {
				b_2 oi = current[i];
				if (oi != o) {
					// All n - 1 slots filled with other observers means o is absent.
					if (j == n - 1) {
						return this;
					}
					next[j++] = oi;
				}
			}
			if (j == 0) {
				return e;
			}
			// o occurred more than once: [x, o, o] gives j = 1 and is trimmed to [x].
			if (j < n - 1) {
				@SuppressWarnings("rawtypes")
				b_2[] trimmed = new b_2[j];
				System.arraycopy(next, 0, trimmed, 0, j);
				next = trimmed;
			}
			return new a_2(a, next);
		}
	}
}
