/*
 * Helpers over org.json. toMap converts a JSONObject recursively into LinkedHashMap and ArrayList
 * values, with convert choosing the action for each value and turning JSONObject.NULL into null.
 * remove deletes an array element only when the index is in range.
 */
package com.renrerex.lawyerestation.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * org.json 辅助方法。
 */
public class JsonArrayUtil {

    private JsonArrayUtil() {
    }

    /**
     * JSONObject → Map；嵌套的对象、数组分别变为 Map、List，JSONObject.NULL 变为 null，数字保持原类型。
     */
    public static Map<String, Object> toMap(JSONObject object) {
        // A LinkedHashMap keeps the keys in the order object.keys() yields them.
        Map<String, Object> map = new LinkedHashMap<>();
        // A null input gives an empty, mutable map rather than null.
        if (object == null) {
            return map;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, convert(object.opt(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // convert recurses into nested values, so [1, {"a":null}] becomes [1, {a=null}].
            list.add(convert(array.opt(i)));
        }
        return list;
    }

    private static Object convert(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value;
    }

    /**
     * 删除数组中下标为 index 的元素（下标越界时不做任何事）。
     */
    public static void remove(JSONArray array, int index) {
        // A null array or a negative or too-large index returns quietly instead of throwing.
        if (array == null || index < 0 || index >= array.length()) {
            return;
        }
        array.remove(index);
    }
}
