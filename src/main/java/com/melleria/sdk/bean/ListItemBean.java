/*
 * Mutable view model for one list row: label, bound flag, three int ids and a string tag.
 */
package com.melleria.sdk.bean;

/**
 * One row of the account connect list.
 */
public class ListItemBean {

    private String itemName;
    /**
     * bind defaults to false and the int ids to 0 until their setters run.
     */
    private boolean bind;
    private int iconId;
    private int textColorId;
    private int backgroundId;
    /**
     * tag is free text stored unchanged; nothing here ties it to the row's other values.
     */
    private String tag;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setTextColorId(int textColorId) {
        this.textColorId = textColorId;
    }

    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
