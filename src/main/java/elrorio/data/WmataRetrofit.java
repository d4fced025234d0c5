/*
 * Adds nothing to ParentRetrofit beyond its constructor; callers use getRetrofit to create their
 * own service interfaces.
 */
package elrorio.data;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WmataRetrofit extends ParentRetrofit {

    public WmataRetrofit(@Nullable final OkHttpClient okHttpClient, @NotNull final String sourceURL) {
        super(okHttpClient, sourceURL);
    }
}
