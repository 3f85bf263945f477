// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.atom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Holds the size step of a tag (1 smallest .. 4 largest, 0 unset). Written in Java so callers
 * may use both the property form and the setter form of tagSize on ZTag.
 */
public abstract class BaseTagView extends AppCompatTextView {

    private int tagSize;

    public BaseTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getTagSize() {
        return tagSize;
    }

    public void setTagSize(int tagSize) {
        this.tagSize = tagSize;
        onTagSizeChanged(tagSize);
    }

    protected abstract void onTagSizeChanged(int tagSize);
}
