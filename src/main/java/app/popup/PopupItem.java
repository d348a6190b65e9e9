package app.popup;

import android.graphics.drawable.Drawable;

/**
 * One entry of a PopupMenu2: the action id reported on a tap, its title and an optional icon.
 */
public class PopupItem {
    private int actionId;
    private String title;
    private Drawable icon;

    public PopupItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
