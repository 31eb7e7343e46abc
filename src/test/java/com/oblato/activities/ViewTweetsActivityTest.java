/*
 * Checks the tweets screen for a story fetched from the local test server. The action bar title
 * counts the story's tweets, and the list holds one header row built from the story. The top page
 * must be fetched first, so the screen can find the story by its id. Both the plural and the
 * singular title are checked.
 */
package com.oblato.activities;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.diggreader.R;
import com.oblato.LocalServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ViewTweetsActivityTest extends LocalServerTestBase {

    @Override
    protected String serverData() {
        // Story c1 has 3 tweets and an age of 2, which feed the title, the shared-by line and the
        // time row below; c2 has 1 tweet, for the singular title.
        return """
            {"categories": [{"name": "News", "sources": [
              {"title": "One", "feedUrl": "http://one.example/feed.rss", "domain": "one.example", "stories": [
                {"id": "c1", "title": "A <b>story</b>", "url": "http://one.example/1", "age": 2, "diggs": 9, "tweets": 3},
                {"id": "c2", "title": "Another", "url": "http://one.example/2", "age": 5, "tweets": 1}]}]}]}
            """;
    }

    private ViewTweetsActivity open(String contentId) {
        return Robolectric.buildActivity(ViewTweetsActivity.class, ViewTweetsActivity.createIntent(app, contentId)).setup().get();
    }

    @Test
    public void showsTweetCountTitleAndStoryHeaderOfFetchedStory() {
        // Loads the server's stories into the repository before any screen opens; open only passes
        // the story id.
        app.getRepository().fetchTopPage();

        ViewTweetsActivity activity = open("c1");
        assertEquals(activity.getString(R.string.deeper_title_x_tweets, 3), activity.getSupportActionBar().getTitle().toString());
        ListView list = (ListView) activity.findViewById(R.id.tweets_list);
        assertEquals(1, list.getChildCount());
        // The HTML tag in the story title is dropped, so "A <b>story</b>" shows as "A story".
        assertEquals("A story", ((TextView) list.getChildAt(0).findViewById(R.id.nli_tv_title)).getText().toString());
        // The domain row shows the source title "One", not the source's domain field.
        assertEquals("One", ((TextView) list.getChildAt(0).findViewById(R.id.nli_tv_domain)).getText().toString());
        assertEquals("2" + activity.getString(R.string.datetime_minutes),
                ((TextView) list.getChildAt(0).findViewById(R.id.nli_tv_datetime)).getText().toString());
        assertEquals(activity.getString(R.string.deeper_shared_by, 3),
                ((TextView) list.getChildAt(0).findViewById(R.id.shared_by)).getText().toString());

        // With exactly one tweet the title uses its own singular string, which takes no count.
        assertEquals(activity.getString(R.string.deeper_title_1_tweet), open("c2").getSupportActionBar().getTitle().toString());
    }
}
