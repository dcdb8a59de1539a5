/*
 * Holds a label and two drawable resource ids, fixed at construction. CustomDrawerAdapter shows
 * selectedImgResId for the selected row and imgResId for all the others.
 */
package io.jalrivik.basic.util;

/**
 * One drawer row: its label and the icons shown when it is not selected and when it is.
 */
public class DrawerItem {

    private String itemName;
    private int imgResId;
    private int selectedImgResId;

    public DrawerItem(String itemName, int imgResId, int selectedImgResId) {
        this.itemName = itemName;
        this.imgResId = imgResId;
        this.selectedImgResId = selectedImgResId;
    }

    public String getItemName() {
        return itemName;
    }

    public int getImgResId() {
        return imgResId;
    }

    public int getSelectedImgResId() {
        return selectedImgResId;
    }
}
