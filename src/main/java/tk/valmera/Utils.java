package tk.valmera;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Keeps the map's camera position between screens, so the save screens start where the user
 * looked last.
 */
public class Utils {
    private static final String PREFERENCES_MAP = "map";

    /**
     * The camera position saved last, or null when none was saved.
     */
    public static CameraPosition loadMapPosition(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_MAP, Context.MODE_PRIVATE);
        if (!preferences.contains("latitude")) {
            return null;
        }
        LatLng target = new LatLng(Double.longBitsToDouble(preferences.getLong("latitude", 0)),
                Double.longBitsToDouble(preferences.getLong("longitude", 0)));
        return new CameraPosition(target, preferences.getFloat("zoom", 0),
                preferences.getFloat("tilt", 0), preferences.getFloat("bearing", 0));
    }

    public static void saveMapPosition(Context context, CameraPosition position) {
        context.getSharedPreferences(PREFERENCES_MAP, Context.MODE_PRIVATE).edit()
                .putLong("latitude", Double.doubleToLongBits(position.target.latitude))
                .putLong("longitude", Double.doubleToLongBits(position.target.longitude))
                .putFloat("zoom", position.zoom)
                .putFloat("tilt", position.tilt)
                .putFloat("bearing", position.bearing)
                .apply();
    }
}
