/*
 * Two strings set through setters, with no getters in this class. The setters store the text as
 * given and do not check the HH:mm form.
 */
package io.jalrivik.basic.util.helper;

/**
 * Opening and closing time of the store as 24-hour "HH:mm" text, kept with the stored business
 * info.
 */
public class StoreOpenTime {

    private String openingTime;
    private String closingTime;

    public void setOpeningTime(String openingTime) {
        this.openingTime = openingTime;
    }

    public void setClosingTime(String closingTime) {
        this.closingTime = closingTime;
    }
}
