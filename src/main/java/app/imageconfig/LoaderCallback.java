package app.imageconfig;

import android.content.Context;

import h1.c_2;
import h1.d_2;
import h1.h_2;

@Deprecated
public interface LoaderCallback {
    /**
     * Deprecated; each callback receives the context alongside the builder or the registry.
     */
    void onConfigure(Context context, d_2 builder);

    void onLoaderAttached(Context context, c_2 glide,
                                 h_2 registry);
}
