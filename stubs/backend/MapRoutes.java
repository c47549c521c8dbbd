/* Part of the stand-in for the app's backend (stubs/backend): the map service's reverse geocoder, which can't be had.
   The moment editor's place picker (ReverseGeocoder) asks api.map.baidu.com's GET /geocoder/v2/?location=LAT,LNG&pois=1
   &callback=renderReverse&output=json (with a key and signature it hides; ignored here); the address setting sends it
   to this server at the same path. The answer is renderReverse({...}) with what ReverseGeocodeResponse reads: status,
   result.addressComponent (city, district) and result.pois (name, addr), from the places stored in the "places" table
   (name, addr, city, district, lat, lng): the places within POI_RADIUS metres of the asked location, nearest first,
   and the city and district of the stored place nearest to it when that one is within CITY_REACH metres (none
   otherwise, as with no place stored). Nothing in the app stores a place. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class MapRoutes {

    /** How far from the asked location a stored place counts as near (the map service's default radius). */
    static final double POI_RADIUS = 1000;

    /** How far from the asked location a stored place still tells its city and district: 50 km, about a city's reach
     (a city's districts lie within some tens of km of each other). */
    static final double CITY_REACH = 50000;

    private MapRoutes() {
    }

    /** The script that GET /geocoder/v2/ answers for these query parameters. */
    static String reverseGeocode(Store store, Map<String, String> params) {
        String callback = params.getOrDefault("callback", "renderReverse");
        String[] at = params.getOrDefault("location", "").split(",");
        JsonObject answer;
        try {
            double lat = Double.parseDouble(at[0].trim());
            double lng = Double.parseDouble(at[1].trim());
            List<JsonObject> places = store.table("places").all();
            places.sort(Comparator.comparingDouble(p -> metres(lat, lng, p)));
            JsonArray pois = new JsonArray();
            for (JsonObject p : places) {
                if (metres(lat, lng, p) <= POI_RADIUS) {
                    pois.add(Json.obj("name", Json.str(p, "name"), "addr", Json.str(p, "addr"),
                            "point", Json.obj("x", p.get("lng").getAsDouble(), "y", p.get("lat").getAsDouble()),
                            "distance", String.valueOf(Math.round(metres(lat, lng, p)))));
                }
            }
            JsonObject area = Json.copy(places.isEmpty() || metres(lat, lng, places.get(0)) > CITY_REACH ? new JsonObject() : places.get(0), Json.obj("city", "", "district", ""), "city", "district");
            answer = Json.obj("status", 0, "result", Json.obj("location", Json.obj("lat", lat, "lng", lng), "addressComponent", area, "pois", pois));
        } catch (RuntimeException e) {
            answer = Json.obj("status", 2, "message", "Request Parameter Error:location");
        }
        return callback + "(" + answer + ")";
    }

    /** The distance in metres between a location and a stored place (great circle). */
    private static double metres(double lat, double lng, JsonObject place) {
        double a = Math.toRadians(lat);
        double b = Math.toRadians(place.get("lat").getAsDouble());
        double dLng = Math.toRadians(place.get("lng").getAsDouble() - lng);
        double h = Math.pow(Math.sin((b - a) / 2), 2) + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
