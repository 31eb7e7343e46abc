/*
 * Lists the API calls the client knows, each tagged at construction with one ApiGroup from the
 * block it sits in. ApiRequest carries one of these constants to say which call it is, and
 * ApiStatus ties each status it defines to the method that can return it.
 */
package com.oblato.api;

/**
 * Describes the API methods.
 */
public enum ApiMethod {
    // CONTENT
    newsTop(ApiGroup.content), 
    newsNew(ApiGroup.content),
    newsUpcoming(ApiGroup.content),
    newsPopular(ApiGroup.content),
    newsStories(ApiGroup.content),
    newsTag(ApiGroup.content),
    newsSource(ApiGroup.content), 
    search(ApiGroup.content),

    // DIGG
    diggSubmit(ApiGroup.digg),
    diggDelete(ApiGroup.digg),
    diggSubmitUrl(ApiGroup.digg),
    diggFetchUrl(ApiGroup.digg),
    diggs(ApiGroup.digg),

    // COMMENT
    commentSubmit(ApiGroup.comment),

    // USER DATA
    userShow(ApiGroup.user),
    /**
     * userSettings is the method the INVALID_EMAIL status in ApiStatus refers to, and userShow is
     * the one for the user-not-found and deleted-account statuses.
     */
    userSettings(ApiGroup.user),

    // SAVE
    saved(ApiGroup.save),
    savedAdd(ApiGroup.save),
    savedArchive(ApiGroup.save),
    savedStats(ApiGroup.save),

    // ANALYTICS AND TRACKING
    analyticsRead(ApiGroup.analytics),
    analyticsView(ApiGroup.analytics),

    // MISC
    dailyDiggEmail(ApiGroup.misc),

    // CATEGORY
    categoryFeedNew(ApiGroup.categories),
    categoryRssFeedNew(ApiGroup.categories),
    categoryContributors(ApiGroup.categories),
    categoryInfo(ApiGroup.categories),

    // THIRD PARTY AUTHENTICATION
    userAuthFacebook(ApiGroup.auth),
    userAuthTwitter(ApiGroup.auth),
    userAuthGoogle(ApiGroup.auth),
    userAuthInstapaper(ApiGroup.auth),
    userAuthPocket(ApiGroup.auth),
    userAuthReadability(ApiGroup.auth),

    // Subscription group
    subscriptionAdd(ApiGroup.subscription),
    subscriptionDelete(ApiGroup.subscription),
    subscriptionEdit(ApiGroup.subscription),
    subscriptionList(ApiGroup.subscription),
    subscriptionFetch(ApiGroup.subscription),
    // Discovery group
    discoveryList(ApiGroup.discovery),

    // Feed Group
    readerMarkAsRead(ApiGroup.feed),
    readerPrefs(ApiGroup.feed),
    /**
     * readerFeed is the method that the feed-not-found, feed-empty and feed-protected statuses in
     * ApiStatus refer to.
     */
    readerFeed(ApiGroup.feed);

    /** The API defined group that this method belongs to. */
    private ApiGroup group;

    /**
     * Every constant passes its group here, and the value stays fixed for the life of the enum.
     */
    private ApiMethod(ApiGroup group) {
        this.group = group;
    }
}
