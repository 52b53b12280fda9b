/*
 * Thin Gson wrappers that turn JSON text into a typed object, a typed list, or a list of
 * string-keyed maps. Each call builds its own Gson. Parse failures are caught: the object and list
 * helpers then return null, and the map helper returns an empty list.
 */
package com.valreno.douxue;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON工具类
 *
 */

public class JSONTools {

    public static <T> T jsonToObject(String jsonStr, Class<T> classOfT) {
        T object = null;
        try {
            Gson gson = new Gson();
            object = gson.fromJson(jsonStr, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * json转集合
     *
     * @param json
     * @param type
     * @return
     */
    public static <T> ArrayList<T> jsonToList(String json, Type type) {
        // Null or empty input returns null before any parsing.
        if (TextUtils.isEmpty(json))
            return null;
        ArrayList<T> beans = null;
        try {
            Gson gson = new Gson();

            // type should describe a List or ArrayList, because Gson builds an ArrayList for those
            // and the result is assigned to ArrayList without a check.
            beans = gson.fromJson(json, type);

            Log.i("beans size:", beans.size() + "");

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return beans;
    }

    /**
     * 解析为map key值
     *
     * @param jsonStr
     * @return
     */
    public static List<Map<String, Object>> listKeyMaps(String jsonStr) {
        List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
        try {
            Gson gson = new Gson();
            // A failure leaves listMap as the empty list created above.
            listMap = gson.fromJson(jsonStr
                    , new TypeToken<List<Map<String, Object>>>() {
                    }.getType());
        } catch (Exception e) {

        }
        return listMap;
    }

}
