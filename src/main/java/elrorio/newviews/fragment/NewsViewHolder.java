/*
 * Binds one news row. The headline and blurb go through TextFormatter.fromHtmlText, and a
 * date-byline line is built from the formatted publish date and the byline. The thumbnail is
 * loaded with Glide when the item has a thumbnail URL and hidden otherwise, so a recycled row does
 * not keep the previous item's image.
 */
package elrorio.newviews.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import elrorio.data.NewsItem;
import elrorio.data.NewsItemThumbNail;
import elrorio.newviews.R;
import elrorio.utils.TextFormatter;

public final class NewsViewHolder extends RecyclerView.ViewHolder {

    private TextView headlineView;
    private TextView blurbView;
    private TextView dateBylineView;
    private ImageView thumbnailView;

    public RequestManager glideRequestManager;

    public NewsViewHolder(View view) {
        super(view);
        if (view != null) {
            headlineView = (TextView) view.findViewById(R.id.tv_headline);
            blurbView = (TextView) view.findViewById(R.id.tv_blurb);
            dateBylineView = (TextView) view.findViewById(R.id.tv_date_byline);
            thumbnailView = (ImageView) view.findViewById(R.id.iv_thumbnail);

            RequestManager reqManager = Glide.with(view.getContext());
            this.glideRequestManager = reqManager;
        }
    }

    public final void bind(NewsItem item) {
        this.headlineView.setText(TextFormatter.fromHtmlText(item.getHeadline()));
        this.blurbView.setText(TextFormatter.fromHtmlText(item.getBlurb()));
        // The text is the formatted date, then " | ", then the byline, and the whole string is
        // passed through the HTML formatter.
        this.dateBylineView.setText(TextFormatter.fromHtmlText(TextFormatter.formatDate(item.getPublishedDate()) + " | " + item.getByline()));
        NewsItemThumbNail nt = item.getThumbnail();
        String url = null;
        if (nt != null) {
            url = nt.getUrl();
        }
        if (url != null) {
            final ImageView imageView = this.thumbnailView;
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
            final RequestManager reqManager = this.glideRequestManager;

            final String source;
            if (item.getThumbnail() != null) {
                source = item.getThumbnail().getUrl();
            } else {
                source = null;
            }
            // Center-crops the image into the thumbnail view and cross-fades it in once it has
            // loaded.
            reqManager.load(source).centerCrop().crossFade().into(this.thumbnailView);
        } else {
            // GONE also frees the thumbnail's layout space, and clearing the bitmap drops whatever
            // an earlier bind left in this recycled view.
            final ImageView imageView = this.thumbnailView;
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
                imageView.setImageBitmap(null);
            }
        }
    }

}
