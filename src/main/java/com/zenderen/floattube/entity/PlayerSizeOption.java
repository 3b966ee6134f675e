/*
 * Holds a single size choice: a label plus a width ratio that callers read through getRatio when
 * they size the popup player.
 */
package com.zenderen.floattube.entity;

/**
 * One choice of the popup player size dialog: a label and the player width as a fraction of the
 * screen width. The dialog shows toString().
 */
public class PlayerSizeOption {
    private String title;
    private float ratio;

    public PlayerSizeOption(String title, float ratio) {
        this.title = title;
        this.ratio = ratio;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * Only the title is shown, so two options with the same title look identical in the dialog
     * even if their ratios differ.
     */
    @Override
    public String toString() {
        return title;
    }
}
