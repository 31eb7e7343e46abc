package com.oblato.adapters;

import com.oblato.api.model.Story;
import com.oblato.api.model.StoryContent;

/**
 * One story item shown by the story pager.
 *
 */
public class StoryItem {

  /**
   * Busy flag; {@link #isIdle()} returns its inverse.
   */
  private boolean busy = false;

  /**
   * Set while a digg runs; {@link #isDiggIdle()} returns its inverse.
   */
  private boolean diggBusy = false;

  /**
   * Position of the item.
   */
  private int position;

  /**
   * Content id of the story.
   */
  private String contentId;

  /**
   * Story model object.
   */
  private Story story;

  /**
   *
   * @param position Story position.
   * @param contentId Content id of the story.
   */
  public StoryItem(int position, String contentId) {
    this.position = position;
    this.contentId = contentId;
  }

  public String getContentId() {
    return contentId;
  }

  public Story getStory() {
    return story;
  }

  public void setStory(Story story) {
    this.story = story;
  }

  /**
   * Both flags are read and written under the item's lock, so they can be shared between threads.
   */
  public synchronized void setBusy(boolean busy) {
    this.busy = busy;
  }

  public synchronized void setDiggBusy(boolean diggBusy) {
    this.diggBusy = diggBusy;
  }

  public synchronized boolean isIdle() {
    return !busy;
  }

  public synchronized boolean isDiggIdle() {
    return !diggBusy;
  }

  /**
   * @return False if the story content forces a web view, true otherwise.
   */
  public boolean canRenderNatively() {
    // A story with no content still allows native rendering. Only an explicit force-web-view flag
    // turns it off.
    boolean result = true;
    if (story != null) {
      StoryContent content = story.getContent();
      if (content != null && content.isForceWebView()) {
        result = false;
      }
    }
    return result;
  }

  /**
   * @param nativeRendering Whether this story content should be rendered
   * natively instead of in a web view.
   */
  public void setNativeRendering(boolean nativeRendering) {
    // Requires a story with content. The inverse is stored, so canRenderNatively then returns the
    // value passed here.
    story.getContent().setForceWebView(!nativeRendering);
  }
}
