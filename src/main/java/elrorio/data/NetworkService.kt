/*
 * Builds one OkHttpClient at construction, with a 3 MiB disk cache in the app's cache directory
 * and an interceptor that, when the device reports no connection, asks only for cached responses
 * up to a week stale. The news and alerts services are built lazily on that client and then
 * reused. The rail service is built from its own Retrofit, which is given null rather than this
 * client, and a fresh service object is created on every call. Every base URL can be overridden
 * through a system property, with a default otherwise.
 */
package elrorio.data

import android.content.Context
import android.net.ConnectivityManager

import java.io.File

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import retrofit2.Retrofit

/**
 * The base URLs of the rail API, the news feed and the alerts feed can be set with the system
 * properties elrorio.wmata.url, elrorio.news.url and elrorio.alerts.url.
 *
 * Builds the shared cached OkHttpClient at construction. The news and alerts services use this
 * client.
 */
class NetworkService(context: Context) {

    var cache: Cache? = null
    var client: OkHttpClient? = null
    var context: Context
    var newsAPIService: NewsAPIService? = null
    var alertsAPIService: AlertsAPIService? = null
    /**
     * 3 * 1024 * 1024 = 3,145,728 bytes.
     */
    val SIZE_OF_CACHE: Long = 3 * 1024 * 1024 // 3 MiB

    val HEADER_KEY_CACHE_CONTROL = "Cache-Control"
    /**
     * The maximum staleness in seconds is appended to this prefix.
     */
    val HEADER_VALUE_MAX_STALE = "public, only-if-cached, max-stale="

    var wmataRetrofit: Retrofit? = null

    init {
        this.context = context
        setup()
    }

    /**
     * The first call builds the service and keeps it; setup runs again first if client was
     * cleared.
     */
    fun getAlertsAPI(): AlertsAPIService? {
        if (alertsAPIService != null) {
            return alertsAPIService
        } else {
            if (client == null) {
                setup()
            }
            alertsAPIService = AlertsRetrofit(client, System.getProperty("elrorio.alerts.url", "http://ipad-s3.washingtonpost.com/native/")).createAlertsAPIService()
            return alertsAPIService
        }
    }

    /**
     * If the cache cannot be created, the error is swallowed and null is returned, so the client
     * is built without a cache; a later call tries again.
     */
    fun getCache(context: Context): Cache? {
        if (cache == null) {
            try {
                cache = Cache(File(context.getCacheDir(), "http"), SIZE_OF_CACHE)
            } catch (e: Exception) {
            }

        }
        return cache
    }

    /**
     * Once a client exists, it is returned and the cache argument is ignored.
     */
    fun getClient(cache: Cache?): OkHttpClient? {

        if (client != null) {
            return client;
        } else {
            val interceptor = object : Interceptor {
                override fun intercept(chain: Interceptor.Chain?): Response? {
                    if (chain == null) {
                        return null
                    }
                    var request: Request = chain.request()
                    var networkAvailable = isConnectedOrConnecting(context)
                    if (!networkAvailable) {
                        // 60 * 60 * 24 * 7 = 604,800 seconds, so the header becomes "public,
                        // only-if-cached, max-stale=604800". OkHttp then answers from the cache
                        // or, when nothing is cached, with a 504 and no network call.
                        val maxStale = 60 * 60 * 24 * 7
                        request = request.newBuilder().header(HEADER_KEY_CACHE_CONTROL, HEADER_VALUE_MAX_STALE + maxStale).build()
                    }
                    val response = chain.proceed(request)
                    return response
                }
            }

            val builder = OkHttpClient.Builder()
            // This is an application interceptor, so it rewrites the request before the cache sees
            // it.
            builder.interceptors().add(interceptor)
            builder.cache(cache)

            client = builder.build()
            return client
        }
    }

    fun getNewsAPI(): NewsAPIService? {
        if (newsAPIService != null) {
            return newsAPIService
        } else {
            if (client == null) {
                setup()
            }
            newsAPIService = NewsRetrofit(client, System.getProperty("elrorio.news.url", "https://www.washingtonpost.com/local/traffic-commuting/")).createNewsAPIService()
            return newsAPIService
        }
    }

    /**
     * Same as getWmataRetrofitService: the Retrofit is built once, but create is called on each
     * call.
     */
    fun getNextTrainAPI(): WmataService? {

        if (wmataRetrofit == null) {
            wmataRetrofit = WmataRetrofit(null, System.getProperty("elrorio.wmata.url", "https://api.wmata.com/")).retrofit
        }

        return (wmataRetrofit?.create(WmataService::class.java))

    }

    fun getWmataRetrofitService(): WmataService? {

        if (wmataRetrofit == null) {
            wmataRetrofit = WmataRetrofit(null, System.getProperty("elrorio.wmata.url", "https://api.wmata.com/")).retrofit
        }

        return (wmataRetrofit?.create(WmataService::class.java))
    }

    /**
     * Any failure in the lookup counts as offline, which switches the interceptor to cache-only
     * requests.
     */
    fun isConnectedOrConnecting(ctx: Context): Boolean {
        var connected = false
        try {
            val connectivityManager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            connected = networkInfo != null && networkInfo.isConnectedOrConnecting
        } catch (e: Exception) {
        }

        return connected
    }


    /**
     * Runs from init; because getClient returns any client that already exists, calling this again
     * does not replace it.
     */
    fun setup() {
        this.client = this.getClient(this.getCache(this.context))
    }
}
