/*
 * Turns a Story and the name of the feed it came from into ContentValues keyed by the stories
 * table's column names. Ids, flags and one date column are always written. Optional counts and
 * text fields are written only when non-zero or non-empty. When the values are used in an update,
 * the columns left out keep their stored values.
 */
package com.oblato.cache;

import android.content.ContentValues;

import com.oblato.api.model.DiggsList;
import com.oblato.api.model.FacebookSharesList;
import com.oblato.api.model.Image;
import com.oblato.api.model.Story;
import com.oblato.api.model.StoryContent;
import com.oblato.api.model.TweetsList;
import com.oblato.feeds.FeedTypes;

import org.apache.commons.lang3.StringUtils;

/**
 * Maps stories to database values.
 */
public class StoryValues {
    /**
     * Converts a {@link Story} into a {@link android.content.ContentValues}.
     * <p></p>
     * There are a number of optional fields for {@link Story}. This models that by only saving
     * those that are not null, empty or zero.
     */
    public static ContentValues toContentValues(Story story, String feed) {
        ContentValues values = new ContentValues();
        StoryContent content = story.getContent();
        // getContent() must not return null, because it is dereferenced here with no check.
        values.put("content_id", content.getContentId());
        values.put("story_id", story.getStoryId());
        // Boolean flags are stored by SQLite as 1 or 0, which matches the == 1 checks used when
        // reading them back.
        values.put("is_dugg", story.isDugg());
        values.put("is_read", story.isRead());
        values.put("is_read_later", story.isReadLater());
        values.put("force_web_view", story.getContent().isForceWebView() ? 1 : 0);

        // The feed picks which column receives story.getDate(): a saved feed uses saved_date, a
        // diggs feed uses dugg_date, and any other feed uses date. Saved is tested first, so it
        // wins if both tests would match.
        String column = "date";
        if (FeedTypes.isSaved(feed)) {
            column = "saved_date";
        } else if (FeedTypes.isDiggs(feed)) {
            column = "dugg_date";
        }

        // The two date columns not chosen are left out, so an update does not touch them.
        values.put(column, story.getDate());

        //publish date should be optional
        long publishDate = story.getPublishDate();
        // Zero is treated as absent here; on insert the column then falls back to its '0' default.
        if (publishDate != 0) {
            values.put("publish_date", publishDate);
        }

        //digg score should be optional
        int diggScore = story.getDiggScore();
        if (diggScore != 0) {
            values.put("digg_score", diggScore);
        }

        //diggs count should be optional
        DiggsList diggs = story.getDiggs();
        // A null list and a zero count are both skipped, so a stored nonzero count is never
        // replaced by zero.
        if (diggs != null && diggs.getCount() != 0) {
            values.put("diggs_count", diggs.getCount());
        }

        //Facebook shares should be optional
        FacebookSharesList fbShares = story.getFbShares();
        if (fbShares != null && fbShares.getCount() != 0) {
            values.put("fb_shares_count", fbShares.getCount());
        }

        //tweets count should be optional
        TweetsList tweets = story.getTweets();
        if (tweets != null && tweets.getCount() != 0) {
            values.put("tweets_count", tweets.getCount());
        }

        String body = content.getBody();
        // isNotEmpty rejects null and "" but keeps whitespace-only strings, which are stored.
        if (StringUtils.isNotEmpty(body)) {
            values.put("content_body", body);
        }

        String author = content.getAuthor();
        if (StringUtils.isNotEmpty(author)) {
            values.put("content_author", author);
        }

        String storyTitle = content.getTitle();
        if (StringUtils.isNotEmpty(storyTitle)) {
            values.put("content_title", storyTitle);
        }

        String storyUrl = content.getUrl();
        if (StringUtils.isNotEmpty(storyUrl)) {
            values.put("content_url", storyUrl);
        }

        String alternateStoryTitle = content.getTitleAlt();
        if (StringUtils.isNotEmpty(alternateStoryTitle)) {
            values.put("content_title_alt", alternateStoryTitle);
        }

        String kicker = content.getKicker();
        if (StringUtils.isNotEmpty(kicker)) {
            values.put("kicker", kicker);
        }

        String publisher = content.getPublisher();
        if (StringUtils.isNotEmpty(publisher)) {
            values.put("content_publisher", publisher);
        }

        String domain = content.getDomain();
        if (StringUtils.isNotEmpty(domain)) {
            values.put("content_domain", domain);
        }

        String kickerColor = content.getKickerColor();
        if (StringUtils.isNotEmpty(kickerColor)) {
            values.put("content_kicker_color", kickerColor);
        }

        String domainName = content.getDomainName();
        if (StringUtils.isNotEmpty(domainName)) {
            values.put("content_domain_name", domainName);
        }

        String description = content.getDescription();
        if (StringUtils.isNotEmpty(description)) {
            values.put("description", description);
        }

        // The image URL is written only when both the image and its URL are non-null. An empty URL
        // is still stored, unlike the text fields above.
        Image image = story.getImageForMobile();
        if (image != null) {
            String imageUrl = image.getUrl();
            if (imageUrl != null) {
                values.put("image_url", imageUrl);
            }
        }

        return values;
    }
}
