package app.model;

/**
 * A control of the editor's control strip: its name and its icon's drawable.
 */
public class ControlItem {
    private String name;
    private int icon;

    public ControlItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
