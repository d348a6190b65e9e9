/*
 * Deprecated callback interface with two hooks: one receives a GlideBuilder to configure, the
 * other a built Glide instance and its Registry.
 */
package app.imageconfig;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

@Deprecated
public interface LoaderCallback {
    void onConfigure(Context context, GlideBuilder builder);

    void onLoaderAttached(Context context, Glide glide,
                                 Registry registry);
}
