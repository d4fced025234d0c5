/*
 * Drives MetroMapActivity and its TouchImageView with synthetic touch events. A tap is given in
 * image coordinates and mapped through the current image matrix. A station spot opens that
 * station's next-trains screen, and a spot off the stations opens nothing. A second test builds
 * pinch and drag gestures by hand and uses touchToImagePoint to check that zoom keeps the pinch
 * centre on its image point, that a drag moves the image with the finger, and that clipping keeps
 * a point inside the image.
 */
package elrorio.newviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import elrorio.database.DatabaseManager;
import elrorio.newviews.fragment.NextTrainFragment;
import elrorio.utils.TouchImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MetroMapActivityTest {
    @Rule
    public AppTestRule appTestRule = new AppTestRule();

    // A finger down and up at an image point; the tap counts once no second tap can follow.
    private static void tapImagePoint(TouchImageView map, float x, float y) {
        float[] point = {x, y};
        // Turns image coordinates into view coordinates through the current matrix, so the same
        // spot is hit whatever the fit or zoom.
        map.getImageMatrix().mapPoints(point);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        // Up 50 ms after down, within one gesture.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        // Moving the main looper clock on 500 ms lets the pending single-tap confirmation run.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void tapOnAStationSpotOpensItsNextTrainsAndElsewhereNothing() {
        new DatabaseManager(ElroRio.instance).open();
        MetroMapActivity activity = Robolectric.setupActivity(MetroMapActivity.class);
        TouchImageView map = activity.findViewById(R.id.img);

        // A point off every station spot starts no activity.
        tapImagePoint(map, 100, 700);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Metro Center's spot on the map image
        tapImagePoint(map, 679, 446);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimpleActivityToHostFragment.class.getName(), intent.getComponent().getClassName());
        // Both codes of the transfer station go in one comma-separated extra, A01 then C01.
        assertEquals("A01,C01", intent.getStringExtra(NextTrainFragment.ExtrasKeys.INSTANCE.stationCodeKey()));
        assertEquals("Metro Center", intent.getStringExtra(SimpleActivityToHostFragment.ExtraKeys.instance.getToolbarSubtitle()));

        // Back is consumed and finishes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds one event with two finger pointers, ids 0 and 1, at x1 and x2 on the same y, timed 10
     * ms after down.
     */
    private static MotionEvent twoFingers(long down, int action, float x1, float x2, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[] xs = {x1, x2};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
        }
        return MotionEvent.obtain(down, down + 10, action, 2, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void touchToImagePointFollowsZoomAndPan() {
        TouchImageView map = new TouchImageView(ElroRio.instance, null);
        map.setImageResource(R.drawable.metro_map);
        // Lays out a 320 by 400 view so the image is fitted; cx, cy is the view centre.
        map.layout(0, 0, 320, 400);
        float cx = 160;
        float cy = 200;
        // fitted: 960 image pixels across 320 view pixels
        assertEquals(30f, map.touchToImagePoint(cx + 10, cy, false).x - map.touchToImagePoint(cx, cy, false).x, 0.01f);

        // Image point under the view centre before any gesture, the reference for the zoom check.
        PointF focus = map.touchToImagePoint(cx, cy, false);
        long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, cx - 100, cy, 0));
        // The second finger goes down as pointer index 1, encoded in the action's index bits; the
        // fingers start 200 view pixels apart about cx.
        map.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cx + 100, cy));
        // Ten moves widen each side from 110 to 200, taking the spread from 200 to 400 about the
        // same centre, so cx, cy stays the pinch focus.
        for (int spread = 110; spread <= 200; spread += 10) {
            map.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, cx - spread, cx + spread, cy));
        }
        // Lifting pointer 1 and then pointer 0 ends the pinch.
        map.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 200, cx + 200, cy));
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, cx - 200, cy, 0));
        // zoomed in about the fingers' centre, which keeps its image point
        PointF before = map.touchToImagePoint(cx, cy, false);
        // Image pixels per view pixel after the zoom; fitted it was 30 / 10 = 3, so a value under
        // 2 means a zoom of more than 1.5 times.
        float imagePerViewPixel = (map.touchToImagePoint(cx + 10, cy, false).x - before.x) / 10;
        assertTrue(imagePerViewPixel < 2f);
        // A tolerance of half an image pixel.
        assertEquals(focus.x, before.x, 0.5f);
        assertEquals(focus.y, before.y, 0.5f);

        // A one-finger drag 60 view pixels left, in two steps of 30.
        down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, cx, cy, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, cx - 30, cy, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, cx - 60, cy, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, cx - 60, cy, 0));
        // dragged 60 view pixels left: the image moved with the finger
        assertEquals(before.x + 60 * imagePerViewPixel, map.touchToImagePoint(cx, cy, false).x, 0.5f);
        assertEquals(before.y, map.touchToImagePoint(cx, cy, false).y, 0.5f);

        // With clipping on, a point far left and below lands on x 0 and on the largest y the clip
        // allows, 720.
        PointF clipped = map.touchToImagePoint(-1000, 5000, true);
        assertEquals(0f, clipped.x, 0f);
        assertEquals(720f, clipped.y, 0f);
    }
}
