package com.fenrevo.wunderroom.model.data;

/**
 * One entry of the background list: an image file name in the background folder, or the flag
 * entry that opens the colour selector.
 */
public class Background {
    private final String image;
    private final boolean flag;

    /**
     * The flag entry has a null image. Image entries have flag false.
     */
    public Background(String image, boolean flag) {
        this.image = image;
        this.flag = flag;
    }

    public String getImage() {
        return image;
    }

    public boolean isFlag() {
        return flag;
    }
}
