/*
 * Serializable, platform-neutral description of a map marker: id, title, description, type,
 * position, an icon given either as a drawable resource or as a Bitmap, alpha, snippet and an
 * optional MarkerTag. Values come from the full constructor or from chained setters that each
 * return this, so a marker can be built in one expression. Getters return the stored fields as
 * they are, and toString prints most of them for logging.
 */
package com.taltelin.hohoapp.exploremap.generic;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

import com.taltelin.hohoapp.exploremap.generic.model.MarkerTag;

import java.io.Serializable;

public class GenericMarkerOption implements Serializable {

    /**
     * Defaults to fully opaque; neither constructor sets it, so only alpha() changes it.
     */
    private float alpha = 1;
    private String id;
    private String title;
    private String description;
    private String type;
    private GenericLatLng position;
    /**
     * Drawable resource id; the no-argument constructor stores -1 here.
     */
    @DrawableRes
    private int icon;
    private String snippet;
    private MarkerTag markerTag;
    /**
     * Stored separately from icon, so a marker can carry both a resource id and a Bitmap.
     */
    private Bitmap bitmapIcon;

    public GenericMarkerOption(String id, String title, String description, String type, GenericLatLng position, int icon, @Nullable Bitmap bitmapIcon) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.type = type;
        this.position = position;
        this.icon = icon;
        this.bitmapIcon = bitmapIcon;
    }

    public GenericMarkerOption() {
        // Empty strings, null position, icon -1 and no bitmap; snippet and markerTag stay null
        // until set.
        this("", "", "", "", null, -1, null);
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public GenericLatLng getPosition() {
        return position;
    }

    public int getIcon() {
        return icon;
    }

    public float getAlpha() {
        return alpha;
    }

    public String getSnippet() {
        return snippet;
    }

    public Bitmap getBitmapIcon() {
        return bitmapIcon;
    }

    @Nullable
    public MarkerTag getMarkerTag() {
        return markerTag;
    }

    public GenericMarkerOption id(String id) {
        this.id = id;
        return this;
    }

    public GenericMarkerOption title(String title) {
        this.title = title;
        return this;
    }

    public GenericMarkerOption description(String description) {
        this.description = description;
        return this;
    }

    public GenericMarkerOption type(String type) {
        this.type = type;
        return this;
    }

    public GenericMarkerOption position(@Nullable GenericLatLng position) {
        this.position = position;
        return this;
    }

    /**
     * Overloads: an int sets the resource id and a Bitmap sets bitmapIcon, and neither call clears
     * the other field.
     */
    public GenericMarkerOption icon(int icon) {
        this.icon = icon;
        return this;
    }

    public GenericMarkerOption icon(Bitmap bitmapIcon) {
        this.bitmapIcon = bitmapIcon;
        return this;
    }

    public GenericMarkerOption alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public GenericMarkerOption snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public GenericMarkerOption markerTag(MarkerTag genericMarkerTag) {
        this.markerTag = genericMarkerTag;
        return this;
    }

    @Override
    public String toString() {
        String s = "GenericMarkerOption{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", type='" + type + '\'';
        // Coordinates are printed only when a position is set, so an option from the no-argument
        // constructor prints without them; icon, bitmap and tag are never printed.
        if (position!=null){
            s = s + ", latitude=" + position.latitude + ", longitude=" + position.longitude;
        }
        return s + ", alpha=" + alpha +
                ", snippet='" + snippet + '\'' +
                '}';
    }
}
