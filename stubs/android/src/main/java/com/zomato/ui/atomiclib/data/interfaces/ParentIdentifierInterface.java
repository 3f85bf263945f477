// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.interfaces;

/**
 * Data that knows the id of the parent it was listed under. Written in Java so callers may use
 * both the property form and the accessor form.
 */
public interface ParentIdentifierInterface {

    String getId();

    String getParentId();

    void setParentId(String parentId);
}
