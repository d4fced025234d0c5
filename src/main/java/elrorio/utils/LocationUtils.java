/*
 * Geographic helpers: the straight-line distance in miles between two coordinates, rounded to two
 * decimals, and a loader that parses a train line's stations from JSON with Gson, read from either
 * the class path or app assets. readStream is the text reader the loader uses.
 */
package elrorio.utils;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import elrorio.data.StationItem;
import elrorio.data.TrainLine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;

public class LocationUtils {
    public static LocationUtils instance;

    /**
     * new BigDecimal(double) takes the double's exact binary value before rounding half up; e.g.
     * 0.125 is exact and rounds to 0.13.
     */
    private static double roundToTwoDecimals(double val) {
        return new BigDecimal(val).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double distanceMiles(double lat1, double lng1, double lat2, double lng2) {
        Location locA = new Location("");
        locA.setLatitude(lat1);
        locA.setLongitude(lng1);

        Location locB = new Location("");
        locB.setLatitude(lat2);
        locB.setLongitude(lng2);

        // distanceTo gives meters, and 0.000621371192 miles per meter turns 1609.344 m into 1.00
        // mi.
        double distance = locB.distanceTo(locA) * 0.000621371192;
        return LocationUtils.roundToTwoDecimals(distance);
    }

    public static LocationUtils getInstance() {
        if (instance == null) {
            instance = new LocationUtils();
        }

        return instance;
    }

    /**
     * Read from which source?  Either from resources or from assets.
     * fromResources = true; from resources
     * fromResources = false; from assets
     */
    @SuppressWarnings("UnusedDeclaration")
    public static StationItem[] loadStations(String path, boolean fromResources, Context context) {
        // Stays null on any read or parse failure, so callers must check the result.
        StationItem[] stations = null;
        String json;

        // Sanity check
        if (fromResources || context != null) {
            // Class-path loading needs no context but asset loading does, so with fromResources
            // false and a null context the method returns null without reading.
            try {
                InputStream is;
                if (fromResources) {
                    is = LocationUtils.getInstance().getClass().getClassLoader()
                            .getResourceAsStream(path);
                } else {
                    is = context.getAssets().open(path);
                }

                json = readStream(is);
                stations = new com.google.gson.GsonBuilder()
                        .create()
                        .fromJson(json, TrainLine.class)
                        .getStations();
            } catch (Exception e) {
                if (fromResources) {
                    System.out.println(LocationUtils.class.getSimpleName() + " " + e);
                } else {
                    Log.e(LocationUtils.class.getSimpleName(), "", e);
                }
            }
        }

        return stations;
    }

    public static String readStream(InputStream is) throws IOException {
        // Returns null for a null stream, such as a class-path resource that was not found.
        String content = null;
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            // readLine drops line breaks and lines are joined directly, which keeps JSON valid
            // because its line breaks are only whitespace.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();

            content = sb.toString();
        }

        return content;
    }
}
