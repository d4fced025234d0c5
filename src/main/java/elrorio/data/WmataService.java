package elrorio.data;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The rail API, relative to the base URL given to WmataRetrofit.
 */
public interface WmataService {

    /**
     * stationCodes is one code or several joined with ",".
     */
    @GET("StationPrediction.svc/json/GetPrediction/{stationCodes}")
    Observable<NextTrains> getNextTrain(@Path("stationCodes") String stationCodes);

    @GET("Incidents.svc/json/Incidents")
    Observable<WMATAIncidents> getRailIncidents();

    @GET("Rail.svc/json/jSrcStationToDstStationInfo")
    Observable<StationToStationInfos> getStationToStationInformation(@Query("FromStationCode") String fromStationCode,
                                                                      @Query("ToStationCode") String toStationCode);
}
