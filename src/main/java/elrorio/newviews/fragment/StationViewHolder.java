/*
 * Binds one station row: the name text, plus one colored dot for each of the station's line codes.
 * Each line code is mapped to a color through COLORS.RD.determineLineColor, and createColorDot
 * turns that color resource into a sized oval view; codes with no color yield no dot.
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

import java.util.Set;

import elrorio.data.COLORS;
import elrorio.data.StationItem;
import elrorio.newviews.R;

public final class StationViewHolder extends RecyclerView.ViewHolder {

    private TextView nameView;
    private LinearLayout colorLayout;

    private int density;
    private int dotSizeDp;
    private int dotMarginDp;

    public StationViewHolder(View view) {
        super(view);
        this.density = 1;
        this.dotSizeDp = 12;
        this.dotMarginDp = 5;

        this.nameView = (TextView) view.findViewById(R.id.tv_name);
        this.colorLayout = (LinearLayout) view.findViewById(R.id.layout_color);
        // Pixels per dp, truncated to an int: 1dp is 2.0px on a 2x screen, giving 2, while a 1.5x
        // screen gives 1.
        this.density = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, view.getContext().getResources().getDisplayMetrics());
        // Margins are already in pixels, for example 10px on a 2x screen; dotSizeDp stays in dp
        // and is scaled where it is used.
        this.dotMarginDp = this.density * 5;
    }

    public final ImageView createColorDot(final Integer colorRes) {
        // Returns null for a missing color or container, so bind can skip the dot.
        if (colorRes != null && colorLayout != null) {
            Context context = colorLayout.getContext();
            if (context != null) {
                final ImageView dot = new ImageView(context);
                final ShapeDrawable ovalShapeDrawable = new ShapeDrawable((Shape)new OvalShape());
                // The drawable's intrinsic size uses the raw 12, while the layout params below
                // scale it: at density 2 the dot view is 24 by 24 px, with 10 px margins on each
                // side.
                ovalShapeDrawable.setIntrinsicHeight(this.dotSizeDp);
                ovalShapeDrawable.setIntrinsicWidth(this.dotSizeDp);
                final Paint paint = ovalShapeDrawable.getPaint();
                paint.setColor(ContextCompat.getColor(context, colorRes));
                dot.setImageDrawable((Drawable)ovalShapeDrawable);
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSizeDp * density, dotSizeDp * density);
                layoutParams.setMargins(this.dotMarginDp, this.dotMarginDp, this.dotMarginDp, this.dotMarginDp);
                dot.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
                return dot;
            }
        }
        return null;
    }

    public final void bind(StationItem item) {
        final StringBuilder sb = new StringBuilder();
        sb.append(item.getName());
        sb.append(item.getDistanceInMiles());
        this.nameView.setText(sb.toString());
        // Dots from the previous bind are removed first because holders are recycled.
        this.colorLayout.removeAllViews();
        final Set<String> lineCodes = item.getLineCodes();
        for (String lineCode : lineCodes){
            COLORS rdLineColor = COLORS.RD.determineLineColor(lineCode);
            Integer colorValue = rdLineColor == null ? null : rdLineColor.getColorValue();
            final ImageView dot = this.createColorDot(colorValue);
            if (dot != null) {
                this.colorLayout.addView(dot);
            }
        }
    }
}
