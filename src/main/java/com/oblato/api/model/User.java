/*
 * Holds the account and its preferences, with two kinds of linked service. Sign-in accounts count
 * as linked when their object is non-null. Bookmark services count as linked only when their token
 * is non-null, because their getters substitute an empty object. isLoggedInWith and getName switch
 * over AuthServices the same way, and setUserSettings copies accepted settings into the preference
 * fields.
 */
package com.oblato.api.model;

/**
 * The signed-in user. Google, Twitter and Facebook are the sign-in accounts; Pocket, Instapaper
 * and Readability are linked bookmark services, read as empty objects when not linked.
 */
public class User {
    private String user_id;
    private String name;
    private String email;
    private boolean email_subscriber;
    private boolean fb_enable_og;
    private boolean auto_saves;
    private boolean show_only_unread;
    /**
     * Starts true, unlike the other flags, so unread counts show until something sets this to
     * false.
     */
    private boolean show_unread_count = true;
    private GoogleUser google;
    private TwitterUser twitter;
    private FacebookUser facebook;
    private PocketUser pocket;
    private InstapaperUser instapaper;
    private ReadabilityUser readability;

    public String getUserId() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailSubscriber() {
        return email_subscriber;
    }

    public boolean isFbEnableOg() {
        return fb_enable_og;
    }

    public boolean isAutoSaves() {
        return auto_saves;
    }

    public boolean isShowOnlyUnread() {
        return show_only_unread;
    }

    public void setShowOnlyUnread(boolean showOnlyUnread) {
        this.show_only_unread = showOnlyUnread;
    }

    public boolean isShowUnreadCount() {
        return show_unread_count;
    }

    public void setShowUnreadCount(boolean showUnreadCount) {
        this.show_unread_count = showUnreadCount;
    }

    public GoogleUser getGoogle() {
        return google;
    }

    public void setGoogle(GoogleUser google) {
        this.google = google;
    }

    public TwitterUser getTwitter() {
        return twitter;
    }

    public void setTwitter(TwitterUser twitter) {
        this.twitter = twitter;
    }

    public FacebookUser getFacebook() {
        return facebook;
    }

    public void setFacebook(FacebookUser facebook) {
        this.facebook = facebook;
    }

    public PocketUser getPocket() {
        // Returns a fresh empty object when unlinked, never null, so callers can read the token or
        // username directly; that object is not stored, so each call gives a new instance.
        return pocket != null ? pocket : new PocketUser();
    }

    public void setPocket(PocketUser pocket) {
        this.pocket = pocket;
    }

    public InstapaperUser getInstapaper() {
        return instapaper != null ? instapaper : new InstapaperUser();
    }

    public void setInstapaper(InstapaperUser instapaper) {
        this.instapaper = instapaper;
    }

    public ReadabilityUser getReadability() {
        return readability != null ? readability : new ReadabilityUser();
    }

    public void setReadability(ReadabilityUser readability) {
        this.readability = readability;
    }

    /**
     * True once any sign-in account (Google, Twitter or Facebook) is linked.
     */
    public boolean isLoggedIn() {
        // Counts only Google, Twitter and Facebook, so a user who has linked only Pocket is not
        // logged in.
        return getNumberOfLoggedAccount() > 0;
    }

    public boolean isLoggedInWithFacebook() {
        return facebook != null;
    }

    public boolean isLoggedInWith(AuthServices service) {
        // Sign-in services test the object for null; bookmark services test the token, since their
        // getters never return null.
        switch (service) {
            case GOOGLE:
                return google != null;
            case TWITTER:
                return twitter != null;
            case FACEBOOK:
                return facebook != null;
            case POCKET:
                return getPocket().getToken() != null;
            case INSTAPAPER:
                return getInstapaper().getToken() != null;
            // Among the current constants, only READABILITY reaches this branch.
            default:
                return getReadability().getToken() != null;
        }
    }

    /**
     * The name of the account linked for service, or null when it is not linked.
     */
    public String getName(AuthServices service) {
        // Checking first keeps the switch below from dereferencing a null Google, Twitter or
        // Facebook object.
        if (!isLoggedInWith(service)) {
            return null;
        }
        switch (service) {
            case GOOGLE:
                return google.name;
            case TWITTER:
                return twitter.name;
            case FACEBOOK:
                return facebook.name;
            case POCKET:
                return getPocket().getUsername();
            case INSTAPAPER:
                return getInstapaper().getUsername();
            default:
                return getReadability().getUsername();
        }
    }

    public int getNumberOfLoggedAccount() {
        // Each linked sign-in account adds one, so the result ranges from 0 to 3; bookmark
        // services never count.
        return (google != null ? 1 : 0) + (twitter != null ? 1 : 0) + (facebook != null ? 1 : 0);
    }

    /**
     * Applies the settings the server has accepted; null fields leave the user's value.
     */
    public void setUserSettings(UserSettings settings) {
        // A null settings object changes nothing.
        if (settings == null) {
            return;
        }
        // Each field is copied only when set, so settings carrying just an email leave every flag
        // as it was.
        if (settings.getEmail() != null) {
            email = settings.getEmail();
        }
        // The null check comes before auto-unboxing, which would throw NullPointerException on a
        // null Boolean.
        if (settings.getEmailSubscriber() != null) {
            email_subscriber = settings.getEmailSubscriber();
        }
        if (settings.getFbEnableOg() != null) {
            fb_enable_og = settings.getFbEnableOg();
        }
        if (settings.getAutoSave() != null) {
            auto_saves = settings.getAutoSave();
        }
        if (settings.getShowOnlyUnreadFeeds() != null) {
            show_only_unread = settings.getShowOnlyUnreadFeeds();
        }
        // This is the last field applied; unlinking, deletion, diggDeeperEnabled and the public
        // flags in settings do not touch this object.
        if (settings.getShowUnreadCounts() != null) {
            show_unread_count = settings.getShowUnreadCounts();
        }
    }
}
