/*
 * Renders a story into a full HTML page from a bundled template. buildHtml loads the template,
 * which is read once and kept in a static field. It then puts the story body into the first
 * occurrence of the news-hole marker. Finally it replaces every entry of PLACEHOLDERS with the
 * value at the same index from buildPlaceholderValues. The two arrays are matched only by
 * position, so adding or reordering a placeholder means changing both.
 */
package com.oblato.feed;

import android.content.Context;

import com.oblato.api.model.Story;
import com.oblato.task.DateUtils;
import com.oblato.task.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Class to handle filling templates
 */
public class ArticleHtmlBuilder {
    private static final String TAG = ArticleHtmlBuilder.class.getSimpleName();

    /**
     * With an empty argument this is an empty publication-date span; the template's copy is
     * swapped for a span that holds the formatted date.
     */
    private static final String PUB_DATE_SPAN = String.format("<span class=\"nm-site-line-item\" id=\"nm-pub-date-readable\">%s</span>", "");
    private static final String[] PLACEHOLDERS = {
            "${BODY_CLASS}",
            "${CONTAINER_CLASS}",
            "${TRUNCATED}",
            "${DIGG_SCORE_ENABLED}",
            "${DIGG_COUNT_DIRECTION}",
            "${DEVICE}",
            "${USER_ID}",
            "${DOMAIN}",
            "${DIGG_SCORE}",
            "${TWITTER_COUNT}",
            "${FACEBOOK_COUNT}",
            "${AUTHOR}",
            "${PUB_DATE}",
            PUB_DATE_SPAN,
            "<img"
    };

    private static String cachedTemplate;
    private Story story;
    private String userId;

    public ArticleHtmlBuilder(Story story, String userId) {
        this.story = story;
        this.userId = userId;
    }

    /**
     * Builds html from parameters
     *
     * @return the html text with parameters replaced in template
     */
    public String buildHtml(Context context) throws IOException {
        final String template = loadTemplate(context);
        // Every "<img" in the body gets onload and onerror handlers, so an image that fails to
        // load is hidden.
        String html = StringUtils.replaceOnce(template, "<!-- NEWS_ME_NEWS_HOLE -->", StringUtils.replace(story.getContent().getBody(), "<img", "<img " +
                "onload=\"checkImageDimensions(this);\" " +
                "onerror=\"this.style.display = 'none';\""
        ));
        // replaceEach makes a single pass, so text produced by one substitution is not searched
        // again for other placeholders. It throws IllegalArgumentException if the two arrays
        // differ in length.
        html = StringUtils.replaceEach(html, PLACEHOLDERS, buildPlaceholderValues(context));
        return html;
    }

    protected String[] buildPlaceholderValues(Context context) {
        String[] values = new String[]{
                "",
                "",
                String.valueOf(false),
                String.valueOf(true),
                String.valueOf(1),
                DeviceUtils.isTablet(context) ? "tablet" : "phone",
                userId == null ? "" : userId,
                story.getContent().getDomain() == null ? "" : StringEscapeUtils.escapeHtml4(story.getContent().getDomain()),
                Story.getReadableScore(story.getDiggScore()),
                Story.getReadableScore(story.getTweets() == null ? 0 : story.getTweets().getCount()),
                Story.getReadableScore(story.getFbShares() == null ? 0 : story.getFbShares().getCount()),
                story.getContent().getAuthor() != null ? StringEscapeUtils.escapeHtml4(story.getContent().getAuthor().replace("\n", " ")) : "",
                "",
                "",
                "<img onload=\"checkImageDimensions(this);\" onerror=\"this.style.display = 'none';\""
        };

        // Falls back to the publish date when the story date is zero; if both are zero, the date
        // value and the span content stay empty.
        long date = story.getDate();
        if (date == 0) {
            date = story.getPublishDate();
        }

        // With 15 entries, length-3 is index 12 (${PUB_DATE}) and length-2 is index 13
        // (PUB_DATE_SPAN), so the span wraps the same formatted date.
        values[values.length - 3] = date == 0 ? "" : DateUtils.formatDate(date, context);
        values[values.length - 2] = String.format("<span class=\"nm-site-line-item\" id=\"nm-pub-date-readable\">%s</span>", values[values.length - 3]);
        return values;
    }

    /**
     * Loads the html template text, will only be loaded once across application.
     *
     * @param context assets will be loaded from context.
     * @return the template text as utf-8 string.
     */
    protected synchronized String loadTemplate(Context context) throws IOException {

        // The asset is read only while the static cache is empty, so later calls from any instance
        // return the same string. The stream is closed in finally even when reading fails, and a
        // failed read leaves the cache null so the next call tries again.
        if (cachedTemplate == null) {
            InputStream inputStream = context.getAssets().open("article_template.html");
            try {
                cachedTemplate = IOUtils.toString(inputStream, "UTF-8");
            } finally {
                inputStream.close();
            }
        }
        return cachedTemplate;
    }
}
