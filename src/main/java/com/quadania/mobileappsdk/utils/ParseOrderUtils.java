/*
 * Turns an order response such as "a=1&b=x%20y" into a map {a:"1", b:"x y"}, decoding each value
 * as UTF-8.
 */
package com.quadania.mobileappsdk.utils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 解析下单返回的订单文本（key=value&key=value，值经 URL 编码）。
 */
public class ParseOrderUtils {

    public static Map<String, String> parse(String order) {
        Map<String, String> map = new HashMap<String, String>();
        if (order == null) {
            return map;
        }
        for (String pair : order.split("&")) {
            int eq = pair.indexOf('=');
            // Skips pieces with no '=' or an empty key, so "c" and "=z" add nothing. An empty
            // input splits to one empty piece and gives an empty map. For a repeated key, the last
            // value wins.
            if (eq <= 0) {
                continue;
            }
            try {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                // A value that cannot be decoded, such as a stray "%zz", is stored raw instead of
                // dropping the pair.
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }
}
