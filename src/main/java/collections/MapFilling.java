/*
 * Copies header name and value pairs into the map; when a name repeats, the later header's value
 * wins.
 */
package collections;

import http.HttpHeader;

import java.util.Map;

public final class MapFilling {

    private MapFilling() {}

    public static void putAll(Map<String, String> map, HttpHeader[] headers) {
        for (HttpHeader header : headers) {
            map.put(header.name, header.value);
        }
    }
}
