/*
 * Binds one next-train row: the line, car count, destination and minutes texts, plus a tag that
 * SelectedItemDecoration reads to draw a bar under rows whose car text equals the cars label. When
 * the line maps to a known color, the line text is hidden and one colored dot is shown instead; an
 * unknown line shows the text and hides the dot container. Dot sizes follow the same dp-to-pixel
 * rule as the station rows.
 */
package elrorio.newviews.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import elrorio.data.COLORS;
import elrorio.data.NextTrain;
import elrorio.newviews.R;

public final class TrainViewHolder extends RecyclerView.ViewHolder {

    private TextView lineView;
    private TextView carsView;
    private TextView destinationView;
    private TextView minutesView;
    private LinearLayout colorLayout;

    private int density;
    private int dotSizeDp;
    private int dotMarginDp;

    public TrainViewHolder(View view) {
        super(view);
        this.density = 1;
        this.dotSizeDp = 12;
        this.dotMarginDp = 5;
        this.lineView = (TextView)view.findViewById(R.id.line);
        this.carsView = (TextView)view.findViewById(R.id.cars);
        this.destinationView = (TextView)view.findViewById(R.id.destination);
        this.minutesView = (TextView)view.findViewById(R.id.minutes);
        this.colorLayout = (LinearLayout)view.findViewById(R.id.layout_color);
        // Whole pixels per dp, truncated: 2 on a 2x screen, 1 on a 1.5x screen.
        this.density = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, view.getContext().getResources().getDisplayMetrics());
        this.dotMarginDp = this.density * 5;
    }

    public final void bind(NextTrain item) {
        this.lineView.setText(item.getLine());
        this.carsView.setText(item.getCar());
        this.destinationView.setText(item.getDestinationName());
        this.minutesView.setText(item.getMin());
        // The else branch clears the tag because a recycled row may still carry the tag from an
        // earlier item.
        if (NextTrainAdapter.TrainLabels.INSTANCE.getCarsLabel().equals(item.getCar())) {
            itemView.setTag((Object)NextTrainAdapter.TrainLabels.INSTANCE.getCarsLabel());
        } else {
            itemView.setTag((Object)null);
        }
        // Removed first so that dots from an earlier item do not remain.
        this.colorLayout.removeAllViews();
        if (item.getLine() != null) {
            COLORS rdLineColor;
            // determineLineColor returns null for lines without a color, which selects the text
            // fallback.
            if ((rdLineColor = COLORS.RD.determineLineColor(item.getLine())) == null) {
                this.lineView.setVisibility(View.VISIBLE);
                this.colorLayout.setVisibility(View.GONE);
            } else {
                this.lineView.setVisibility(View.GONE);
                this.colorLayout.setVisibility(View.VISIBLE);
                final ImageView dot = this.createColorDot(rdLineColor.getColorValue());
                if (dot != null) {
                    this.colorLayout.addView(dot);
                }
            }
        }
    }

    /**
     * Unlike StationViewHolder.createColorDot, this takes a plain int, so the caller must already
     * have a color resource id; null is returned only when the container or its context is
     * missing.
     */
    public final ImageView createColorDot(int colorRes) {
        if (this.colorLayout != null) {
            Context context = this.colorLayout.getContext();
            if (context != null) {
                final ImageView dot = new ImageView(context);
                final ShapeDrawable ovalShapeDrawable = new ShapeDrawable((Shape) new OvalShape());
                ovalShapeDrawable.setIntrinsicHeight(this.dotSizeDp);
                ovalShapeDrawable.setIntrinsicWidth(this.dotSizeDp);
                final Paint paint = ovalShapeDrawable.getPaint();
                paint.setColor(ContextCompat.getColor(context, colorRes));
                dot.setImageDrawable((Drawable)ovalShapeDrawable);
                // The size scales by density: 12 × 2 = 24 px per side on a 2x screen, with margins
                // of 10 px.
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.dotSizeDp * this.density, this.dotSizeDp * this.density);
                layoutParams.setMargins(this.dotMarginDp, this.dotMarginDp, this.dotMarginDp, this.dotMarginDp);
                dot.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
                return dot;
            }
        }
        return null;
    }
}
