/*
 * Holds a text resource id and an image resource id for one online feature, read through two
 * getters.
 */
package com.dratafen.instant;

public class OnlineFeature {
    int textResource;
    int imageResource;

    public OnlineFeature(int textResource, int imageResource) {
        this.textResource = textResource;
        this.imageResource = imageResource;
    }

    public int getTextResource() {
        return textResource;
    }

    public int getImageResource() {
        return imageResource;
    }
}
