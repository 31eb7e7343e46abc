package com.oblato.cache;

import android.database.Cursor;

import com.oblato.api.model.FacebookSharesList;
import com.oblato.api.model.Image;
import com.oblato.api.model.Media;
import com.oblato.api.model.Story;
import com.oblato.api.model.StoryContent;
import com.oblato.api.model.TweetsList;
import com.oblato.feeds.Feed;

/**
 * A class that provides map methods to convert a cursor to a digg library model.
 */
public class CursorMappers {

    /**
     * Converts a cursor to a {@link Story}. The cursor needs to be positioned already, or else
     * it will just read the first value.
     */
    public static Story storyFromCursor(Cursor cursor) {
        // A fully mapped story: content fields first, then story fields and state.
        // getColumnIndexOrThrow throws IllegalArgumentException for any column the cursor lacks;
        // only content_domain is tolerated as missing.
        StoryContent content = new StoryContent();
        content.setContentId(cursor.getString(cursor.getColumnIndexOrThrow("content_id")));
        content.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("content_url")));
        content.setKicker(cursor.getString(cursor.getColumnIndexOrThrow("kicker")));
        content.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("content_title")));
        content.setAuthor(cursor.getString(cursor.getColumnIndexOrThrow("content_author")));
        content.setBody(cursor.getString(cursor.getColumnIndexOrThrow("content_body")));
        // Media always holds exactly one image tagged "iphone", built from image_url as read, even
        // when that column is empty.
        content.setMedia(new Media(new Image[]{new Image(cursor.getString(cursor.getColumnIndexOrThrow("image_url")), "iphone")}));
        // StoryValues writes force_web_view as 1 or 0, so only the value 1 means true.
        content.setForceWebView(cursor.getInt(cursor.getColumnIndexOrThrow("force_web_view")) == 1);
        content.setDomainName(cursor.getString(cursor.getColumnIndexOrThrow("content_domain_name")));

        // Without this catch, a cursor lacking content_domain would make the whole mapping fail.
        try {
            content.setDomain(cursor.getString(cursor.getColumnIndexOrThrow("content_domain")));
        } catch (IllegalArgumentException ex) {
            // The column may be absent from the cursor; leave the domain unset
        }

        Story story = new Story();
        story.setStoryId(cursor.getString(cursor.getColumnIndexOrThrow("story_id")));
        story.setDugg(cursor.getInt(cursor.getColumnIndexOrThrow("is_dugg")) == 1);
        story.setDiggScore(cursor.getInt(cursor.getColumnIndexOrThrow("digg_score")));
        story.setDate(cursor.getInt(cursor.getColumnIndexOrThrow("date")));
        story.setDuggDate(cursor.getInt(cursor.getColumnIndexOrThrow("dugg_date")));
        story.setSavedDate(cursor.getInt(cursor.getColumnIndexOrThrow("saved_date")));
        story.setFbShares(new FacebookSharesList(cursor.getInt(cursor.getColumnIndexOrThrow("fb_shares_count"))));
        story.setTweets(new TweetsList(cursor.getInt(cursor.getColumnIndexOrThrow("tweets_count"))));
        story.setContent(content);

        // Load state information
        boolean isReadLater = cursor.getInt(cursor.getColumnIndexOrThrow("is_read_later")) == 1;
        // A positive saved timestamp also marks the story as read later, so either source is
        // enough.
        boolean isSaved = cursor.getLong(cursor.getColumnIndexOrThrow("saved_timestamp")) > 0L;
        story.setReadLater(isReadLater || isSaved);

        boolean isRead = cursor.getInt(cursor.getColumnIndexOrThrow("is_read")) == 1;
        // A story counts as read if either the flag is 1 or a positive read timestamp exists.
        boolean hasReadTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("read_timestamp")) > 0L;
        story.setRead(isRead || hasReadTimestamp);

        boolean hasPocketBookmark = cursor.getLong(cursor.getColumnIndexOrThrow("pocket_timestamp")) > 0L;
        boolean hasInstapaperBookmark = cursor.getLong(cursor.getColumnIndexOrThrow("instapaper_timestamp")) > 0L;
        boolean hasReadabilityBookmark = cursor.getLong(cursor.getColumnIndexOrThrow("readability_timestamp")) > 0L;

        // Bookmarked if any of the three services has a positive timestamp; zero for all three
        // leaves it false.
        story.setBookmarked(hasPocketBookmark || hasInstapaperBookmark || hasReadabilityBookmark);

        return story;
    }

    /**
     * Converts a cursor to a {@link com.oblato.api.model.Story} including its alternate title, domain name
     * and description. The cursor needs to be positioned already, or else
     * it will just read the first value.
     */
    public static Story storyWithDescriptionFromCursor(Cursor cursor) {
        // Unlike storyFromCursor, this also reads content_title_alt and
        // description. It does not read content_body, force_web_view, fb_shares_count or
        // tweets_count, so those keep the defaults of a new Story and StoryContent.
        Story story = new Story();
        StoryContent content = new StoryContent();

        story.setStoryId(cursor.getString(cursor.getColumnIndexOrThrow("story_id")));

        content.setKicker(cursor.getString(cursor.getColumnIndexOrThrow("kicker")));
        content.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("content_title")));
        content.setTitleAlt(cursor.getString(cursor.getColumnIndexOrThrow("content_title_alt")));
        content.setContentId(cursor.getString(cursor.getColumnIndexOrThrow("content_id")));
        content.setAuthor(cursor.getString(cursor.getColumnIndexOrThrow("content_author")));
        content.setMedia(new Media(new Image[]{new Image(cursor.getString(cursor.getColumnIndexOrThrow("image_url")), "iphone")}));
        content.setDomainName(cursor.getString(cursor.getColumnIndexOrThrow("content_domain_name")));
        content.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
        content.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("content_url")));

        try {
            content.setDomain(cursor.getString(cursor.getColumnIndexOrThrow("content_domain")));
        } catch (IllegalArgumentException ex) {
            // The column may be absent from the cursor; leave the domain unset
        }

        story.setContent(content);

        story.setDiggScore(cursor.getInt(cursor.getColumnIndexOrThrow("digg_score")));
        story.setDugg(cursor.getInt(cursor.getColumnIndexOrThrow("is_dugg")) == 1);
        story.setDate(cursor.getInt(cursor.getColumnIndexOrThrow("date")));
        story.setDuggDate(cursor.getInt(cursor.getColumnIndexOrThrow("dugg_date")));
        story.setSavedDate(cursor.getInt(cursor.getColumnIndexOrThrow("saved_date")));

        // Load state information
        boolean isReadLater = cursor.getInt(cursor.getColumnIndexOrThrow("is_read_later")) == 1;
        // The same state rules as storyFromCursor: any flag equal to 1 or any positive timestamp
        // sets the state.
        boolean isSaved = cursor.getLong(cursor.getColumnIndexOrThrow("saved_timestamp")) > 0L;
        story.setReadLater(isReadLater || isSaved);

        boolean isRead = cursor.getInt(cursor.getColumnIndexOrThrow("is_read")) == 1;
        boolean hasReadTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("read_timestamp")) > 0L;
        story.setRead(isRead || hasReadTimestamp);

        boolean hasPocketBookmark = cursor.getLong(cursor.getColumnIndexOrThrow("pocket_timestamp")) > 0L;
        boolean hasInstapaperBookmark = cursor.getLong(cursor.getColumnIndexOrThrow("instapaper_timestamp")) > 0L;
        boolean hasReadabilityBookmark = cursor.getLong(cursor.getColumnIndexOrThrow("readability_timestamp")) > 0L;

        story.setBookmarked(hasPocketBookmark || hasInstapaperBookmark || hasReadabilityBookmark);

        return story;
    }

    /**
     * Converts a cursor to a model feed. The cursor needs to be positioned already, or else
     * it will just read the first value.
     */
    public static Feed feedFromCursor(Cursor source) {
        // The cursor must contain every column read here; a missing one throws
        // IllegalArgumentException.
        Feed feed = new Feed();

        feed.setUrl(source.getString(source.getColumnIndexOrThrow("url")));
        feed.setTitle(source.getString(source.getColumnIndexOrThrow("title")));
        feed.setIcon(source.getString(source.getColumnIndexOrThrow("icon")));
        feed.setUnread(source.getInt(source.getColumnIndexOrThrow("unread")));
        feed.setIndex(source.getInt(source.getColumnIndexOrThrow("list_position")));
        // Any positive integer counts as true for both this flag and is_hidden below.
        feed.setFolder(source.getInt(source.getColumnIndexOrThrow("is_folder")) > 0);
        feed.setLastUpdated(source.getLong(source.getColumnIndexOrThrow("last_update")));
        feed.setHidden(source.getInt(source.getColumnIndexOrThrow("is_hidden")) > 0);

        return feed;
    }
}
