/*
 * Retrofit contract that fetches the alert list as a JSON array.
 */
package elrorio.data;

import retrofit2.http.GET;

import rx.Observable;

public interface AlertsAPIService {

    @GET("ios-config/dc-rider/safetrack/safetrack.json")
    Observable<AlertItem[]> getAlerts();
}
