package app.imageconfig;

import android.content.Context;

import h1.d_2;

public abstract class BaseConfigModule extends FileCopier {

    /**
     * Empty by default, so a subclass overrides it only when it needs configuration.
     */
    public void configure(Context context, d_2 builder) {

    }

    public boolean isEnabled() {
        return true;
    }
}
