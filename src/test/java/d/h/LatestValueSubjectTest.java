/*
 * Checks the replay rules of LatestValueSubject through a recording observer. A subscriber added
 * mid-stream first gets the most recent value and then each later one. Every subscriber, even one
 * added after the end, gets the terminal completion or error, and a value pushed after an error
 * reaches nobody.
 */
package d.h;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observer;

public class LatestValueSubjectTest {

    /**
     * Logs each callback as one string in arrival order, so a whole event sequence is compared
     * with one list; completion is logged as a word and an error as its message.
     */
    private static final class Recorder implements Observer<String> {
        final List<String> seen = new ArrayList<>();

        @Override
        public void onCompleted() {
            seen.add("completed");
        }

        @Override
        public void onError(Throwable e) {
            seen.add("error " + e.getMessage());
        }

        @Override
        public void onNext(String value) {
            seen.add(value);
        }
    }

    @Test
    public void lateSubscriberGetsTheLatestValueThenLiveOnesAndTheEnd() {
        LatestValueSubject<String> subject = LatestValueSubject.create();
        Recorder early = new Recorder();
        subject.subscribe(early);
        subject.onNext("one");
        subject.onNext("two");
        Recorder late = new Recorder();
        subject.subscribe(late);
        subject.onNext("three");
        subject.onCompleted();
        Recorder afterEnd = new Recorder();
        subject.subscribe(afterEnd);

        assertEquals(Arrays.asList("one", "two", "three", "completed"), early.seen);
        // Subscribed after "one" and "two", it starts from "two" only: the latest value, not the
        // whole history.
        assertEquals(Arrays.asList("two", "three", "completed"), late.seen);
        // After completion no value is replayed, only the completion itself.
        assertEquals(Arrays.asList("completed"), afterEnd.seen);
    }

    @Test
    public void errorReachesEverySubscriberAndLateOnes() {
        LatestValueSubject<String> subject = LatestValueSubject.create();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        subject.subscribe(first);
        subject.subscribe(second);
        subject.onError(new IllegalStateException("down"));
        // Pushed after the error, this value must show up in no recorder.
        subject.onNext("ignored");
        Recorder late = new Recorder();
        subject.subscribe(late);

        assertEquals(Arrays.asList("error down"), first.seen);
        assertEquals(Arrays.asList("error down"), second.seen);
        assertEquals(Arrays.asList("error down"), late.seen);
    }
}
