// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.interfaces;

/**
 * Data whose item gets a shadow from the list's background decoration. Written in Java so
 * callers may use both the property form and the setter form.
 */
public interface ShadowDecorationInterface {

    Boolean getShouldAddShadow();

    void setShouldAddShadow(Boolean shouldAddShadow);
}
