/*
 * Feed screen for the user's dugg stories, built on FeedFragment's hooks. Both the first load and
 * updates call the repository's fetchDiggs; the only difference is whether createFirstPage or
 * createPage supplies the page. The list is read through a diggs cursor loader tied to the
 * attached activity. Search and mark-as-read are switched off in onCreate.
 */
package com.oblato.feed;

import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import com.diggreader.R;
import com.melrifen.android.fragment.ActivityDetachedException;

/**
 * Fragment displaying user diggs
 */
public class DiggsFeedFragment extends FeedFragment {

    private static final String TAG = DiggsFeedFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSearchEnabled(false);
        setMarkReadEnabled(false);
    }

    @Override
    protected String requestFeed(boolean onlyUnread) throws ActivityDetachedException {
        return getDiggApplication().getRepository().fetchDiggs(createFirstPage());
    }

    @Override
    public android.support.v4.content.Loader<Cursor> createCursorLoader() throws ActivityDetachedException {
        return getDiggApplication().getRepository().createDiggsLoader(getAttachedActivity());
    }

    @Override
    protected String getFeedKey() {
        return "oblato.com/diggs";
    }

    @Override
    protected String getFeedLabel() {
        return "android.reader";
    }

    @Override
    protected int getAdapterType() {
        return R.layout.feed_small_list_item;
    }

    @Override
    protected CharSequence getEmptyMessage() {
        // The string resource must contain the token {icon}. The span covers its six characters
        // with the digg icon; for example, "Tap {icon}" gives a span over indexes 4 to 10.
        String message = getString(R.string.feed_empty_message_diggs);
        int splitIndex = message.indexOf("{icon}");
        SpannableString str = new SpannableString(message);
        try {
            str.setSpan(new ImageSpan(getAttachedActivity(), R.drawable.ab_digg, ImageSpan.ALIGN_BOTTOM), splitIndex, splitIndex + "{icon}".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (ActivityDetachedException e) {
            Log.w(TAG, e.getMessage(), e);
            return "";
        }
        return str;
    }

    @Override
    protected String requestFeedUpdate(boolean onlyUnread) throws ActivityDetachedException {
        return getDiggApplication().getRepository().fetchDiggs(createPage());
    }
}
