/*
 * Stand-in for the three web services the app asks about a chosen place: the time zone service
 * (TimeZoneService), the elevation service (ElavationService) and the reverse geocoder
 * (GeocodingService). Their servers cannot be reached here, so this small HTTP server answers
 * their paths on 127.0.0.1 in the formats the app's response classes parse. The zone comes from
 * the served timeshape package (the real zone borders); elevation is always sea level and the
 * place name is the city part of the zone's id: plain stand-ins.
 */
package localservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.iakovlev.timeshape.TimeZoneEngine;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

public final class LocalGeoServer {
  private static TimeZoneEngine engine;
  private static HttpServer server;

  private LocalGeoServer() {
  }

  /** Starts the server once on a free loopback port and returns its base URL. */
  public static synchronized String start() throws IOException {
    if (server == null) {
      // the zone borders take long to load: loaded here, so no request outlasts the app's timeout
      engine = TimeZoneEngine.initialize();
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      server.createContext("/", LocalGeoServer::handle);
      server.start();
    }
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  private static void handle(HttpExchange exchange) throws IOException {
    Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
    String path = exchange.getRequestURI().getPath();
    String body;
    int status = 200;
    if (path.equals("/Elevation/list") && query.containsKey("points")) {
      body = "{\"resourceSets\":[{\"resources\":[{\"elevations\":[0]}]}]}";
    } else if (path.equals("/reverse.php") && query.containsKey("lat")) {
      ZoneId zone = zone(query.get("lat"), query.get("lon"));
      String city = zone == null ? "" : zone.getId().substring(zone.getId().lastIndexOf('/') + 1)
          .replace('_', ' ');
      body = "{\"display_name\":\"" + city + "\"}";
    } else if (path.equals("/") && query.containsKey("lat")) {
      ZoneId zone = zone(query.get("lat"), query.get("lng"));
      body = zone == null ? "{\"status\":\"FAILED\"}"
          : "{\"status\":\"OK\",\"zoneName\":\"" + zone.getId() + "\",\"gmtOffset\":"
              + zone.getRules().getOffset(Instant.now()).getTotalSeconds() + "}";
    } else {
      status = 404;
      body = "{}";
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static synchronized ZoneId zone(String lat, String lng) {
    if (engine == null) {
      engine = TimeZoneEngine.initialize();
    }
    return engine.query(Double.parseDouble(lat), Double.parseDouble(lng)).orElse(null);
  }

  private static Map<String, String> parse(String query) {
    Map<String, String> values = new HashMap<>();
    if (query != null) {
      for (String pair : query.split("&")) {
        String[] kv = pair.split("=", 2);
        values.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
      }
    }
    return values;
  }
}
