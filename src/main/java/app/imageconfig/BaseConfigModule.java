/*
 * Abstract Glide library module with an empty configure hook and an isEnabled that always returns
 * true.
 */
package app.imageconfig;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.LibraryGlideModule;

public abstract class BaseConfigModule extends LibraryGlideModule {

    public void configure(Context context, GlideBuilder builder) {

    }

    public boolean isEnabled() {
        return true;
    }
}
