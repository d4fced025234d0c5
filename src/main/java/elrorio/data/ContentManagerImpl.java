/*
 * Implements ContentManager by forwarding live-data requests to Retrofit services held by a
 * NetworkService, and by answering station, trip and favorite queries from a lazily built MetroMap
 * and from SharedPreferences. init must run first: it stores the context that preferences and the
 * map use, and it creates the NetworkService. Network methods return null while the service or the
 * specific API is missing. Most local methods wrap their work in Observable.fromCallable, so it
 * runs only on subscription, on whatever scheduler the caller picks. One cached map is shared by
 * every station and trip method.
 */
package elrorio.data;

import android.content.Context;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public final class ContentManagerImpl implements ContentManager {

    /**
     * Marked NotNull but unset until init or setContext runs; the preference and map methods
     * dereference it.
     */
    @NotNull
    public Context context;
    /**
     * Preferences file and key under which the favorite station codes are stored as a string set.
     */
    private final String prefsFile = "elrorio.newviews.prefsFile";
    private final String prefsKeyStationFavorites = "elrorio.newviews.prefsKey.stationFavorites";
    /**
     * Created by init through setupNetworkService; while it is null, every network-backed method
     * returns null.
     */
    @Nullable
    private NetworkService networkService;

    /**
     * Cache filled by retrieveMetroMap on first use; until then it is null, so getMetroMap can
     * return null.
     */
    private MetroMap metroMap;

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    public final void setContext(@NotNull final Context context) {
        this.context = context;
    }

    /**
     * Builds the map only on the first call, so that call's testMode decides the map for every
     * later caller; the station list and station map helpers pass false.
     */
    @NotNull
    private MetroMap retrieveMetroMap(final boolean testMode) {
        if (metroMap == null) {
            final MetroMapCreator mapCreator = new MetroMapCreator(this.context, testMode);
            mapCreator.createMetroMap();
            this.metroMap = mapCreator.getMap();
        }

        return this.metroMap;
    }

    @Nullable
    public final MetroMap getMetroMap() {
        return metroMap;
    }

    public final void setMetroMap(@Nullable final MetroMap metroMap) {
        this.metroMap = metroMap;
    }

    @Nullable
    public final NetworkService getNetworkService() {
        return networkService;
    }

    public final void setNetworkService(@Nullable final NetworkService networkService) {
        this.networkService = networkService;
    }

    @Override
    public void init(@NotNull final Context context) {
        this.context = context;
        this.setupNetworkService();
    }

    /**
     * Returns null when the service or its next-train API is absent; otherwise it returns the
     * Retrofit Observable, whose request starts on subscription.
     */
    @Nullable
    @Override
    public Observable<NextTrains> getNextTrains(@Nullable final String fromStationCode) {
        // Copies the field to a local so the null check and the call use the same instance.
        final NetworkService networkService = this.networkService;
        if (networkService != null) {
            final WmataService nextTrainAPI = networkService.getNextTrainAPI();
            if (nextTrainAPI != null) {
                return nextTrainAPI.getNextTrain(fromStationCode);
            }
        }
        return null;
    }

    @Nullable
    @Override
    public Observable<WMATAIncidents> getWmataRailIncidents() {
        final NetworkService networkService = this.networkService;
        if (networkService != null) {
            final WmataService wmataRetrofitService = networkService.getWmataRetrofitService();
            if (wmataRetrofitService != null) {
                return wmataRetrofitService.getRailIncidents();
            }
        }
        return null;
    }

    @Nullable
    @Override
    public Observable<StationToStationInfos> getStationToStationInformation(@NotNull final String fromStationCode,
            @NotNull final String toStationCode) {
        final NetworkService networkService = this.networkService;
        if (networkService != null) {
            // Station-to-station data comes from the next-train API, not from the incidents
            // service used above.
            final WmataService nextTrainAPI = networkService.getNextTrainAPI();
            if (nextTrainAPI != null) {
                return nextTrainAPI.getStationToStationInformation(fromStationCode, toStationCode);
            }
        }
        return null;
    }

    @Nullable
    @Override
    public Observable<NewsEntries> getNews() {
        final NetworkService networkService = this.networkService;
        if (networkService != null) {
            final NewsAPIService newsAPI = networkService.getNewsAPI();
            if (newsAPI != null) {
                return newsAPI.getNews(NewsAPIService.OutputType.JSON);
            }
        }
        return null;
    }

    @Nullable
    @Override
    public Observable<AlertItem[]> getAlerts() {
        final NetworkService networkService = this.networkService;
        if (networkService != null) {
            final AlertsAPIService alertsAPI = networkService.getAlertsAPI();
            if (alertsAPI != null) {
                return alertsAPI.getAlerts();
            }
        }
        return null;
    }

    @NotNull
    @Override
    public Observable<List<StationItem>> getStations() {
        // fromCallable defers building and sorting the list until subscription, so a first
        // MetroMap load happens on the subscribing thread.
        return Observable.fromCallable(new Callable<List<StationItem>>() {
            @Override
            public List<StationItem> call() {
                return getSortedStationsList();
            }
        });
    }

    @NotNull
    @Override
    public Observable<Map<String, StationItem>> getStationsMap() {
        return Observable.fromCallable(new Callable<Map<String, StationItem>>() {
            @Override
            public Map<String, StationItem> call() {
                return generateStationsMap();
            }
        });
    }

    /**
     * Unlike the itinerary methods, this builds the map and computes the result right away on the
     * calling thread; Observable.just only hands back the finished value.
     */
    @NotNull
    @Override
    public Observable<TripPlannerResult> getTripPlanner(@NotNull final StationItem fromStation, @NotNull final StationItem toStation,
                           final boolean testMode) {
        final Context incomingContext = this.context;

        final MetroMap metroMap = retrieveMetroMap(testMode);
        return Observable.just(new TripPlannerHelper(incomingContext, testMode, metroMap)
                    .getTripPlannerResult(fromStation, toStation));
    }

    @NotNull
    @Override
    public Observable<List<TravelItinerary>> getTravelItineraries(@NotNull final String fromStation, @NotNull final String toStation,
            final boolean testMode) {
        return Observable.fromCallable(new Callable<List<TravelItinerary>>() {
            @Override
            public List<TravelItinerary> call() {
                // A new TripPlannerHelper is made for each subscription; only the MetroMap is
                // reused.
                return new TripPlannerHelper(getContext(), testMode, retrieveMetroMap(testMode))
                        .getTravelItineraries(fromStation, toStation);
            }
        });
    }

    @NotNull
    @Override
    public Observable<List<List<TravelItinerary>>> getTravelItinerariesList(@NotNull final String fromStation,
            @NotNull final String toStation, final boolean testMode) {
        return Observable.fromCallable(new Callable<List<List<TravelItinerary>>>() {
            @Override
            public List<List<TravelItinerary>> call() {
                return new TripPlannerHelper(getContext(), testMode, retrieveMetroMap(testMode))
                        .getTravelItinerariesList(fromStation, toStation);
            }
        });
    }

    /**
     * Deferred through fromCallable: preferences change only once the Observable is subscribed,
     * and it emits Unit after the write is done.
     */
    @NotNull
    @Override
    public Observable<Unit> toggleStationFavoriteStatus(@Nullable final String stationCode) {
        return Observable.fromCallable(new Callable<Unit>() {
            @Override
            public Unit call() {
                changeStationFavoriteStatus(stationCode);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Flips membership of one code: a saved code is removed, an unsaved one added, and null does
     * nothing. Example: saved {A01, B02} with B02 gives {A01}; with C03 gives {A01, B02, C03}.
     */
    private void changeStationFavoriteStatus(@Nullable final String stationCode) {
        if (stationCode != null) {
            final Set<String> savedFavorites = getAllFavoritesSavedInSharedPrefs();
            // Copies the set because Android forbids modifying the instance getStringSet returns;
            // changes made to that instance are not sure to be stored.
            final Set<String> allFavorites = new LinkedHashSet<>(savedFavorites);
            if (savedFavorites.contains(stationCode)) {
                allFavorites.remove(stationCode);
            } else {
                allFavorites.add(stationCode);
            }

            // commit writes synchronously, so the new set is stored before the Callable returns
            // Unit.
            context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE).edit()
                    .putStringSet(prefsKeyStationFavorites, allFavorites)
                    .commit();
        }
    }

    @NotNull
    @Override
    public Observable<Set<String>> getFavoriteStations() {
        return Observable.fromCallable(new Callable<Set<String>>() {
            @Override
            public Set<String> call() {
                return getAllFavoritesSavedInSharedPrefs();
            }
        });
    }

    /**
     * Returns an empty set when nothing has been saved yet; callers must treat the result as
     * read-only.
     */
    private Set<String> getAllFavoritesSavedInSharedPrefs() {
        return context
                .getSharedPreferences(prefsFile, Context.MODE_PRIVATE)
                .getStringSet(prefsKeyStationFavorites, Collections.<String>emptySet());
    }

    /**
     * Copies the map's values into a new list and sorts it by station name with String.compareTo,
     * so the order is case-sensitive: "Anacostia" comes before "Brookland", and any
     * uppercase-initial name comes before a lowercase one.
     */
    private List<StationItem> getSortedStationsList() {
        final List<StationItem> stations = new ArrayList<>(retrieveMetroMap(false).getStationNameMap().values());
        Collections.sort(stations, new Comparator<StationItem>() {
            @Override
            public int compare(StationItem first, StationItem second) {
                return first.getName().compareTo(second.getName());
            }
        });
        return stations;
    }

    /**
     * Returns the map's station-name map as MetroMap provides it, with the map built using
     * testMode false.
     */
    private Map<String, StationItem> generateStationsMap() {
        return retrieveMetroMap(false).getStationNameMap();
    }

    /**
     * Creates the NetworkService only when none exists, so repeated init calls keep the first
     * service, including one set through setNetworkService.
     */
    private void setupNetworkService() {
        if (networkService == null) {
            networkService = new NetworkService(context);
        }
    }
}
