/*
 * Stand-in for the online map's reverse-geocoding service: a small HTTP server on the loopback
 * address. GET ?location=lat,lng&ak=key&output=json answers with the nearest place of its list,
 * its address parts and a street number worked out from the distance to that place.
 */
package geocoder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ReverseGeocodingServer {

    /** province, city, district, area code, street, latitude, longitude */
    private static final Object[][] PLACES = {
        {"广东省", "广州市", "天河区", "440106", "天河路", 23.13, 113.33},
        {"广东省", "深圳市", "南山区", "440305", "科技园路", 22.53, 113.93},
        {"湖北省", "武汉市", "武昌区", "420106", "中山路", 30.55, 114.31},
    };

    private final HttpServer server;

    public ReverseGeocodingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/reverse_geocoding", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/reverse_geocoding";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        Map<String, Object> body = new HashMap<>();
        String[] location = params.getOrDefault("location", "").split(",");
        if (params.getOrDefault("ak", "").isEmpty() || location.length != 2) {
            body.put("status", 1);
            body.put("message", "ak and location=lat,lng are required");
        } else {
            double lat = Double.parseDouble(location[0]);
            double lng = Double.parseDouble(location[1]);
            Object[] nearest = PLACES[0];
            for (Object[] place : PLACES) {
                if (distance(place, lat, lng) < distance(nearest, lat, lng)) {
                    nearest = place;
                }
            }
            Map<String, Object> component = new HashMap<>();
            component.put("province", nearest[0]);
            component.put("city", nearest[1]);
            component.put("district", nearest[2]);
            component.put("adcode", nearest[3]);
            component.put("street", nearest[4]);
            // A real reverse geocoder reads the house number from its map data; this one computes
            // it as 1 plus the distance in degrees times 111000 over 10, cut to an integer. For
            // 30.5501,114.3102 against 30.55,114.31, the root of 0.00000005 is about 0.000224;
            // times 111000 that is 24.8, over 10 it is 2.48, giving 3号.
            component.put("street_number", (1 + (int) (Math.sqrt(distance(nearest, lat, lng)) * 111000 / 10)) + "号");
            Map<String, Object> result = new HashMap<>();
            result.put("location", Map.of("lat", lat, "lng", lng));
            result.put("addressComponent", component);
            result.put("formatted_address", "" + nearest[0] + nearest[1] + nearest[2] + nearest[4] + component.get("street_number"));
            body.put("status", 0);
            body.put("result", result);
        }
        byte[] bytes = new ObjectMapper().writeValueAsBytes(body);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static double distance(Object[] place, double lat, double lng) {
        double dLat = (Double) place[5] - lat;
        double dLng = (Double) place[6] - lng;
        return dLat * dLat + dLng * dLng;
    }
}
