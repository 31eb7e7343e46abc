package com.oblato.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.oblato.DiggApplication;
import com.oblato.api.model.Image;
import com.oblato.api.model.Story;
import com.oblato.cache.CursorMappers;
import com.oblato.feeds.FeedTypes;
import com.oblato.task.DateUtils;
import com.oblato.task.ScreenUtils;
import com.diggreader.R;

import org.apache.commons.lang3.StringUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Cursor-backed story list whose rows each map a cursor row to a Story and fill a StoryViewHolder.
 */
public class StoryListAdapter extends CursorAdapter {

    private static final String TAG = StoryListAdapter.class.getName();
    /**
     * Shared locale-aware number format used by formatCount for digg counts.
     */
    private static final DecimalFormat COUNT_FORMAT = (DecimalFormat) NumberFormat
            .getNumberInstance(Locale.getDefault());
    static {
        // Groups digits in threes, so 1234567 prints as 1,234,567 in an English locale.
        COUNT_FORMAT.applyPattern("###,###.###");
    }

    private final int layoutResId;
    private LayoutInflater inflater;
    private String sourceType;

    /**
     * When on, <mark> tags are stripped from title and kicker before rendering.
     */
    private boolean highlighting = false;
    /**
     * Kept lowercased so highlight can match case-insensitively.
     */
    private String searchQuery;

    /**
     * Built once and reused for every row's image load.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Package-private so the click listener classes read it at click time; may be null.
     */
    StoryActionListener listener;

    /**
     * Fixed at construction; newView only resizes top-feed images in portrait.
     */
    private boolean landscape;

    public boolean pending = false;

    public StoryListAdapter(Context context, Cursor cursor, boolean autoRequery, int layoutResId,
                            String sourceType) {

        super(context, cursor, autoRequery);
        inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        this.sourceType = sourceType;

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Loading images show a colour stub, are cached in memory and on disk, and are decoded in
        // RGB_565, which takes two bytes per pixel instead of four.
        builder.showImageOnLoading(R.color.digg_image_loader_stub);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        imageOptions = builder.build();

        landscape = context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setStoryActionListener(StoryActionListener listener) {
        this.listener = listener;
    }

    public void setSearchQuery(String searchQuery) {
        // A null query is ignored and the previous query stays in force.
        if (searchQuery != null) {
            this.searchQuery = searchQuery.toLowerCase(Locale.getDefault());
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        StoryViewHolder holder = (StoryViewHolder) view.getTag();

        // The story is rebuilt from the current cursor row on every bind.
        Story item = CursorMappers.storyWithDescriptionFromCursor(cursor);
        String kicker = StringUtils.defaultString(item.getContent().getKicker());
        kicker = kicker.toUpperCase(Locale.getDefault());

        String title;
        // Top feeds show the alternate title; a null title in either case becomes "".
        if(FeedTypes.isTop(sourceType)) {
            title = item.getContent().getTitleAlt();
        }else {
            title = item.getContent().getTitle();
        }
        title = StringUtils.defaultString(title);

        String domain = item.getContent().getDomainName();

        long date = item.getDate();
        // The shown date follows the feed type: saved feeds use the saved time, digg feeds the
        // dugg time, and all others the story date.
        if (FeedTypes.isSaved(sourceType)) {
            date = item.getSavedDate();
        }
        else if (FeedTypes.isDiggs(sourceType)) {
            date = item.getDuggDate();
        }
        String relativeDate = DateUtils.formatRelativeTime(date, context);
        
        String diggs = formatCount(item.getDiggScore());

        Image image = item.getImageForMobile();
        String imageUrl = image == null ? null : image.getUrl();

        int diggIconId = item.isDugg() ? R.drawable.longpress_digg_active
                : R.drawable.longpress_digg;
        int readLaterIconId = item.isReadLater() ? R.drawable.longpress_readlater_active
                : R.drawable.longpress_readlater;
        int readLaterIconVisibility = item.isReadLater() ? View.VISIBLE : View.GONE;
        int diggIconVisibility = item.isDugg() ? View.VISIBLE : View.GONE;

        // While highlighting, the server's <mark> tags are removed so they do not reach the parser
        // below.
        if (isHighlighting()) {
            title = title.replace("<mark>", "").replace("</mark>", "");
            kicker = kicker.replace("<mark>", "").replace("</mark>", "");
        } else {
            kicker = kicker.toUpperCase(Locale.getDefault());
        }

        // fromHtml followed by toString decodes entities and drops any remaining tags, leaving
        // plain text.
        title = Html.fromHtml(title).toString();
        kicker = Html.fromHtml(kicker).toString();

        if (item.isRead()) {
            holder.title.setTypeface(null, Typeface.NORMAL);
        } else {
            holder.title.setTypeface(null, Typeface.BOLD);
        }

        holder.setTitle(title);
        holder.setKicker(kicker);
        holder.setDomain(domain);

        // Top feeds leave the date view untouched.
        if(!FeedTypes.isTop(sourceType)) {
            holder.setDateTime(relativeDate);
        }

        holder.setDiggs(diggs);
        holder.setDiggButtonImage(diggIconId);

        if (holder.description != null) {
            String description = item.getContent().getDescription();
            if (description != null) {
                // Turns <mark> and </mark> into <b> and </b> before parsing; for example
                // "<mark>x</mark>" becomes "<b>x</b>" and, as plain text, "x".
                description = description.replace("mark>", "b>");
                description = Html.fromHtml(description).toString();
            } else {
                description = "";
            }

            // Search-term bolding is applied to the plain description text.
            holder.setDescription(highlight(description));

        }

        // The bookmark button is shown only when a bookmark service is logged in.
        boolean bookmarkEnabled = getDiggApplication().getBookmarkManager().hasLoggedInService();
        int bookmarkVisibility = bookmarkEnabled ? View.VISIBLE : View.GONE;

        if(bookmarkEnabled) {
            int bookmarkImageId = getDiggApplication().getBookmarkManager().getBookmarkIcon(
                    item.isBookmarked());
            // An icon id of -1 leaves the button's current image in place.
            if (bookmarkImageId != -1) {
                holder.setBookmarkImage(bookmarkImageId);
            }
        }
        holder.setBookmarkVisibility(bookmarkVisibility);

        holder.setReadLaterImage(readLaterIconId);
        holder.setReadLaterRibbonVisibility(readLaterIconVisibility);
        holder.setDiggIconVisibility(diggIconVisibility);

        // Rows whose layout lacks an image view skip all image handling.
        if (holder.image != null && imageUrl == null) {
            holder.image.setVisibility(View.GONE);
        }
        else if(holder.image != null){
            holder.image.setVisibility(View.VISIBLE);
        }

        // only reload the image when it differs from the one already shown
        if (holder.image != null && (holder.getStory() == null || !isSameImage(holder.getStory()
                .getImageForMobile(), image))) {
            ImageLoader.getInstance().displayImage(imageUrl, holder.image, imageOptions);
        }

        // Stored only after the image comparison above, which needs the story previously bound to
        // this recycled row.
        holder.setStory(item);

        // Listeners read the story from the holder, so they must be bound after setStory.
        bindListeners(holder);
    }

    private boolean isSameImage(Image image1, Image image2) {
        String url1 = image1 == null? null : image1.getUrl();
        String url2 = image2 == null? null : image2.getUrl();
        // A null image or URL on either side counts as different, so such rows always call the
        // loader again.
        return url1 != null && url2 != null && url1.equals(url2);
    }

    /**
     * Returns text with every case-insensitive occurrence of searchQuery set bold and black; with
     * no query it returns the text unstyled.
     */
    private CharSequence highlight(String text) {
        SpannableString spannableString = new SpannableString(text);
        if (searchQuery != null && searchQuery.length() > 0) {
            int offset = 0;
            int index = 0;

            // Indexes are found in a lowercased copy and applied to the original text, so the span
            // positions line up as long as lowercasing keeps the length.
            text = text.toLowerCase(Locale.getDefault());
            while (index >= 0) {
                index = text.indexOf(searchQuery, offset);
                if (index >= 0) {
                    int end = index + searchQuery.length();
                    // each match needs its own span instances
                    final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                    final ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLACK);
                    spannableString.setSpan(boldSpan, index, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(colorSpan, index, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // Searching resumes after the match, so matches never overlap: "ab" in "abab"
                    // gives spans 0 to 2 and 2 to 4, then indexOf returns -1 and the loop ends.
                    offset = end;
                }
            }
        }
        return spannableString;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        StoryViewHolder holder = new StoryViewHolder();
        // Inflated without a parent, so the layout root's own layout params are not applied.
        View v = inflater.inflate(layoutResId, null);

        holder.kicker = (TextView) v.findViewById(R.id.nli_tv_kicker);
        holder.title = (TextView) v.findViewById(R.id.nli_tv_title);
        holder.domain = (TextView) v.findViewById(R.id.nli_tv_domain);
        holder.dateTime = (TextView) v.findViewById(R.id.nli_tv_datetime);
        holder.diggs = (TextView) v.findViewById(R.id.nli_tv_diggs);
        holder.image = (ImageView) v.findViewById(R.id.nli_wciv_image);
        holder.description = (TextView) v.findViewById(R.id.nli_tv_description);
        holder.content = v.findViewById(R.id.nli_content);

        holder.actionButtons = v.findViewById(R.id.nli_action_buttons);
        holder.diggButton = (ImageButton) v.findViewById(R.id.nli_ib_digg);
        holder.readLaterButton = (ImageButton) v.findViewById(R.id.nli_ib_readlater);
        holder.bookmarkButton = (ImageButton) v.findViewById(R.id.nli_ib_bookmark);
        holder.shareButton = (ImageButton) v.findViewById(R.id.nli_ib_share);

        holder.readLaterRibbon = (ImageView) v.findViewById(R.id.nli_iv_readlater_ribbon);
        holder.diggIcon = (ImageView) v.findViewById(R.id.nli_ib_digg_icon);

        // Set the image height to a 16:9 ratio of the screen width.
        if(!landscape) {
            if(FeedTypes.isTop(sourceType)) {
                Point screenSize = ScreenUtils.getScreenSize(context);
                final double LANDSCAPE_HD_RATIO = 9d / 16d;

                // Image height is width times 9/16: a 1080 px wide screen gives 1080 × 0.5625 =
                // 607.5, truncated to 607.
                holder.image.getLayoutParams().height = (int) (screenSize.x * LANDSCAPE_HD_RATIO);
            }
        }

        v.setTag(holder);

        return v;
    }

    /**
     * Shows the action buttons by fading the content out over 300 ms; the animation is created
     * once per row and cached on its holder.
     */
    public void showActions(View view) {
        StoryViewHolder holder = (StoryViewHolder) view.getTag();
        if (holder.fadeOutAnimation == null) {
            holder.fadeOutAnimation = createFadeOutAnimation(holder.actionButtons, holder.content);
        }

        holder.startFadeOut();
    }

    /**
     * Fades the content back in over 500 ms and hides the action buttons when the fade ends;
     * created once and cached like the fade-out.
     */
    public void hideActions(View view) {
        StoryViewHolder holder = (StoryViewHolder) view.getTag();
        if (holder.fadeInAnimation == null) {
            holder.fadeInAnimation = createFadeInAnimation(holder.content, holder.actionButtons);
        }

        holder.startFadeIn();
    }

    /**
     * Each bind makes new listeners that hold the freshly bound story, so a recycled row never
     * reports an earlier story.
     */
    private void bindListeners(StoryViewHolder holder) {
        holder.setContentClickListener(createContentClickListener(holder.getStory()));
        holder.setDiggClickListener(createDiggClickListener(holder.getStory()));
        holder.setReadLaterClickListener(createReadLaterClickListener(holder.getStory(), holder.readLaterRibbon));
        holder.setShareClickListener(createShareClickListener(holder.getStory()));
        holder.setBookmarkClickListener(createBookmarkClickListener(holder.getStory()));
    }

    /**
     * Protected factories let a subclass substitute its own listener types.
     */
    protected View.OnClickListener createContentClickListener(Story story) {
        return new ContentClickListener(this, story);
    }

    protected View.OnClickListener createDiggClickListener(Story story) {
        return new DiggClickListener(this, story);
    }

    protected View.OnClickListener createReadLaterClickListener(Story story, ImageView
            readLaterRibbon) {
        return new ReadLaterClickListener(this, story, readLaterRibbon);
    }

    protected View.OnClickListener createShareClickListener(Story story) {
        return new ShareClickListener(this, story);
    }

    protected View.OnClickListener createBookmarkClickListener(Story story) {
        return new BookmarkClickListener(this, story);
    }

    protected Animation createFadeOutAnimation(View appearingView, View disappearingView) {

        // Full to zero alpha; the listener shows the appearing view at the start and hides the
        // disappearing one at the end.
        final Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(300);
        anim.setRepeatCount(0);
        anim.setAnimationListener(createAnimationListener(appearingView, disappearingView));

        return anim;
    }

    protected Animation createFadeInAnimation(View appearingView, View disappearingView) {

        // Zero to full alpha, run once, with the same show-at-start, hide-at-end listener.
        final Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        anim.setRepeatCount(0);
        anim.setAnimationListener(createAnimationListener(appearingView, disappearingView));

        return anim;
    }

    protected Animation.AnimationListener createAnimationListener(View appearingView, View disappearingView) {
        return new FadeAnimationListener(this, appearingView, disappearingView);
    }

    /**
     * @return the highlighting
     */
    public boolean isHighlighting() {
        return highlighting;
    }

    /**
     * @param highlighting the highlighting to set
     */
    public void setHighlighting(boolean highlighting) {
        this.highlighting = highlighting;
    }

    /**
     * Uses the shared format, e.g. 12345 gives "12,345" in an English locale.
     */
    public static String formatCount(int count) {
        return COUNT_FORMAT.format(count);
    }
    
    private DiggApplication getDiggApplication() {
    	// The application context must be a DiggApplication, or the cast throws
    	// ClassCastException.
    	return (DiggApplication) mContext.getApplicationContext();
    }

}
