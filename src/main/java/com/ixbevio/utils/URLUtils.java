package com.ixbevio.utils;

import android.net.Uri;

import java.util.Map;

public abstract class URLUtils {

    /**
     * The last path segment without its extension, query or fragment. For example,
     * "http://host/img/star01.png?v=2" gives "star01". Null for a null url or an empty name.
     */
    public static String getBaseName(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) path = path.substring(0, end);
        end = path.indexOf('#');
        if (end >= 0) path = path.substring(0, end);
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot > 0) name = name.substring(0, dot);
        return name.isEmpty() ? null : name;
    }

    /**
     * Appends the params as an encoded query string, after "?" or after "&" when the url already
     * has a query. Null or empty params leave the url unchanged.
     */
    public static String formatAndAppend(Map<String, String> params, String url) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char separator = url.indexOf('?') >= 0 ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(separator)
                    .append(Uri.encode(entry.getKey()))
                    .append('=')
                    .append(entry.getValue() == null ? "" : Uri.encode(entry.getValue()));
            separator = '&';
        }
        return sb.toString();
    }
}
