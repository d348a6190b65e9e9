/*
 * ImageView that runs the shared PIN animations: selecting it fades it in from 20% opacity, and
 * shake() jiggles it sideways.
 */
package com.garrebex.quickpicgallery.PrivateLockModule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PinImageView extends ImageView {

    public PinImageView(Context context) {
        super(context);
    }

    public PinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void shake() {
        PinAnimations.shake(this);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // Only turning selection on animates; deselecting just updates the state with no fade.
        if (selected) {
            PinAnimations.fadeIn(this);
        }
    }

}
