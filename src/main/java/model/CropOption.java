/*
 * An immutable value the crop screen reads to list one ratio: every field is set once in the
 * constructor and only read afterwards.
 */
package model;

/**
 * A crop ratio offered by the crop screen: its title, its icon's drawable and the ratio aspectX:aspectY.
 */
public class CropOption {
    private String title;
    private int imageResource;
    private int aspectX;
    private int aspectY;

    /**
     * The ratio is kept as two ints and is not reduced, so 4 and 3 and 8 and 6 are distinct
     * options with the same shape.
     */
    public CropOption(String title, int imageResource, int aspectX, int aspectY) {
        this.title = title;
        this.imageResource = imageResource;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    public String getTitle() {
        return title;
    }

    public int getImageResource() {
        return imageResource;
    }

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }
}
