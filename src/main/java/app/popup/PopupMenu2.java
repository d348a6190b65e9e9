package app.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrebex.quickpicgallery.ModelUtils.DialogUtils;
import com.garrebex.quickpicgallery.R;

/**
 * A small popup list of PopupItems shown under an anchor view. A tap on an item reports its
 * position and action id to the OnItemClickListener and closes the list.
 */
public class PopupMenu2 {
    private Activity activity;
    private LinearLayout list;
    private PopupWindow window;
    private OnItemClickListener itemClickListener;
    private OnDismissListener dismissListener;

    public interface OnItemClickListener {
        void onItemClick(PopupMenu2 popupMenu, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * orientation is LinearLayout's: 1 (vertical) lists the items one under another.
     */
    public PopupMenu2(Activity activity, int orientation) {
        this.activity = activity;
        list = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.popup_menu2, null);
        list.setOrientation(orientation);
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void addItem(final PopupItem item) {
        final int pos = list.getChildCount();
        TextView view = (TextView) LayoutInflater.from(activity).inflate(R.layout.popup_item, list, false);
        view.setText(item.getTitle());
        view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(PopupMenu2.this, pos, item.getActionId());
                }
                DialogUtils.dismissPopupSafely(window);
            }
        });
        list.addView(view);
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }
}
