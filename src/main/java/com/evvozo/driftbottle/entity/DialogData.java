/*
 * Serializable item for a dialog list. It shows either a string resource or custom text, chosen by
 * useString, with optional icon, red point, gray text and new badge flags.
 */
package com.evvozo.driftbottle.entity;

import java.io.Serializable;

public class DialogData implements Serializable {

    private static final long serialVersionUID = 1L;

    public int itemIcon; // 图标

    /**
     * Holds an int, such as a string resource, and is used when useString is false.
     */
    public int itemName; // 文字

    public String itemNameString; // 内容

    public boolean isShowRedPoint; // 是否显示红点

    public boolean useString; // 是否使用自定义内容

    public boolean isGrayText; // 灰色字体

    public boolean isShowNew; // NEW图标

    public DialogData(int itemIcon, int itemName) {
        this.itemIcon = itemIcon;
        this.itemName = itemName;
        this.useString = false;
    }

    public DialogData(int itemName) {
        this.itemName = itemName;
        this.useString = false;
    }

    /**
     * Only this constructor sets custom text; passing false still leaves the item on the int name.
     */
    public DialogData(String itemName, boolean useString) {
        this.itemNameString = itemName;
        this.useString = useString;
    }

    @Override
    public String toString() {
        // The custom text and the gray and new flags are left out of the log string.
        return "DialogData [itemIcon=" + itemIcon + ", itemName=" + itemName + ", isShowRedPoint=" + isShowRedPoint + "]";
    }

    public DialogData() {
    }
}
