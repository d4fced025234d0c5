package elrorio.lookup;

import android.database.Cursor;

import elrorio.database.DatabaseManager;
import elrorio.model.FavoriteItem;

/**
 * Finds the station whose spot on the map image holds a point, in image pixels.
 */
public final class StationLookup {

    public static FavoriteItem findStation(String x, String y) {
        Cursor cursor = DatabaseManager.getMainDatabase().rawQuery(
                "SELECT name, title, codes FROM station_spots WHERE ? BETWEEN x_min AND x_max AND ? BETWEEN y_min AND y_max LIMIT 1",
                new String[]{x, y});
        try {
            return cursor.moveToFirst() ? new FavoriteItem(cursor.getString(0), cursor.getString(1), cursor.getString(2)) : null;
        } finally {
            cursor.close();
        }
    }
}
