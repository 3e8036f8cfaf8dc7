/*
 * Plain holder that Gson fills by field name. Each getter returns its string as read, and it is
 * null when the JSON lacks that key.
 */
package com.brilavo.Adapter;

/**
 * One banner of the "Slider" list, as Gson reads it: its text, its image (or video) name under
 * assets/, and the address it opens when tapped.
 */
public class BannersModel {

    String text;
    String image;
    String onclick;

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getOnclick() {
        return onclick;
    }
}
