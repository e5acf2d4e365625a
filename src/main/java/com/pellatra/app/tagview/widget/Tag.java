/*
 * Serializable data holder for one tag: an int id and a title, a checked flag, and three int
 * values for a background and left and right drawables, each read and written through plain
 * getters and setters.
 */
package com.pellatra.app.tagview.widget;

import java.io.Serializable;

public class Tag implements Serializable {
    /**
     * Fixed stream version id; changing it makes data serialized under the old id fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 2684657309332033242L;
    private int backgroundResId;
    private int id;

    private int leftDrawableResId;
    private int rightDrawableResId;

    private boolean isChecked;
    private String title;

    /**
     * Leaves id and the three drawable ints at 0, the flag false and the title null until setters
     * run.
     */
    public Tag() {
        super();
    }

    /**
     * Sets only id and title; the checked flag starts false and the other ints start at 0.
     */
    public Tag(int id, String title) {
        super();
        this.id = id;
        this.title = title;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public int getId() {
        return id;
    }

    public int getLeftDrawableResId() {
        return leftDrawableResId;
    }

    public int getRightDrawableResId() {
        return rightDrawableResId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLeftDrawableResId(int leftDrawableResId) {
        this.leftDrawableResId = leftDrawableResId;
    }

    public void setRightDrawableResId(int rightDrawableResId) {
        this.rightDrawableResId = rightDrawableResId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
