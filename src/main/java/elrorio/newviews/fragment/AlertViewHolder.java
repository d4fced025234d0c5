/*
 * Holds the headline, date and description text views of one alert row, looked up once per
 * inflated row; bind fills them from an AlertItem, with the affected area as the headline, then
 * the item's date string and its description.
 */
package elrorio.newviews.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import elrorio.data.AlertItem;
import elrorio.newviews.R;

public final class AlertViewHolder extends RecyclerView.ViewHolder {

    private TextView headlineView;
    private TextView dateView;
    private TextView descriptionView;

    public AlertViewHolder(View view) {
        super(view);
        if (view != null) {
            headlineView = (TextView)view.findViewById(R.id.tv_headline);
            dateView = (TextView)view.findViewById(R.id.tv_date);
            descriptionView = (TextView)view.findViewById(R.id.tv_description);
        }
    }

    public final void bind(AlertItem item) {
        headlineView.setText(item.getAreaAffected());
        dateView.setText(item.getDatesString());
        descriptionView.setText(item.getDescription());
    }
}
