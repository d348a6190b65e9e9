/*
 * Dismisses dialogs and popup windows while tolerating the exceptions Android raises when a
 * window's host is gone. dismissDialogSafely checks that the dialog is showing and its Activity
 * still alive, then delegates to dismissDialog, which logs and swallows exceptions.
 * dismissPopupSafely swallows everything that dismiss throws.
 */
package com.garrebex.quickpicgallery.ModelUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.util.Log;
import android.widget.PopupWindow;

public class DialogUtils {
    public static void dismissDialogSafely(Dialog dialog) {
        Log.d("DIALOG", "Dismiss Dialog With Check");
        if (dialog != null && dialog.isShowing()) {
            // Assumes the dialog's context is a ContextWrapper; if the wrapped base context is not
            // an Activity, no lifecycle check is made and the dialog is dismissed directly.
            Context baseContext = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (baseContext instanceof Activity) {
                Activity activity = (Activity) baseContext;
                // Activity.isDestroyed exists only from API 17, so older devices test isFinishing
                // alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                } else if (activity.isFinishing()) {
                    return;
                }
            }
            dismissDialog(dialog);
        }
    }

    public static void dismissPopupSafely(PopupWindow popupWindow) {
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch (IllegalArgumentException e) {
                Log.d("POPUP", "Dismiss PopupWindow With IllegalArgumentException : " + e.getMessage());
            } catch (Exception e2) {
                Log.d("POPUP", "Dismiss PopupWindow With Exception : " + e2.getMessage());
            } catch (Throwable th) {
            }
        }
    }

    public static void dismissDialog(Dialog dialog) {
        try {
            // A null dialog throws NullPointerException here, which the Exception branch logs.
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            Log.d("DIALOG", "Dismiss Dialog With IllegalArgumentException : " + e.getMessage());
        } catch (Exception e2) {
            Log.d("DIALOG", "Dismiss Dialog With Exception : " + e2.getMessage());
        }
    }
}
