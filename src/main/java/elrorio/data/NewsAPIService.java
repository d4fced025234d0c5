/*
 * Retrofit contract that requests the base URL itself and passes the wanted output format as the
 * outputType query parameter.
 */
package elrorio.data;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface NewsAPIService {

    @GET(".")
    Observable<NewsEntries> getNews(@Query("outputType") String outputType);

    final class OutputType {
        public static OutputType INSTANCE = new OutputType();
        public static String JSON = "jsonFront";

        private OutputType() {
        }
    }
}
