/*
 * Builds a NewsAPIService from the Retrofit instance ParentRetrofit sets up for the given client
 * and base URL.
 */
package elrorio.data;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Retrofit;

public final class NewsRetrofit extends ParentRetrofit {

    public NewsRetrofit(@Nullable final OkHttpClient okHttpClient, @NotNull final String sourceURL) {
        super(okHttpClient, sourceURL);
    }

    @Nullable
    public final NewsAPIService createNewsAPIService() {
        final Retrofit retrofit = getRetrofit();
        // Null when setRetrofit has cleared the inherited instance.
        return retrofit != null ? retrofit.create(NewsAPIService.class) : null;
    }
}
