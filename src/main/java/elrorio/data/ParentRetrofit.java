/*
 * Builds one Retrofit instance for a base URL, with RxJava call adapters and a Gson converter that
 * parses Date fields; subclasses turn it into typed API services.
 */
package elrorio.data;

import com.google.gson.GsonBuilder;

import java.text.DateFormat;
import java.util.Date;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ParentRetrofit {

    @Nullable
    private Retrofit retrofit;

    public ParentRetrofit(@Nullable final OkHttpClient okHttpClient, @NotNull final String sourceURL) {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        // Date fields are parsed by DateTimeDeserializer, given the medium date style and the
        // medium time style.
        gsonBuilder.registerTypeAdapter(Date.class, new DateTimeDeserializer(DateFormat.MEDIUM, DateFormat.MEDIUM));

        // With no client passed, Retrofit creates its own default OkHttpClient; otherwise the
        // caller's client is used with whatever settings it carries.
        if (okHttpClient == null) {
            // Retrofit requires the base URL to end in a slash and throws on an invalid one.
            this.retrofit = new Retrofit.Builder()
                    .baseUrl(sourceURL)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create())).build();

        } else {
            this.retrofit = new Retrofit.Builder()
                    .baseUrl(sourceURL)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create())).client(okHttpClient).build();

        }
    }

    @Nullable
    public final Retrofit getRetrofit() {
        return this.retrofit;
    }

    public final void setRetrofit(@Nullable final Retrofit retrofit) {
        this.retrofit = retrofit;
    }

}
