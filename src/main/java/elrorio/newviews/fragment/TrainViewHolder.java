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

/**
 * Row for one arriving train. The line shows as a colored dot when COLORS.RD maps it, otherwise as
 * text.
 */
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
        // Pixels per dp, truncated to int: 2.625 becomes 2 and 3.0 stays 3. A factor below 1
        // becomes 0.
        this.density = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, view.getContext().getResources().getDisplayMetrics());
        // The margin is 5 dp in pixels, e.g. 15 px at a factor of 3.
        this.dotMarginDp = this.density * 5;
    }

    public final void bind(NextTrain item) {
        TextView textView = this.lineView;
        textView.setText((CharSequence)item.getLine());
        TextView textView2 = this.carsView;
        textView2.setText((CharSequence)item.getCar());
        TextView textView3 = this.destinationView;
        textView3.setText((CharSequence)item.getDestinationName());
        TextView textView4 = this.minutesView;
        textView4.setText((CharSequence)item.getMin());
        // The tag is set or cleared on every bind because holders are reused.
        // SelectedItemDecoration draws its line from it.
        if (NextTrainAdapter.TrainLabels.INSTANCE.getCarsLabel().equals(item.getCar())) {
            itemView.setTag((Object)NextTrainAdapter.TrainLabels.INSTANCE.getCarsLabel());
        } else {
            itemView.setTag((Object)null);
        }
        LinearLayout linearLayout = this.colorLayout;
        // This runs before the null check, so a null line leaves no dot from the previous item.
        linearLayout.removeAllViews();
        if (item.getLine() != null) {
            COLORS rdLineColor;
            if ((rdLineColor = COLORS.RD.determineLineColor(item.getLine())) == null) {
                TextView textView5 = this.lineView;
                textView5.setVisibility(View.VISIBLE);
                LinearLayout linearLayout2 = this.colorLayout;
                linearLayout2.setVisibility(View.GONE);
            } else {
                TextView textView6 = this.lineView;
                textView6.setVisibility(View.GONE);
                LinearLayout linearLayout3 = this.colorLayout;
                linearLayout3.setVisibility(View.VISIBLE);
                final ImageView dot = this.createColorDot(rdLineColor.getColorValue());
                if (dot != null) {
                    LinearLayout linearLayout4 = this.colorLayout;
                    linearLayout4.addView((View)dot);
                }
            }
        }
    }

    /**
     * colorRes goes to ContextCompat.getColor, so it must be a color resource id. Returns null
     * when the layout or its context is missing; the caller then skips the dot.
     */
    public final ImageView createColorDot(int colorRes) {
        LinearLayout lo = this.colorLayout;
        if (lo != null) {
            Context context = lo.getContext();
            if (context != null) {
                final ImageView dot = new ImageView(context);
                final ShapeDrawable ovalShapeDrawable = new ShapeDrawable((Shape) new OvalShape());
                // The intrinsic size is the raw 12, while the layout params scale it: 12 × 3 = 36
                // px square at a factor of 3.
                ovalShapeDrawable.setIntrinsicHeight(this.dotSizeDp);
                ovalShapeDrawable.setIntrinsicWidth(this.dotSizeDp);
                final Paint paint = ovalShapeDrawable.getPaint();
                paint.setColor(ContextCompat.getColor(context, colorRes));
                dot.setImageDrawable((Drawable)ovalShapeDrawable);
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.dotSizeDp * this.density, this.dotSizeDp * this.density);
                layoutParams.setMargins(this.dotMarginDp, this.dotMarginDp, this.dotMarginDp, this.dotMarginDp);
                dot.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
                return dot;
            }
        }
        return null;
    }
}
