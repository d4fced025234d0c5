/*
 * Declares what the UI layer calls for train, incident, news and alert feeds, station lists, trip
 * planning and favorites, all as RxJava Observables.
 */
package elrorio.data;

import android.content.Context;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Interface to the model layer: stations, trip planning, favorites and network data.
 */
public interface ContentManager {

    /**
     * ContentManagerImpl needs this before any other call, because here it stores the context and
     * creates its network service.
     */
    void init(@NotNull final Context context);

    /**
     * Network-backed methods return a nullable Observable, so callers must check for null before
     * subscribing.
     */
    @Nullable Observable<NextTrains> getNextTrains(@Nullable final String fromStationCode);

    @Nullable Observable<WMATAIncidents> getWmataRailIncidents();

    @Nullable Observable<NewsEntries> getNews();

    @Nullable Observable<AlertItem[]> getAlerts();

    @Nullable Observable<StationToStationInfos> getStationToStationInformation(@NotNull final String fromStationCode,
                                                                               @NotNull final String toStationCode);

    @NotNull Observable<List<StationItem>> getStations();

    @NotNull Observable<Map<String,StationItem>> getStationsMap();

    @NotNull
    Observable<TripPlannerResult> getTripPlanner(@NotNull final StationItem fromStation, @NotNull final StationItem toStation,
                                                 final boolean testMode);

    @NotNull Observable<Unit> toggleStationFavoriteStatus(@Nullable final String stationName);

    @NotNull Observable<Set<String>> getFavoriteStations();

    /**
     * Takes station strings, unlike getTripPlanner; the List variant below wraps itineraries in an
     * outer list whose grouping the trip planner decides, and testMode is passed through to it.
     */
    @NotNull Observable<List<TravelItinerary>> getTravelItineraries(@NotNull final String fromStation, @NotNull final String toStation, final boolean testMode);

    @NotNull
    Observable<List<List<TravelItinerary>>> getTravelItinerariesList(@NotNull final String fromStation, @NotNull final String toStation, final boolean testMode);
}
