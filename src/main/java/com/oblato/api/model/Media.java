/*
 * Images of a story; getImages never returns null, so callers can loop directly.
 */
package com.oblato.api.model;

public class Media {
    private Image[] images;

    public Media(Image[] images) {
        this.images = images;
    }

    Image[] getImages() {
        return images != null ? images : new Image[0];
    }
}
