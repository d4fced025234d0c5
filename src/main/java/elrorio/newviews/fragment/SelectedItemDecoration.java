/*
 * Draws a 3-pixel bar in the paint's color beneath every visible row whose tag equals the cars
 * label, a tag that TrainViewHolder.bind sets.
 */
package elrorio.newviews.fragment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SelectedItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint;


    public SelectedItemDecoration() {
        this.paint = new Paint();
        this.paint.setColor(Color.parseColor("#2196F3"));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int childCount = parent.getChildCount(), i = 0; i < childCount; ++i) {
            final View child = parent.getChildAt(i);

            // draw a blue line under items tagged with the cars label
            Object tag = child.getTag();
            if (NextTrainAdapter.TrainLabels.INSTANCE.getCarsLabel().equals(tag)) {
                // Adding translationY keeps the bar under the row while it animates; a row with
                // bottom 200 and no translation gets a bar from y 200 to 203 across the full
                // canvas width.
                float y = child.getBottom() + child.getTranslationY();
                float x = c.getWidth();
                c.drawRect(0.0f, y, x, y + 3, this.paint);
            }
        }
    }
}
