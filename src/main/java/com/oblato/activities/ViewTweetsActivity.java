/*
 * Screen that lists the tweets attached to one story, found in the application repository by the
 * content id carried in the launching Intent. onCreate titles the action bar from the tweet count
 * and builds image-loading options. It attaches a TweetsAdapter and a TweetClickListener to the
 * list. It fills a header view with the story's title, domain, relative date and shared-by count.
 * Build the Intent with createIntent so the extra key matches the one onCreate reads.
 */
package com.oblato.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblato.api.model.Story;
import com.oblato.task.DateUtils;
import com.diggreader.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ViewTweetsActivity extends BaseToolbarActivity {
    private static String EXTRA_CONTENT_ID = "content_id";

    /**
     * The content id is stored under EXTRA_CONTENT_ID, the same key onCreate reads it back with.
     */
    public static Intent createIntent(Context context, String contentId) {
        Intent intent = new Intent(context, ViewTweetsActivity.class);
        intent.putExtra(EXTRA_CONTENT_ID, contentId);
        return intent;
    }

    Story story;
    /**
     * Universal Image Loader options, built in onCreate just before the adapter is created.
     */
    DisplayImageOptions imageOptions;
    private ListView tweetsList;

    View headerView;
    private TextView titleView;
    private TextView domainView;
    private TextView dateView;
    private TextView sharedByView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_tweets);

        String contentId = getIntent().getStringExtra(EXTRA_CONTENT_ID);
        // The result is used without a null check, so the id must match a story the repository
        // holds.
        story = getDiggApplication().getRepository().getStory(contentId);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //remove logo
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(null);
        getSupportActionBar().setLogo(null);

        // A count of 1 takes the singular title. Any other count, 0 included, fills the plural
        // string; 5 gives the x_tweets text with 5.
        if (story.getTweets().getCount() == 1) {
            getSupportActionBar().setTitle(R.string.deeper_title_1_tweet);
        } else {
            getSupportActionBar().setTitle(getString(R.string.deeper_title_x_tweets, story.getTweets().getCount()));
        }

        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.showImageOnLoading(R.color.digg_image_loader_stub);
        // Caching in memory and on disk avoids reloading images. IN_SAMPLE_INT scales down by
        // integer subsampling. RGB_565 stores 2 bytes per pixel instead of the 4 used by
        // ARGB_8888.
        options.cacheInMemory(true);
        options.cacheOnDisk(true);
        options.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT);
        options.bitmapConfig(Bitmap.Config.RGB_565);
        imageOptions = options.build();

        tweetsList = (ListView)findViewById(R.id.tweets_list);
        tweetsList.setAdapter(new TweetsAdapter(this));

        // Inflated with a null parent, so layout params from the header's root element are not
        // applied.
        headerView = getLayoutInflater().inflate(R.layout.tweet_list_header_view, null);

        titleView = (TextView)headerView.findViewById(R.id.nli_tv_title);
        domainView = (TextView)headerView.findViewById(R.id.nli_tv_domain);
        dateView = (TextView)headerView.findViewById(R.id.nli_tv_datetime);
        sharedByView = (TextView)headerView.findViewById(R.id.shared_by);

        String title = story.getContent().getTitle();
        // A null title becomes empty so Html.fromHtml always receives a string.
        if (title == null) {
            title = "";
        }

        String domain = story.getContent().getDomainName();
        String timeAgo = DateUtils.formatRelativeTime(story.getDate(), this);

        // Parsing as HTML decodes markup and entities into plain text; "&amp;" becomes "&".
        String titleText = Html.fromHtml(title).toString();

        titleView.setTypeface(null, Typeface.BOLD);

        titleView.setText(titleText);
        domainView.setText(domain);
        dateView.setText(timeAgo);
        // The shared-by text takes the raw tweet count as its argument, with no singular case.
        sharedByView.setText(getString(R.string.deeper_shared_by, story.getTweets().getCount()));

        tweetsList.setOnItemClickListener(new TweetClickListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected menu item, including the Up arrow enabled in onCreate, closes the screen.
        finish();
        return true;
    }
}
