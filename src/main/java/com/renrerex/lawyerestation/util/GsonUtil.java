/*
 * Wraps one shared Gson instance that parses JSON text into a given type, a Map, a List or a List
 * of Map, and turns objects back into JSON text. That instance leaves HTML characters unescaped.
 * It writes org.json JSONObject and JSONArray values, subclasses included, by reparsing their own
 * toString text, so nested ones come out as real JSON rather than as reflected fields. toJson
 * handles top-level org.json values and JSONObject.NULL itself before Gson is involved.
 */
package com.renrerex.lawyerestation.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Gson 的静态封装。无类型的 Map/List 按 Gson 默认方式解析：数字为 Double。
 * org.json 的 JSONObject/JSONArray（包括嵌在 Map、List 里的）按其 JSON 文本输出。
 */
public class GsonUtil {

    /**
     * Tokens are built once and reused; the anonymous TypeToken subclass keeps the generic
     * arguments that a plain Class cannot carry.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {}.getType();
    private static final Type LIST_TYPE = new TypeToken<List<Object>>() {}.getType();
    private static final Type MAP_LIST_TYPE = new TypeToken<List<Map<String, Object>>>() {}.getType();

    /**
     * Reparsing the text into a JsonElement makes Gson embed it as nested JSON rather than as one
     * quoted string.
     */
    private static final JsonSerializer<Object> ORG_JSON_SERIALIZER = (src, typeOfSrc, ctx) ->
            src == null ? JsonNull.INSTANCE : JsonParser.parseString(src.toString());

    private static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .registerTypeHierarchyAdapter(JSONObject.class, ORG_JSON_SERIALIZER)
            .registerTypeHierarchyAdapter(JSONArray.class, ORG_JSON_SERIALIZER)
            .create();

    private GsonUtil() {
    }

    /** 按给定类型解析（如 new TypeToken&lt;List&lt;X&gt;&gt;(){}.getType()） */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /** 同 {@link #toMap(String)} */
    public static Map<String, Object> fromJson(String json) {
        return toMap(json);
    }

    /** JSON 对象 → Map（数字为 Double） */
    public static Map<String, Object> toMap(String json) {
        return GSON.fromJson(json, MAP_TYPE);
    }

    /** JSON 数组 → List（元素为 Map、List、String、Double、Boolean） */
    public static List<Object> toList(String json) {
        return GSON.fromJson(json, LIST_TYPE);
    }

    /** 对象数组 → List&lt;Map&gt; */
    public static List<Map<String, Object>> toMapList(String json) {
        return GSON.fromJson(json, MAP_LIST_TYPE);
    }

    /** 对象 → JSON 文本；JSONObject/JSONArray 直接取其文本 */
    public static String toJson(Object obj) {
        // Top-level org.json values bypass Gson and give the same text the serializer would embed.
        if (obj instanceof JSONObject || obj instanceof JSONArray) {
            return obj.toString();
        }
        // JSONObject.NULL is a sentinel object rather than Java null, so an identity check sends
        // it to the JSON literal null.
        if (obj == JSONObject.NULL) {
            return "null";
        }
        return GSON.toJson(obj);
    }
}
