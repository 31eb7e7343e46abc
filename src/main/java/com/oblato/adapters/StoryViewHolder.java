/*
 * Holds one story row's views, the story last bound to it, and the fade animations the adapter
 * creates on first use. Every setter checks its view for null, so one holder type works for
 * layouts that leave out some views. The adapter binds through these setters and reads story both
 * to skip reloading an unchanged image and to build the click listeners.
 */
package com.oblato.adapters;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblato.api.model.Story;

public class StoryViewHolder {

	/**
	 * The story last bound to this row; null until the first bind, which forces an image load.
	 */
	private Story story;
	
	public TextView kicker;
	
	public TextView title;
	
	public TextView domain;
	
	/**
	 * Package-private, unlike the other views.
	 */
	TextView dateTime;
	
	public TextView diggs;
	
	public ImageView image;
	
	public TextView description;
	
	public ImageButton diggButton;
	
	public ImageButton readLaterButton;
	
    public ImageButton bookmarkButton;
	
	public ImageButton shareButton;
	
	public ImageView readLaterRibbon;

	public ImageView diggIcon;
	
	/**
	 * The view that both fades animate; its opacity decides whether the action buttons show
	 * through.
	 */
	public View content;

	/**
	 * Shown as the content fades out and made invisible once the content fades back in.
	 */
	public View actionButtons;
	
	/**
	 * Created lazily by the adapter. startFadeIn and startFadeOut do nothing until these are set.
	 */
	public Animation fadeInAnimation;
	
	/**
	 * Created on the first showActions call.
	 */
	public Animation fadeOutAnimation;
	
	public void setStory(Story story) {
		this.story = story;
	}
	
	public Story getStory() {
		return story;
	}
	
	public void setKicker(String kicker) {
		if(this.kicker != null) {
			this.kicker.setText(kicker);
		}
	}
	
	public void setTitle(String title) {
		if(this.title != null) {
			this.title.setText(title);
		}
	}

	public void setDomain(String domain) {
		if(this.domain != null) {
			this.domain.setText(domain);
		}
	}
	
	public void setDateTime(String datetime) {
		if(this.dateTime != null) {
			this.dateTime.setText(datetime);
		}
	}
	
	public void setDiggs(String diggs) {
		if(this.diggs != null) {
			this.diggs.setText(diggs);
		}
	}

	public void setDescription(CharSequence description) {
		if(this.description != null) {
			this.description.setText(description);
		}
	}
	
	public void setDiggButtonImage(int resourceId) {
		if(this.diggButton != null) {
			this.diggButton.setImageResource(resourceId);
		}
	}

    public void setBookmarkImage(int resourceId) {
        if(this.bookmarkButton != null) {
            this.bookmarkButton.setImageResource(resourceId);
        }
    }
	
	public void setReadLaterImage(int resourceId) {
		if(this.readLaterButton != null) {
			this.readLaterButton.setImageResource(resourceId);
		}
	}

	public void setDiggIconVisibility(int visibility) {
		if(this.diggIcon != null) {
			this.diggIcon.setVisibility(visibility);
		}
	}
	
    public void setBookmarkVisibility(int visibility) {
        if(this.bookmarkButton != null) {
            this.bookmarkButton.setVisibility(visibility);
        }
    }
	
	public void setReadLaterRibbonVisibility(int visibility) {
		if(this.readLaterRibbon != null) {
			this.readLaterRibbon.setVisibility(visibility);
		}
	}
	
	/**
	 * The content click listener is attached to actionButtons, not to the content view.
	 */
	public void setContentClickListener(View.OnClickListener listener) {
		if(this.actionButtons != null) {
			this.actionButtons.setOnClickListener(listener);
		}
	}
	
	public void setDiggClickListener(View.OnClickListener listener) {
		if(this.diggButton != null) {
			this.diggButton.setOnClickListener(listener);
		}
	}
	
	public void setReadLaterClickListener(View.OnClickListener listener) {
		if(this.readLaterButton != null) {
			this.readLaterButton.setOnClickListener(listener);
		}
	}
	
	public void setShareClickListener(View.OnClickListener listener) {
		if(this.shareButton != null) {
			this.shareButton.setOnClickListener(listener);
		}
	}

    public void setBookmarkClickListener(View.OnClickListener listener) {
        if(this.bookmarkButton != null) {
            this.bookmarkButton.setOnClickListener(listener);
        }
    }

	/**
	 * Both fades run on content; which view appears or disappears is set by each animation's
	 * listener.
	 */
	public void startFadeIn() {
		if (this.content != null && this.fadeInAnimation != null) {
			this.content.startAnimation(fadeInAnimation);
		}
	}
	
	public void startFadeOut() {
		if (this.content != null && this.fadeOutAnimation != null) {
			this.content.startAnimation(fadeOutAnimation);
		}
	}
}
