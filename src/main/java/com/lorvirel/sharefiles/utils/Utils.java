/*
 * Supplies static helpers for the transfer screens: folders under a ShareFiles directory on
 * external storage, names, sizes and MIME types of listed files, time and size formatting, vCard
 * export and import of contacts, a network check and saving a transfer record. APK entries outside
 * an /Apps/ folder may carry colon-separated fields in their path, which getDisplayName,
 * getApkSourcePath, getFormattedSize and getFileSize each split the same way. exportContactsToVcf
 * writes the FN, TEL and ID layout that readContacts and toContacts read back. saveTransferRecord
 * totals sizes through Utility.getFilesTotalSize, which calls getFileSize here.
 */
package com.lorvirel.sharefiles.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.lorvirel.sharefiles.R;
import com.lorvirel.sharefiles.beans.Contacts;
import com.lorvirel.sharefiles.beans.MediaDownloadUpdate;
import com.lorvirel.sharefiles.beans.TransferFileData;
import com.lorvirel.sharefiles.preference.Prefs;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Telephone;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Utils {
    /**
     * Resolved once when the class loads, and every directory helper builds on it.
     */
    public static final String STORAGE_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Builds <root>/ShareFiles/dirName/subdirName and creates missing parents; the File is
     * returned whether or not mkdirs succeeded.
     */
    public static File getOrCreateDir(String dirName, String subdirName){
        File mediaStorageDir = new File(Utils.STORAGE_ROOT_PATH
                + File.separator +
                "ShareFiles" + File.separator + dirName
                + File.separator + subdirName);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        return mediaStorageDir;
    }

    public interface STORAGE_PATHS {
    }




    /**
     * Keeps the text before the first underscore and adds the segment after the first dot:
     * "photo_12.jpg" gives "photo.jpg", "a_1.tar.gz" gives "a.tar", and a name without a dot keeps
     * no extension.
     */
    public static String getBaseFileName(String s) {
        return s.split("_")[0] + (s.split("\\.").length > 1 ? "." + s.split("\\.")[1] : "");
    }

    public static String twoDigits(int n) {
        return String.format("%02d", n);
    }

    /**
     * Splits the total into days, hours, minutes and seconds and drops leading zero units:
     * 90,061,000 ms gives one day followed by "01:01:01", and 65,000 ms gives "01:05".
     */
    public static String formatElapsedTime(Context context,Number millis){
        long msec = millis.longValue();
        long elapsedSeconds = msec % 1000;
        int elapsedSec = (int) ((msec / (1000)) % 60);
        int mins = (int) ((msec / (1000 * 60)) % 60);
        int hours = (int) ((msec / (1000 * 60 * 60)) % 24);
        int days = (int) (msec / (1000 * 60 * 60 * 24));
        StringBuilder stringBuilder = new StringBuilder();
        if (days > 0) {
           stringBuilder.append(days + context.getString(R.string.days_symbol) + " ")
                    .append(twoDigits(hours) + ":")
                    .append(twoDigits(mins) + ":")
                    .append(twoDigits(elapsedSec));
        } else if (hours > 0) {
            stringBuilder.append(twoDigits(hours) + ":")
                    .append(twoDigits(mins) + ":")
                    .append(twoDigits(elapsedSec));
        } else {
            stringBuilder.append(twoDigits(mins) + ":")
                    .append(twoDigits(elapsedSec));
        }
        return stringBuilder.toString();
    }
    /**
     * The slot order must match toContacts. FN holds getContactName, TEL holds getPhoneNumber
     * and ID holds getContactId, and toContacts reads each back into the same setter. Lines end
     * in CRLF, as the vCard format requires.
     */
    public static String exportContactsToVcf(Context context, ArrayList<Contacts> contacts, String vcfOutputLoc){
        String path = vcfOutputLoc;
        File vcfFile = new File(path);
        FileWriter fw = null;
        try {
            // FileWriter truncates any existing file; after an IOException the path is still
            // returned, possibly for a partly written file.
            fw = new FileWriter(vcfFile);
            for (int i=0;i<contacts.size();i++) {
                Contacts contact = contacts.get(i);
                fw.write("BEGIN:VCARD\r\n");
                fw.write("VERSION:3.0\r\n");
                fw.write("FN:" + contact.getContactName() + "\r\n");
                fw.write("TEL;TYPE=WORK,VOICE:" + contact.getPhoneNumber() + "\r\n");
                fw.write("ID:" + contact.getContactId() + "\r\n");
                fw.write("END:VCARD\r\n");
            }
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return vcfFile.getAbsolutePath();
    }
    /**
     * Returns null when MimeTypeMap has no mapping, unlike Utility.getFileMimeType.
     */
    public static String getMimeType(File file) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtensionFromPath(file.getName()));
    }
    /**
     * Joins with colons: ("android", "1", "pkg") gives "app:android:1:pkg".
     */
    public static String buildAppId(String os, String version, String packageName) {
        return "app" + ":" + os + ":" + version + ":" + packageName;
    }
    public static boolean isNetworkAvailable(Context context) {
        try { ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the existence of an active network is checked, not whether it is connected.
            if (connectivityManager.getActiveNetworkInfo() == null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            // Assume connected when the check itself fails
            return true;
        }
    }
    /**
     * For an APK path outside /Apps/ that splits into several colon fields, the second field is
     * the display name, so "/s/pkg:Label:/d/base.apk" gives "Label". The ".apk" test matches
     * anywhere in the path.
     */
    public static String getDisplayName(File file){
        if (file.getAbsolutePath().contains(".apk")&&!file.getAbsolutePath().contains("/Apps/")){
            if (file.getAbsolutePath().split(":").length>1){
                return (file.getAbsolutePath().split(":")[1]);
            }else{
                return file.getName();
            }
        }else{
            return file.getName();
        }

    }
    /**
     * Uses the third colon field when there is one, so the same example gives "/d/base.apk";
     * unlike the size and name helpers, it does not exclude /Apps/ paths.
     */
    public static String getApkSourcePath(File file){
        if (file.getAbsolutePath().contains(".apk")){
            if (file.getAbsolutePath().split(":").length>2){
                return (file.getAbsolutePath().split(":")[2]);
            }else{
                return file.getAbsolutePath();
            }
        }else{
            return file.getPath();
        }

    }

    public static String getFormattedSize(File file) {
        if (file.getAbsolutePath().contains(".apk")&&!file.getAbsolutePath().contains("/Apps/")){
            if (file.getAbsolutePath().split(":").length>2){
                return formatSize(new File(file.getAbsolutePath().split(":")[2]).length());
            }else{
                return formatSize(new File(file.getPath()).length());
            }
        }else{
            return formatSize(new File(file.getPath()).length());
        }

    }

    /**
     * Locale.ENGLISH keeps a dot as the decimal separator; 1023 gives "1023 Bytes" and 1536 gives
     * "1.50 Kb".
     */
    public static String formatSize(long size) {
        if (size < 1024){
            return String.format(Locale.ENGLISH,"%d Bytes",size);
        } else if (size < 1048576) {
            return String.format(Locale.ENGLISH,"%.2f Kb", size/(float) 1024);
        } else if (size < (1024 * 1024 * 1024)) {
            return String.format(Locale.ENGLISH,"%.2f MB", size/(float) (1024*1024));
        } else {
            return String.format(Locale.ENGLISH,"%.2f GB", size/(float) (1024*1024*1024));
        }
    }
    /**
     * Returns every card in the file, or null on an IOException.
     */
    public static List<VCard> parseVCards(final File vcfFile) {
        try {
            List<VCard> vCards = Ezvcard.parse(vcfFile).all();
            return vCards;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only IOException is caught, and it gives null; each card must suit toContacts, as the cards
     * written by exportContactsToVcf do.
     */
    public static List<Contacts> readContacts(File vcfFile){
        try {
            List<Contacts> contacts = new ArrayList<>();
            List<VCard> vCards = Ezvcard.parse(vcfFile).all();
            for (int i=0; i<vCards.size(); i++){
                contacts.add(toContacts(vCards.get(i)));
            }
            return contacts;
        }catch (IOException e){
            e.printStackTrace();
            return null;
        }
    }

    public static void createLocalSharedDir() {
        File mediaStorageDir = new File(Utils.STORAGE_ROOT_PATH
                + File.separator +
                "ShareFiles" + File.separator + "LocalSharedFiles");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
    }

    /**
     * Null input gives null, while a name without an extension gives an empty string.
     */
    public static String getExtensionFromPath(String filename) {
        if (filename == null) {
            return null;
        } else {
            int sepIndex = lastDotIndex(filename);
            return sepIndex == -1 ? "" : filename.substring(sepIndex + 1);
        }
    }

    /**
     * A dot before the last / or \ belongs to a directory, so "dir.v2/file" gives -1 and no
     * extension, while "dir/a.txt" gives 5.
     */
    public static int lastDotIndex(String filename) {
        if (filename == null) {
            return -1;
        } else {
            int extIndex = filename.lastIndexOf('.');
            return lastSeparatorIndex(filename) > extIndex ? -1 : extIndex;
        }
    }

    public static int lastSeparatorIndex(String filename) {
        if (filename == null) {
            return -1;
        } else {
            int unixIndex = filename.lastIndexOf('/');
            int windowsIndex = filename.lastIndexOf('\\');
            return Math.max(unixIndex, windowsIndex);
        }
    }


    /**
     * Follows the same colon-field rule as getFormattedSize and returns File.length, which is 0
     * for a missing file.
     */
    public static long getFileSize(File file){
        if (file.getAbsolutePath().contains(".apk")&&!file.getAbsolutePath().contains("/Apps/")){
            if (file.getAbsolutePath().split(":").length>2){
                return new File(file.getAbsolutePath().split(":")[2]).length();

            }else{
                return new File(file.getPath()).length();
            }
        }else{
            return new File(file.getPath()).length();
        }

    }

    /**
     * Pattern letters follow SimpleDateFormat; a new formatter is built on each call and uses the
     * default time zone.
     */
    public static String formatDate(long millis, String pattern){
        // Create a DateFormatter object for displaying date in specified
        // format.
        SimpleDateFormat formatter =
                new SimpleDateFormat(pattern);

        // Create a calendar object that will convert the date and time value in
        // milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return formatter.format(calendar.getTime());

    }
    /**
     * Reads only the first TEL and the extended ID property; a card lacking FN, a TEL or ID throws
     * here instead of producing a partial contact.
     */
    public static Contacts toContacts(VCard vCard) {
        Contacts contacts = new Contacts();
        contacts.setContactName(vCard.getFormattedName().getValue());
        Telephone telephone = vCard.getTelephoneNumbers().get(0);
        contacts.setPhoneNumber(telephone.getText());
        String id = vCard.getExtendedProperty("ID").getValue();
        contacts.setContactId(id);
        return contacts;
    }
    /**
     * Records each media path as a File, together with the current time, itemTag as the file count
     * and the summed size of those files.
     */
    public static void saveTransferRecord(Context context, ArrayList<MediaDownloadUpdate> mediaDownloadUpdate, int itemTag) {

        ArrayList<File> fileList = new ArrayList<>();
        for (int i = 0; i < mediaDownloadUpdate.size(); i++) {
            File file = new File(mediaDownloadUpdate.get(i).getMediaPath());
            fileList.add(file);
        }
        TransferFileData transferFileData = new TransferFileData();
        transferFileData.getFiles().addAll(fileList);

        long timeInMillis = Calendar.getInstance().getTimeInMillis();

        transferFileData.setTimeInMillis(timeInMillis);
        // The count comes from itemTag, not from fileList.size().
        transferFileData.setFileCount(itemTag);
        transferFileData.setTotalSize(Utility.getFilesTotalSize(fileList));

        // The key is the entry's time (TransferHistoryActivity deletes by it). Two saves within the
        // same millisecond produce the same key.
        String key = String.valueOf(timeInMillis);
        Prefs.saveObject(context, transferFileData, key);
    }
}
