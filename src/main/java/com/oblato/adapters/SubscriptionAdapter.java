/*
 * Fills a list of subscription rows, each showing the source title, an icon loaded from its URL,
 * and a tick or plus image. The image depends on whether the row's feed URL appears in
 * subscribedUrls. setSubscribedUrls swaps that list and redraws every row, so the status images
 * update without rebuilding the adapter.
 */
package com.oblato.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblato.api.model.Subscription;
import com.diggreader.R;

import java.util.List;

public class SubscriptionAdapter extends ArrayAdapter<Subscription> {

    private final LayoutInflater inflater;
    private List<String> subscribedUrls;

    public SubscriptionAdapter(Context context, int textViewResourceId,
                               List<Subscription> objects, List<String> subscribedUrls) {
        super(context, textViewResourceId, objects);

        this.inflater = LayoutInflater.from(context);
        this.subscribedUrls = subscribedUrls;
    }

    public void setSubscribedUrls(List<String> subscribedUrls) {
        this.subscribedUrls = subscribedUrls;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is, so every view in it is rebound below, including the
        // status image.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.source_list_item, parent, false);
        }

        Subscription item = this.getItem(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.source_name);
        nameView.setText(item.getTitle());

        ImageView imageView = (ImageView) convertView.findViewById(R.id.source_icon);
        // loads the icon URL into the image view
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.getIcon(), imageView);

        ImageView statusImageView = (ImageView)
                convertView.findViewById(R.id.source_status_image);
        bindStatusImage(statusImageView, item);

        // The tag holds the subscription currently bound to this row and replaces the item it held
        // before the row was recycled.
        convertView.setTag(item);

        return convertView;
    }

    private void bindStatusImage(ImageView statusImageView, Subscription item) {
        int d;
        if (isSubscribed(item)) {
            d = R.drawable.ic_tick_normal;
        } else {
            d = R.drawable.ic_plus_normal;
        }

        statusImageView.setImageResource(d);
    }

    public boolean isSubscribed(Subscription item) {
        // A null list counts nothing as subscribed; otherwise matching uses equals on the feed
        // URL, so a null feed URL matches only a null entry.
        return subscribedUrls != null && subscribedUrls.contains(item.getFeedUrl());
    }
}
