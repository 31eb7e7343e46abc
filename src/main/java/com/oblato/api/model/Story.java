/*
 * Mostly plain fields with getters and setters. The two computed pieces are getReadableScore,
 * which formats any count for display, and getImageForMobile, which walks the content's images.
 * The digg, tweet and share counts live in small wrapper objects that stay null unless the reply
 * or a setter provides them.
 */
package com.oblato.api.model;

/**
 * A story in a feed: the content plus this user's state. Dates are epoch seconds.
 */
public class Story {
    private String story_id;
    private StoryContent content;
    private long date;
    private long saved_date;
    private long dugg_date;
    private long publish_date;
    private int digg_score;
    private boolean dugg;
    private boolean read_later;
    private boolean read;
    private boolean bookmarked;
    /**
     * Check these wrappers for null before calling getCount, since none is created by default.
     */
    private DiggsList diggs;
    private TweetsList tweets;
    private FacebookSharesList fb_shares;

    /**
     * Shortens a count for display, e.g. 950 gives "950", 1234 gives "1.2K", 2500000 gives "2.5M".
     */
    public static String getReadableScore(int score) {
        // Negative scores land here too and print unchanged.
        if (score < 1000) {
            return String.valueOf(score);
        } else if (score < 1000000) {
            // Locale.US keeps the decimal point a dot on every device; 1250 gives 1.25, which
            // Formatter rounds half-up to "1.3K".
            return String.format(java.util.Locale.US, "%.1fK", score / 1000.0);
        }
        // Everything from one million up; 12340000 gives 12.34, printed as "12.3M", and there is
        // no larger unit.
        return String.format(java.util.Locale.US, "%.1fM", score / 1000000.0);
    }

    public String getStoryId() {
        return story_id;
    }

    public void setStoryId(String storyId) {
        this.story_id = storyId;
    }

    public StoryContent getContent() {
        return content;
    }

    public void setContent(StoryContent content) {
        this.content = content;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getSavedDate() {
        return saved_date;
    }

    public void setSavedDate(long savedDate) {
        this.saved_date = savedDate;
    }

    public long getDuggDate() {
        return dugg_date;
    }

    public void setDuggDate(long duggDate) {
        this.dugg_date = duggDate;
    }

    public long getPublishDate() {
        return publish_date;
    }

    public int getDiggScore() {
        return digg_score;
    }

    public void setDiggScore(int diggScore) {
        this.digg_score = diggScore;
    }

    public boolean isDugg() {
        return dugg;
    }

    public void setDugg(boolean dugg) {
        this.dugg = dugg;
    }

    public boolean isReadLater() {
        return read_later;
    }

    public void setReadLater(boolean readLater) {
        this.read_later = readLater;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public DiggsList getDiggs() {
        return diggs;
    }

    public TweetsList getTweets() {
        return tweets;
    }

    public void setTweets(TweetsList tweets) {
        this.tweets = tweets;
    }

    public FacebookSharesList getFbShares() {
        return fb_shares;
    }

    public void setFbShares(FacebookSharesList fbShares) {
        this.fb_shares = fbShares;
    }

    /**
     * The content's image of type "iphone", or null when it has none.
     */
    public Image getImageForMobile() {
        // Both null checks cover a story with no content or no media; getImages itself never
        // returns null.
        if (content != null && content.getMedia() != null) {
            for (Image image : content.getMedia().getImages()) {
                // Putting the constant first lets an image with a null type simply not match; the
                // first match in array order wins.
                if ("iphone".equals(image.getType())) {
                    return image;
                }
            }
        }
        // Also reached when no image has that type, including when the array is empty.
        return null;
    }
}
