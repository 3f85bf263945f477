// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.button;

import com.zomato.ui.atomiclib.data.image.Border;

/**
 * A pill-shaped button: a button with its own border and an optional elevation.
 */
public class PillButtonData extends ButtonData {

    private Border border;
    private Boolean shouldShowElevation;

    public PillButtonData() {
    }

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    public Boolean getShouldShowElevation() {
        return shouldShowElevation;
    }

    public void setShouldShowElevation(Boolean shouldShowElevation) {
        this.shouldShowElevation = shouldShowElevation;
    }
}
