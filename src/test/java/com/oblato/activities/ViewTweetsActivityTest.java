package com.oblato.activities;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.diggreader.R;
import com.oblato.api.model.Story;
import com.oblato.api.model.StoryContent;
import com.oblato.api.model.TweetsList;
import com.oblato.cache.FeedStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ViewTweetsActivityTest {

    @Test
    public void showsTweetCountTitleAndStoryHeader() {
        StoryContent content = new StoryContent();
        content.setContentId("c1");
        content.setTitle("A <b>story</b>");
        content.setDomainName("one.example");
        Story story = new Story();
        story.setStoryId("s1");
        story.setContent(content);
        story.setDate(System.currentTimeMillis() / 1000 - 120);
        story.setTweets(new TweetsList(3));
        new FeedStore(RuntimeEnvironment.getApplication()).saveFeedStories(Collections.singletonList(story), "oblato.com/top", 0);

        ViewTweetsActivity activity = Robolectric.buildActivity(ViewTweetsActivity.class,
                ViewTweetsActivity.createIntent(RuntimeEnvironment.getApplication(), "c1")).setup().get();

        assertEquals(activity.getString(R.string.deeper_title_x_tweets, 3), activity.getSupportActionBar().getTitle().toString());
        ListView list = (ListView) activity.findViewById(R.id.tweets_list);
        assertEquals(1, list.getChildCount());
        assertEquals("A story", ((TextView) list.getChildAt(0).findViewById(R.id.nli_tv_title)).getText().toString());
        assertEquals("one.example", ((TextView) list.getChildAt(0).findViewById(R.id.nli_tv_domain)).getText().toString());
        assertEquals("2" + activity.getString(R.string.datetime_minutes),
                ((TextView) list.getChildAt(0).findViewById(R.id.nli_tv_datetime)).getText().toString());
        assertEquals(activity.getString(R.string.deeper_shared_by, 3),
                ((TextView) list.getChildAt(0).findViewById(R.id.shared_by)).getText().toString());
    }
}
