package app.model;

/**
 * A colour filter offered by the editor: its name and the drawable shown for it.
 */
public class FilterItem {
    private String name;
    private int image;

    public FilterItem(String name, int image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }
}
