/*
 * Keeps transfer records in the private preferences file "prefs_send_anywhere_transfer".
 * saveObject stores each record as Gson JSON under a key chosen by the caller.
 * getDeviceTransferInfoList reads every entry back as a TransferFileData, removeTransferData drops
 * one key, and clearTransferData empties the file. The writers use apply, so the in-memory values
 * change at once and the disk write happens in the background. This file is separate from the one
 * AppPreference uses.
 */
package com.lorvirel.sharefiles.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvirel.sharefiles.beans.TransferFileData;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class Prefs {

    public interface SETTINGS {

    }

    public interface TransferData {

    }

    public static void clearTransferData(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("prefs_send_anywhere_transfer", Context.MODE_PRIVATE)
                .edit();
        editor.clear();
        editor.apply();
    }

    public static ArrayList<TransferFileData> getDeviceTransferInfoList(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("prefs_send_anywhere_transfer", Context.MODE_PRIVATE);
        Map<String, ?> prefs_map = prefs.getAll();
        Log.d("Prefs", "Test getDeviceTransferInfoList..." + prefs_map + "  " +prefs.getAll());
        if (prefs_map == null) {
            return null;
        }
        Collection<?> objects_collection = prefs_map.values();

        ArrayList<TransferFileData> items_list = new ArrayList<>();
        // Each value is cast to String, the form saveObject writes; a string that is not valid
        // JSON for TransferFileData is logged and skipped, so the list can hold fewer items than
        // there are entries.
        for (Object obj: objects_collection) {
            Log.d("Prefs", "Test getDeviceTransferInfoList1111..." + objects_collection+"   "+objects_collection.size()+"  " + obj);
            Gson gson = new Gson();
            try {
                items_list.add(gson.fromJson((String) obj, TransferFileData.class));
            } catch (IllegalStateException | JsonSyntaxException exception) {
                System.out.println("Prefs.getDeviceTransferInfoList" + exception);
            }
        }
        return items_list;
    }

    public static void removeTransferData(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("prefs_send_anywhere_transfer",
                Context.MODE_PRIVATE).edit();
        try {
            editor.remove(key);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saving again under an existing key replaces that record instead of adding a second one.
     */
    public static void saveObject(Context context, Object object, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("prefs_send_anywhere_transfer", Context.MODE_PRIVATE)
                .edit();
        try {
            String objectString = new Gson().toJson(object);
            Log.d("Prefs", "Test getDeviceTransferInfoList saveObject..." +key+ "  " +objectString);
            editor.putString(key, objectString);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Describes the generic type ArrayList<type> to reflection-based code such as Gson; type must
     * be set before use, and the owner is null because ArrayList is not a nested class.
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
}
