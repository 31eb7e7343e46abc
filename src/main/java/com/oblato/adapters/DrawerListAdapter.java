/*
 * Feeds an expandable drawer list from cursors: each group row is a feed mapped from the main
 * cursor, and a folder group's children come from a second cursor that the provider returns for
 * that folder's title. Group and child rows are inflated by the same method, tagged with a
 * DrawerViewHolder, and bound through the shared bindIcon and bindBackground helpers. The header
 * text, selected id and unread-count switch are adapter state read on every bind, so changing them
 * only shows once rows are rebound. Folder icons report their group position to the
 * OnFolderClickListener through FolderClickListener.
 */
package com.oblato.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblato.activities.SearchCursorProvider;
import com.oblato.cache.CursorMappers;
import com.oblato.feeds.Feed;
import com.diggreader.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Drawer adapter: groups are feeds or folders from the main cursor, and an expanded group's
 * children come from childCursorProvider.queryFolderFeeds. Group and child rows share one layout and one holder
 * type.
 */
public class DrawerListAdapter extends CursorTreeAdapter {

    /**
     * One layout serves both group and child rows; child rows are told apart only by the
     * sub-padding view made visible in newChildView.
     */
    private final int layoutResId;
    /**
     * Supplies the child cursor for each expanded group, keyed by the group feed's title.
     */
    private final SearchCursorProvider childCursorProvider;
    private LayoutInflater inflater;
    /**
     * When false, no unread count is drawn on any row, although bold titles still mark unread
     * feeds.
     */
    private boolean showUnreadCount = true;

    private String headerText;
    /**
     * Compared against each feed's URL in bindBackground to pick the highlighted background, so it
     * must hold a feed URL; null matches no row.
     */
    private String selectedId;

    /**
     * Package-private so FolderClickListener can read it at click time; may be null.
     */
    OnFolderClickListener folderClickListener;

    public DrawerListAdapter(Context context, Cursor cursor, boolean autoRequery, int layoutResId,
                             SearchCursorProvider childCursorProvider) {
        super(cursor, context, autoRequery);
        this.layoutResId = layoutResId;
        inflater = LayoutInflater.from(context);
        this.childCursorProvider = childCursorProvider;
    }


    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setFolderClickListener(OnFolderClickListener folderClickListener) {
        this.folderClickListener = folderClickListener;
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        DrawerViewHolder holder = (DrawerViewHolder) view.getTag();

        // The child row is rebound from scratch on every call because recycled views keep the
        // previous feed's state.
        Feed feed = CursorMappers.feedFromCursor(cursor);
        holder.item = feed;

        holder.icon = bindIcon(feed, view);
        holder.title.setText(feed.getTitle());

        // Any unread count above zero makes the title bold; zero or negative counts use the normal
        // face.
        Typeface typeface = feed.getUnread() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        holder.title.setTypeface(typeface);

        // An empty string, not a hidden view, clears the count, so the view keeps its place in the
        // row.
        String text = showUnreadCount && feed.getUnread() > 0 ? String.valueOf(feed.getUnread()) : "";
        holder.unread.setText(text);

        if (feed.getIcon() != null) {
            if (feed.getIcon().startsWith("drawable")) {
                holder.icon.setImageResource(Integer.parseInt(feed.getIcon().replace("drawable://", "")));
            } else {
                ImageLoader.getInstance().displayImage("http:" + feed.getIcon(), holder.icon);
            }
        } else {
            // Clearing the drawable stops a recycled view from showing another feed's icon.
            holder.icon.setImageDrawable(null);
        }

        bindBackground(feed, view);
    }


    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, final boolean isExpanded) {

        // Captured before any other cursor use so the position passed to FolderClickListener and
        // the header checks is the group's own.
        final int position = cursor.getPosition();
        DrawerViewHolder holder = (DrawerViewHolder) view.getTag();

        Feed feed = CursorMappers.feedFromCursor(cursor);
        holder.item = feed;

        holder.icon = bindIcon(feed, view);
        holder.title.setText(feed.getTitle());

        Typeface typeface = feed.getUnread() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        holder.title.setTypeface(typeface);

        // An expanded group hides its count, since its children show their own.
        String text = showUnreadCount && feed.getUnread() > 0 && !isExpanded ?
                String.valueOf(feed.getUnread()) : "";
        holder.unread.setText(text);

        // The user header appears only on the first group and only when headerText is non-empty.
        updateHeader(holder, position);

        // separator line
        if (position == 0) {
            // The section header and its line show on position 0 whatever headerText holds;
            // updateHeader handles the user line separately.
            holder.header.setVisibility(View.VISIBLE);
            holder.headerLine.setVisibility(View.VISIBLE);
        } else {
            holder.header.setVisibility(View.GONE);
            holder.headerLine.setVisibility(View.GONE);
        }

        // icon
        holder.icon.setClickable(false);
        // Feeds whose isFolder() is true are drawn as folders, and the position captured here
        // goes to the folder click.
        if (feed.isFolder()) {
            holder.icon.setImageResource(isExpanded ?
                    R.drawable.drawer_folder_open : R.drawable.drawer_folder_closed);
            // setOnClickListener makes the icon clickable again, so only folder icons end up
            // clickable.
            holder.icon.setOnClickListener(new FolderClickListener(this, position));
        } else if (feed.getIcon() != null) {
            if (feed.getIcon().startsWith("drawable")) {
                holder.icon.setImageResource(Integer.parseInt(feed.getIcon().replace("drawable://", "")));
            } else {
                ImageLoader.getInstance().displayImage("http:" + feed.getIcon(), holder.icon);
            }
        } else {
            holder.icon.setImageDrawable(null);
        }

        // background
        bindBackground(feed, view);
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        Feed feed = CursorMappers.feedFromCursor(groupCursor);
        // Folder membership is looked up by the group's title, so two folders with the same title
        // get the same children.
        return childCursorProvider.queryFolderFeeds(feed.getTitle());
    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        View view = createItemView(context, cursor, parent);

        // sub-item
        view.findViewById(R.id.drawer_list_item_sub_padding).setVisibility(View.VISIBLE);
        // Child rows get the extra padding so they indent under their folder.
        return view;
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        return createItemView(context, cursor, parent);
    }

    private View createItemView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with the parent but without attaching gives the row the parent's layout params
        // while leaving attachment to the list.
        View view = inflater.inflate(layoutResId, parent, false);

        DrawerViewHolder holder = new DrawerViewHolder();
        holder.title = (TextView) view.findViewById(R.id.drawer_list_item_text);
        holder.user = (TextView) view.findViewById(R.id.drawer_list_item_user);
        holder.userTop = view.findViewById(R.id.drawer_list_item_user_top);
        holder.unread = (TextView) view.findViewById(R.id.drawer_list_item_unread);
        holder.header = (TextView) view.findViewById(R.id.drawer_list_item_header);
        holder.headerLine = view.findViewById(R.id.drawer_list_item_user_header_line);

        // The holder is stored on the view so bind methods can reuse the looked-up children
        // without calling findViewById again.
        view.setTag(holder);
        return view;
    }

    private void updateHeader(DrawerViewHolder holder, int position) {
        int visibility = StringUtils.isNotEmpty(headerText) && position == 0 ? View.VISIBLE : View.GONE;

        // Layouts without the user views skip the header silently.
        if (holder.user != null && holder.userTop != null) {
            holder.user.setText(headerText);
            holder.user.setVisibility(visibility);
            holder.userTop.setVisibility(visibility);
        }
    }

    private ImageView bindIcon(Feed feed, View view) {
        int id;

        // All four icon slots are hidden first so a recycled row never keeps a slot shown for an
        // earlier feed.
        view.findViewById(R.id.drawer_list_item_image_folder).setVisibility(View.GONE);
        view.findViewById(R.id.drawer_list_item_image_static).setVisibility(View.GONE);
        view.findViewById(R.id.drawer_list_item_image_dynamic).setVisibility(View.GONE);
        view.findViewById(R.id.drawer_list_item_image_dynamic_placeholder).setVisibility(View.GONE);

        if (feed.isFolder()) {
            id = R.id.drawer_list_item_image_folder;
        } else if (feed.getIcon() != null && feed.getIcon().startsWith("drawable")) {
            id = R.id.drawer_list_item_image_static;
        } else {
            id = R.id.drawer_list_item_image_dynamic;
            // The placeholder is shown behind the dynamic slot while its remote image loads or
            // when it has none.
            view.findViewById(R.id.drawer_list_item_image_dynamic_placeholder).setVisibility(View.VISIBLE);
        }

        ImageView icon = (ImageView) view.findViewById(id);
        icon.setVisibility(View.VISIBLE);
        return icon;
    }

    private void bindBackground(Feed feed, View view) {
        // getUrl() must be non-null here, since equals is called on it.
        if (feed.getUrl().equals(selectedId)) {
            view.setBackgroundResource(R.drawable.drawer_viewed_list_item_selector);
        } else {
            view.setBackgroundResource(R.drawable.drawer_list_item_selector);
        }
    }

    /**
     * Takes effect on the next bind; callers need to refresh the list for the highlight to move.
     */
    public void setSelectedId(String id) {
        selectedId = id;
    }

    public void setShowUnreadCount(boolean showUnreadCount) {
        this.showUnreadCount = showUnreadCount;
    }
}
