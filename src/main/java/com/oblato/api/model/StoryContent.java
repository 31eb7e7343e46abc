/*
 * Plain holder of a story's article text, links and media. Most fields have both a getter and a
 * setter, so code can build or patch content locally, but publisher and kicker_color have only
 * getters. getMedia is package-private, so outside the model package images are reached only
 * through Story.getImageForMobile.
 */
package com.oblato.api.model;

public class StoryContent {
    /**
     * content_id is separate from Story's story_id; each has its own setter.
     */
    private String content_id;
    private String url;
    private String kicker;
    private String title;
    /**
     * A second title kept apart from title; neither getter falls back to the other.
     */
    private String title_alt;
    private String author;
    private String body;
    private String domain;
    private String domain_name;
    private String description;
    private String publisher;
    private String kicker_color;
    /**
     * May be null; Story.getImageForMobile checks it before reading images.
     */
    private Media media;
    /**
     * A primitive boolean, so it reads false whenever it is not set.
     */
    private boolean force_web_view;

    public String getContentId() {
        return content_id;
    }

    public void setContentId(String contentId) {
        this.content_id = contentId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKicker() {
        return kicker;
    }

    public void setKicker(String kicker) {
        this.kicker = kicker;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleAlt() {
        return title_alt;
    }

    public void setTitleAlt(String titleAlt) {
        this.title_alt = titleAlt;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDomainName() {
        return domain_name;
    }

    public void setDomainName(String domainName) {
        this.domain_name = domainName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getKickerColor() {
        return kicker_color;
    }

    Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public boolean isForceWebView() {
        return force_web_view;
    }

    public void setForceWebView(boolean forceWebView) {
        this.force_web_view = forceWebView;
    }
}
