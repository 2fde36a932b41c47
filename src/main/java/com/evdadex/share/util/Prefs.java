/*
 * Keeps app state in two private SharedPreferences files: one holds objects serialized to JSON
 * with Gson under caller-chosen keys, the other holds plain booleans. Objects go in through
 * saveObject and come back one at a time by key through getSavedObject, or all at once as
 * TransferDataHistory records through getDeviceTransferInfoList. removeValue and clearAll touch
 * only the JSON file, so boolean settings survive them. Every call opens its file by name afresh,
 * so the class itself holds no state.
 */
package com.evdadex.share.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evdadex.share.models.TransferDataHistory;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class Prefs {

    /**
     * Describes the generic type ArrayList<type> with no owner type, so reflection-based code such
     * as Gson can be given a list element type chosen at runtime; type must be set before the
     * object is used.
     */
    private static class ListParameterizeType implements ParameterizedType {
        public Type type;

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{type};
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public Type getRawType() {
            return ArrayList.class;
        }
    }

    public interface SETTINGS {
    }

    public interface TransferData {
    }


    /**
     * Name of the file holding JSON strings; getDeviceTransferInfoList reads every entry in it as
     * a TransferDataHistory.
     */
    private static final String LOCAL_SHARE_DATA = "prefs_local_share_transfer";

    private static final String PREFS_LOCAL_SHARE = "prefs_local_share";

    public static void clearAll(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_SHARE_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public static List<TransferDataHistory> getDeviceTransferInfoList(Context context) {
        SharedPreferences pref = context.getSharedPreferences(LOCAL_SHARE_DATA, Context.MODE_PRIVATE);
        // Each stored value is parsed on its own. An entry that Gson rejects is printed and
        // skipped, so the list can be shorter than the file, and entries come back in whatever
        // order the map yields them.
        Map<String, String> stringMap = (Map<String, String>) pref.getAll();

        Log.d("Prefs", "Test getDeviceTransferInfoList..." + stringMap + "  " + pref.getAll());

        if (stringMap == null) {
            return null;
        }
        Collection<String> values = stringMap.values();

        List<TransferDataHistory> transferDataHistories = new ArrayList<>();
        for (String item : values) {
            Log.d("Prefs", "Test getDeviceTransferInfoList1111..." + values + "   " + values.size() + "  " + item);
            try {
                transferDataHistories.add(new Gson().fromJson(item, TransferDataHistory.class));
            } catch (IllegalStateException | JsonSyntaxException e) {
                System.out.println("Prefs.getDeviceTransferInfoList" + e);
            }
        }
        return transferDataHistories;
    }

    public static void removeValue(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(LOCAL_SHARE_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        try {
            editor.remove(key);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveObject(Context context, Object clzz, String key) {
        SharedPreferences pref = context.getSharedPreferences(LOCAL_SHARE_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        try {
            String clz = new Gson().toJson(clzz);

            Log.d("Prefs", "Test getDeviceTransferInfoList saveObject..." + key + "  " + clz);

            // Saving under an existing key replaces the earlier JSON. apply() makes the value
            // readable in this process at once but writes it to disk in the background.
            editor.putString(key, clz);
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns null when the key is absent or the stored text cannot be parsed into clz; a stored
     * JSON null also yields null.
     */
    public static <T> T getSavedObject(Context context, String key, Class<T> clz) {
        SharedPreferences pref = context.getSharedPreferences(LOCAL_SHARE_DATA, Context.MODE_PRIVATE);
        if (pref.contains(key)) {
            Log.d("Prefs", "Test getDeviceTransferInfoList getSavedObject..." + key + "  " + pref);
            String clazzString = pref.getString(key, null);
            try {
                return new Gson().fromJson(clazzString, clz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultVal) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_LOCAL_SHARE, Context.MODE_PRIVATE);
        return pref.getBoolean(key, defaultVal);
    }

    public static void saveBooleanPref(Context context, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_LOCAL_SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        // commit() writes synchronously on the calling thread, unlike the apply() calls used for
        // the JSON file.
        editor.commit();
    }


}
