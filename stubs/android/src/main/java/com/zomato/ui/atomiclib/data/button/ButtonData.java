// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.button;

import com.zomato.ui.atomiclib.data.ColorData;
import com.zomato.ui.atomiclib.data.IconData;
import com.zomato.ui.atomiclib.data.IdentificationData;
import com.zomato.ui.atomiclib.data.action.ActionItemData;
import com.zomato.ui.atomiclib.data.config.LayoutConfigData;
import com.zomato.ui.atomiclib.data.text.TextSizeData;
import com.zomato.ui.atomiclib.uitracking.TrackingDataProvider;
import java.io.Serializable;
import java.util.List;

/**
 * A button as the server sends it. type is "solid", "outline" or "text"; size is "small",
 * "medium" or "large"; isActionDisabled is 1 while the button must not act. Written in Java so
 * callers may use both the property form and the setter form.
 */
public class ButtonData implements Serializable, TrackingDataProvider {

    private String text;
    private ColorData color;
    private ColorData bgColor;
    private ColorData borderColor;
    private String type;
    private String size;
    private TextSizeData font;
    private IconData prefixIcon;
    private IconData suffixIcon;
    private ActionItemData clickAction;
    private List<ActionItemData> secondaryClickActions;
    private LayoutConfigData layoutConfig;
    private IdentificationData identificationData;
    private Integer isActionDisabled;

    public ButtonData() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ColorData getColor() {
        return color;
    }

    public void setColor(ColorData color) {
        this.color = color;
    }

    public ColorData getBgColor() {
        return bgColor;
    }

    public void setBgColor(ColorData bgColor) {
        this.bgColor = bgColor;
    }

    public ColorData getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(ColorData borderColor) {
        this.borderColor = borderColor;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public TextSizeData getFont() {
        return font;
    }

    public void setFont(TextSizeData font) {
        this.font = font;
    }

    public IconData getPrefixIcon() {
        return prefixIcon;
    }

    public void setPrefixIcon(IconData prefixIcon) {
        this.prefixIcon = prefixIcon;
    }

    public IconData getSuffixIcon() {
        return suffixIcon;
    }

    public void setSuffixIcon(IconData suffixIcon) {
        this.suffixIcon = suffixIcon;
    }

    public ActionItemData getClickAction() {
        return clickAction;
    }

    public void setClickAction(ActionItemData clickAction) {
        this.clickAction = clickAction;
    }

    public List<ActionItemData> getSecondaryClickActions() {
        return secondaryClickActions;
    }

    public void setSecondaryClickActions(List<ActionItemData> secondaryClickActions) {
        this.secondaryClickActions = secondaryClickActions;
    }

    public LayoutConfigData getLayoutConfig() {
        return layoutConfig;
    }

    public void setLayoutConfig(LayoutConfigData layoutConfig) {
        this.layoutConfig = layoutConfig;
    }

    public IdentificationData getIdentificationData() {
        return identificationData;
    }

    public void setIdentificationData(IdentificationData identificationData) {
        this.identificationData = identificationData;
    }

    public Integer getIsActionDisabled() {
        return isActionDisabled;
    }

    public void setIsActionDisabled(Integer isActionDisabled) {
        this.isActionDisabled = isActionDisabled;
    }
}
