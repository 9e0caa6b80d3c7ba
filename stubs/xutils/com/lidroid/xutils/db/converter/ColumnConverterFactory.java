/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here: only the members this app calls. */
package com.lidroid.xutils.db.converter;

import java.util.concurrent.ConcurrentHashMap;

public class ColumnConverterFactory {
    private static final ConcurrentHashMap<String, ColumnConverter> converters = new ConcurrentHashMap<String, ColumnConverter>();

    public static ColumnConverter getColumnConverter(Class columnType) {
        return converters.get(columnType.getName());
    }

    public static void registerColumnConverter(Class columnType, ColumnConverter converter) {
        converters.put(columnType.getName(), converter);
    }
}
