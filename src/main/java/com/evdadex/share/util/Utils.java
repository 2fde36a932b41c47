/*
 * Static helpers behind device-to-device file sharing: finding a local or hotspot server address,
 * building and storing profile images, writing and reading file lists, sorting files into
 * categories, formatting sizes, durations and dates, and keeping a transfer history. Stored files
 * sit under one folder tree on external storage built by getLocalSharedDir, which both
 * saveProfileBitmap and serializeFileList write into. saveTransferHistory stores each transfer
 * record through Prefs, keyed by a formatted timestamp. computeTransferTotals reads that history
 * back and splits sizes into sent and received by comparing each record's sender with the current
 * user name. The LOOPBACK_ONLY flag short-circuits both address lookups, and DATE_FORMAT is one
 * shared formatter used under a lock.
 */
package com.evdadex.share.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evdadex.R;
import com.evdadex.share.models.FileData;
import com.evdadex.share.models.TransferDataHistory;
import com.evdadex.share.models.TransferFileData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members and constants, so no per-instance state exists.
 */
public class Utils {

    /**
     * Read once when the class loads, so every folder built by getLocalSharedDir sits under the
     * storage root as it was at that moment.
     */
    public static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Both sides in one process over loopback (tests, runs here): when true, the server binds to,
     * the receiver finds and the sender's hotspot address is 127.0.0.1 only. Starts from the
     * system property "com.evdadex.share.loopback".
     */
    public static volatile boolean LOOPBACK_ONLY = Boolean.getBoolean("com.evdadex.share.loopback");


    /**
     * Returns the path of profile.png in the .Profiles folder whether or not the write succeeded.
     * On an exception the temporary file is removed and no rename happens, so whatever profile.png
     * held before stays in place.
     */
    public static File saveProfileBitmap(Bitmap bitmap) {
        File profilePic = new File(getLocalSharedDir(".Profiles"), "profile.png");
        FileOutputStream out = null;
        File written = null;

        try {
            // Written whole under a new name, then renamed over profile.png, so a send that
            // already opened profile.png (the other side's, both in one process) keeps a whole file.
            written = File.createTempFile("profile", ".png", profilePic.getParentFile());
            out = new FileOutputStream(written);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); // PNG is a lossless format, the compression factor 100 is ignored
        } catch (Exception e) {
            e.printStackTrace();
            if (written != null) {
                written.delete();
                written = null;
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The rename comes after the stream is closed in the finally block, so the renamed file
        // holds every byte the compressor wrote.
        if (written != null) {
            written.renameTo(profilePic);
        }

        return profilePic;
    }

    /**
     * getLocalSharedDir joins these as root/ShareFiles/LocalSharedFiles/<folder>.
     */
    public interface STORAGE_PATHS {
        String LOCAL_SHARED_DIR = "LocalSharedFiles";
        String MAIN_DIR = "ShareFiles";

    }

    public interface EXTRA_PARAM {
    }

    public interface INFO_EXTRA {
    }

    public interface TRANSFER_EXTRA {
    }

    public interface MSG_TYPE {
    }

    private interface MIME_TYPES {
    }


    /**
     * @desc Returns bitmap of a drawable image
     */
    @Nullable
    public static Bitmap drawableToBitmap(Context context, int drawableResourceId) {

        Drawable drawable = ContextCompat.getDrawable(context, drawableResourceId);

        if (drawable != null) {
            // The bitmap takes the drawable's intrinsic size and the bounds cover the whole
            // canvas, so the image is drawn once at its natural size with no scaling.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } else
            return null;
    }

    /**
     * @desc Returns an array of total transferred sent and received data
     */
    public static long[] computeTransferTotals(Context context) {
        // A null or empty history skips all loops and yields {0, 0}.
        List<TransferDataHistory> transferHistoryList = Prefs.getDeviceTransferInfoList(context);
        long sentTotalSize = 0;
        long recTotalSize = 0;

        if (transferHistoryList != null && transferHistoryList.size() > 0) {
            String userName = AppPreference.getInstance(context).getUserName();

            for (TransferDataHistory transDataHistory : transferHistoryList) {
                Map<String, List<TransferFileData>> fileListMap = transDataHistory.getFileListMap();

                if (fileListMap != null && fileListMap.size() > 0) {
                    Collection<List<TransferFileData>> collection = fileListMap.values();
                    if (collection.size() > 0) {
                        for (List<TransferFileData> fileDataList : collection) {

                            if (fileDataList != null && fileDataList.size() > 0) {
                                for (TransferFileData fileData : fileDataList) {
                                    if (fileData != null) {
                                        String fromDeviceName = fileData.getFromDeviceName();
                                        long totalSize = fileData.getTotalSize();

                                        // A record counts as sent when its sender name equals the
                                        // current user name and as received otherwise;
                                        // saveTransferHistory sets the sender to the user name
                                        // only for outgoing transfers.
                                        if (fromDeviceName.equals(userName))
                                            sentTotalSize += totalSize;
                                        else
                                            recTotalSize += totalSize;
                                    }
                                }
                            }
                        }
                    }
                }

            }

        }

        // Each total is divided by 100 with integer division, so sums of 250 sent and 99 received
        // come back as {2, 0}; index 0 is sent, index 1 received.
        return new long[]{sentTotalSize / 100, recTotalSize / 100};
    }

    /**
     * @desc Returns formatted transfer data string
     */
    public static String[] getFormattedTransferTotals(Context context) {

        long dataArr[] = computeTransferTotals(context);

        // Keeps the order of computeTransferTotals: element 0 is the sent total and element 1 the
        // received total, each passed through FileUtils.formatSize.
        return new String[]{FileUtils.formatSize(dataArr[0]), FileUtils.formatSize(dataArr[1])};
    }

    /**
     * Picks the image from the stored path value in three cases. Empty or "NA" gives the built-in
     * icon numbered 1. A value of one character is taken as the icon number, so "3" selects
     * share_user_icon_3. Anything longer loads the bitmap kept by ProfileDB and falls back to icon
     * 1 when that is null.
     */
    public static Bitmap getUserProfileBitmap(Context context) {
        String userImagePath = AppPreference.getInstance(context).getUserImagePath();
        Bitmap profileBitmap;

        if (userImagePath.equals("") || userImagePath.equals("NA")) {
            // getIdentifier finds the drawable by name at run time, so these icon names must exist
            // as drawable resources in the app package.
            int defImageResID = context.getResources().getIdentifier("share_user_icon_" + 1, "drawable", context.getPackageName());
            profileBitmap = drawableToBitmap(context, defImageResID);

        } else {
            if (userImagePath.length() <= 1) {

                int imageResId = context.getResources().getIdentifier("share_user_icon_" + userImagePath, "drawable", context.getPackageName());
                profileBitmap = drawableToBitmap(context, imageResId);
            } else {

                ProfileDB profileDB = new ProfileDB(context);
                profileBitmap = profileDB.getProfileBitmap();

                if (profileBitmap == null) {
                    int defImageResID = context.getResources().getIdentifier("share_user_icon_" + 1, "drawable", context.getPackageName());
                    profileBitmap = drawableToBitmap(context, defImageResID);

                }

            }

        }

        return profileBitmap;
    }

    /**
     * Returns the first IPv4 address of the first interface that passes all five filters, in the
     * order the system lists interfaces. IPv6 addresses are passed over by requiring a four-byte
     * address, and null comes back when nothing qualifies.
     */
    public static String getLocalIpAddress() throws SocketException {
        // With LOOPBACK_ONLY set, no interface is inspected at all.
        if (LOOPBACK_ONLY) return "127.0.0.1";

        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
        while (networkInterfaces.hasMoreElements()) {
            NetworkInterface networkInterface = networkInterfaces.nextElement();

            if (networkInterface.isLoopback())
                continue;    // Don't want to broadcast to the loopback interface

            if (networkInterface.isVirtual())
                continue;    // Skip virtual interfaces

            if (!networkInterface.isUp())
                continue;    // Inspect only interface that is up

            if (networkInterface.isPointToPoint())
                continue;    // No point-to-point

            if (networkInterface.getHardwareAddress() == null)
                continue;    // Skip interfaces without a hardware address

            for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                InetAddress inetAddress = enumIpAddr.nextElement();
                if (inetAddress.getAddress().length == 4) {
                    return inetAddress.getHostAddress(); // IPv4
                }
            }
        }
        return null;
    }

    /**
     * On Lollipop and later, the first network of type TYPE_MOBILE is taken from all networks;
     * older versions ask for the mobile type directly. Either way the result is true only when
     * that network is connected, and false when none is found.
     */
    public static boolean isMobileDataConnected(Context context) {

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (Network network : connManager.getAllNetworks()) {
                NetworkInfo networkInfo = connManager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    mMobile = networkInfo;
                    break;
                }
            }
        } else
            mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (mMobile != null)
            if (mMobile.isConnected())
                return true;

        return false;
    }

    /**
     * @desc Check if current platform is android Q (API level 29) or newer
     * and return the answer
     */
    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static String formatTwoDigits(int value) {
        return String.format("%02d", value);
    }

    /**
     * Reads the int lowest byte first, so 0x0101A8C0 gives 192.168.1.1. Masking each shifted value
     * with 0xff keeps the sign bits that the arithmetic shift brings in out of the last octet.
     */
    public static String formatIpAddress(int ipAddress) {

        StringBuilder ipAddressStrBd = new StringBuilder()
                .append((ipAddress & 0xff)).append('.')
                .append((ipAddress >> 8) & 0xff).append('.')
                .append((ipAddress >> 16) & 0xff).append('.')
                .append((ipAddress >> 24) & 0xff);

        String ipAddressStr = ipAddressStrBd.toString();

        Log.d(Utils.class.getSimpleName(), "got ip: " + ipAddressStr);

        return ipAddressStr;
    }

    /**
     * Returns the hotspot host's address only when a Wi-Fi network is found and is available and
     * connected or connecting. The supplicant state must also map to CONNECTED or
     * OBTAINING_IPADDR, and wifiApManager must accept the network as a share network. Any failed
     * check gives null. The method is synchronized, so concurrent callers go through the checks
     * one at a time.
     */
    public static synchronized String getHotspotServerIp(Context context, WifiApManager wifiApManager) {
        if (LOOPBACK_ONLY) return "127.0.0.1";
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return null;
        }
        NetworkInfo info = null;
        // As in isMobileDataConnected, newer versions scan all networks for the first one of type
        // TYPE_WIFI, and older versions ask for that type directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (Network network : connManager.getAllNetworks()) {
                NetworkInfo networkInfo = connManager.getNetworkInfo(network);
                if (networkInfo != null) {
                    Log.d("Utils", "Hello Utils.isConnectedToHotSpot " + networkInfo.getTypeName());
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        info = networkInfo;
                        break;
                    }
                }
            }
        } else
            info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info == null) {
            return null;
        }

        boolean isHotspotOn = (info.getType() == ConnectivityManager.TYPE_WIFI);

        if (!isHotspotOn) {
            Log.d("Utils", "Hello Utils.isConnectedToHotSpot not TYPE_WIFI ");
            return null;
        }
        // Both this state check and isConnectedOrConnecting must pass. A network still connecting
        // gets through here and is narrowed later by the supplicant state.
        if (!info.isAvailable()
                || info.getState() == NetworkInfo.State.DISCONNECTED
                || info.getState() == NetworkInfo.State.DISCONNECTING) {
            Log.d("Utils", "Hello WIFI not connected ");
            return null;
        }

        if (!info.isConnectedOrConnecting()) {
            Log.d("Utils", "Hello WIFI not connected ");
            return null;
        }

        // Kept as the second name to test when the SSID is not accepted as a share network.
        String extraInfo = info.getExtraInfo();

        Log.d("Utils", "Hello WIFI connected");

        if (wifiApManager == null) {
            return null;
        }

        WifiInfo wifiConnectInfo = wifiApManager.getConnectionInfo();

        if (wifiConnectInfo == null) {
            Log.d("Utils", "Hello Utils.isConnectedToHotSpot null WifiInfo ");
            return null;
        }

        SupplicantState supplicantState = wifiConnectInfo.getSupplicantState();

        NetworkInfo.DetailedState wifiDetailedState = WifiInfo.getDetailedStateOf(supplicantState);
        Log.d("Utils", "Hello Utils.isConnectedToHotSpot " + wifiDetailedState + " " + wifiConnectInfo.getSSID());

        if (wifiDetailedState == NetworkInfo.DetailedState.CONNECTED || wifiDetailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            String ssidName = wifiConnectInfo.getSSID();
            // Falls back to the BSSID when the SSID is missing, so isShareNetwork still has a name
            // to test.
            if (ssidName == null) {
                ssidName = wifiConnectInfo.getBSSID();
            }
            boolean isShareSsid = wifiApManager.isShareNetwork(ssidName);

            if (!isShareSsid) {
                isShareSsid = wifiApManager.isShareNetwork(extraInfo);

            }
            if (isShareSsid) {
                // The DHCP server address is taken as the host's IP; zero means no address is
                // known yet, and the method then ends with null.
                int hostServerIp = wifiApManager.getDhcpInfo().serverAddress;
                if (hostServerIp != 0) {
                    return Utils.formatIpAddress(hostServerIp);
                }
            }
        }

        Log.d("Utils", "Hello Utils.updateNetworkSettings not connected ");

        return null;

    }

    /**
     * @desc Write an object into file
     */
    public static File serializeFileList(ArrayList<FileData> fileNewArrList, String fileName) {
        try {
            // opening an output stream to given file item

            File file = new File(getLocalSharedDir(".Profiles"), fileName);

            if (file.exists())
                file.delete();

            try (FileOutputStream fos = new FileOutputStream(file);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                // writing entire list to the stream
                oos.writeObject(fileNewArrList);
                // closing the stream
                oos.close();
                fos.close();
            }

            return file;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Decodes in two passes: the first reads only the image bounds, the second decodes with a
     * power-of-two inSampleSize. For a 1600x1200 image and requiredSize 200, the loop halves twice
     * to 400x300 with scale 4. It stops because 300/2 is under 200, and the final step drops scale
     * to 2, giving about 800x600.
     */
    public static Bitmap decodeSampledBitmap(File f, int requiredSize) {
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();
            //Find the correct scale value. it should be power of 2.

            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;

            while (true) {
                if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize)
                    break;

                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // Halving once more keeps one size step above requiredSize. A scale of 1 is left as
            // is, so small images decode at full size.
            if (scale >= 2)
                scale /= 2;


            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(f);
            try {
                return BitmapFactory.decodeStream(stream2, null, o2);
            } finally {
                stream2.close();
            }
        } catch (OutOfMemoryError e) {
            System.out.println("<<<checking RegUtility.decodeFile() " + e);

            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks run in order and match by substring, so text/x-vcard must be tested before the
     * general "text" case or contacts would be counted as Documents. A null MIME type, as from an
     * unknown extension, gives "Other".
     */
    public static String getFileCategory(File fileObject) {
        String mimeType = getMimeType(fileObject);
        if (mimeType != null) {
            if (mimeType.contains("image")) {
                return "Images";
            } else if (mimeType.contains("video")) {
                return "Videos";
            } else if (mimeType.contains("audio")) {
                return "Audios";
            } else if (mimeType.contains("application/vnd.android.package-archive")) {
                return "Apps";
            } else if (mimeType.contains("text/x-vcard")) {
                return "Contacts";
            }else if (mimeType.contains("text")) {
                return "Documents";
            } else if (mimeType.contains("pdf")) {
                return "Documents";
            }

        }

        return "Other";
    }

    /**
     * @desc Format the file size from long to a human readable string size value
     */
    public static String formatFileSize(Context context, long sizeBytes) {

        if (sizeBytes > (1024 * 1024 * 1024 / 10.0))
            return context.getString(R.string.size_gb, sizeBytes / 1024.0f / 1024 / 1024);

        else if (sizeBytes > (1024 * 1024 / 10.0))
            return context.getString(R.string.size_mb, sizeBytes / 1024.0f / 1024);

        else return context.getString(R.string.size_kb, sizeBytes / 1024.0f);
    }

    /**
     * The extension comes from the file name alone, after its last dot, so a name with no dot
     * passes an empty extension to MimeTypeMap.
     */
    public static String getMimeType(File file) {
        String extension = Utils.getFileExtension(file.getName());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * Reads back the list that serializeFileList wrote. Any read failure, or an object that is not
     * an ArrayList, is logged and gives null.
     */
    public static ArrayList<FileData> readFileDataList(File listFile) {
        // Open an input stream to the file.
        try (FileInputStream fileIn = new FileInputStream(listFile);
             // Create an object input stream from that input stream.
             ObjectInputStream ois = new ObjectInputStream(fileIn)) {

            // Read the serialized list from that.
            ArrayList<FileData> profile = (ArrayList<FileData>) ois.readObject();

            return profile;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Creates the folder and any missing parents when it is absent, so callers can write into it
     * directly.
     */
    public static File getLocalSharedDir(String folderName) {

        File localSharedDir = new File(externalStorageRoot + File.separator + Utils.STORAGE_PATHS.MAIN_DIR + File.separator + Utils.STORAGE_PATHS.LOCAL_SHARED_DIR + File.separator + folderName);

        if (!localSharedDir.exists())
            localSharedDir.mkdirs();

        return localSharedDir;
    }

    /**
     * Returns null for null and "" when there is no extension; otherwise it returns the text after
     * the dot. "a.tar.gz" gives "gz", and "dir.v2/file" gives "" because that dot lies before the
     * last separator.
     */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int index = Utils.getExtensionDotIndex(fileName);
        if (index == -1) {
            return "";
        } else {
            return (fileName.substring(++index));
        }
    }

    /**
     * A dot counts only when it comes after the last '/' or '\\', so dots in folder names are
     * ignored; -1 means no extension.
     */
    public static int getExtensionDotIndex(String filename) {
        if (filename == null) {
            return -1;
        }
        int extensionPos = filename.lastIndexOf('.');
        int lastSeparator = getLastSeparatorIndex(filename);
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    public static int getLastSeparatorIndex(String filename) {
        if (filename == null) {
            return -1;
        }
        int lastUnixPos = filename.lastIndexOf('/');
        int lastWindowsPos = filename.lastIndexOf('\\');
        return Math.max(lastUnixPos, lastWindowsPos);
    }

    /**
     * Splits the milliseconds into fields by division and remainder. Hours wrap at 24, so
     * 3,723,004 ms gives "01:02:03:004", and whole days add nothing.
     */
    public static String formatDuration(long millis) {
        long milis = (millis % 1000); // extract the millis
        long sec = (millis / 1000) % 60; //extract the sec
        long min = (millis / (60 * 1000)) % 60; //extract the min
        long hrs = (millis / (60 * 60 * 1000)) % 24; // extract the hrs
        return String.format("%02d:%02d:%02d:%03d", hrs, min, sec, milis);
    }

    /**
     * Leaves out the milliseconds and shows only the larger fields needed. Days appear with the
     * days_symbol string once a full day has passed, and hours appear when nonzero or when days
     * are shown. 90,061,000 ms gives 1, the days symbol, then " 01:01:01", while 61,000 ms gives
     * "01:01".
     */
    public static String formatDurationWithDays(Context context, long millis) {
        int milis = (int) (millis % 1000); // extract the millis
        int sec = (int) ((millis / 1000) % 60); //extract the sec
        int min = (int) ((millis / (60 * 1000)) % 60); //extract the min
        int hrs = (int) ((millis / (60 * 60 * 1000)) % 24); // extract the hrs
        int days = (int) (millis / (60 * 60 * 1000 * 24)); //days

        StringBuilder stringBuilder = new StringBuilder();

        if (days > 0) {
            stringBuilder
                    .append(days)
                    .append(context.getString(R.string.days_symbol))
                    .append(' ')
                    .append(Utils.formatTwoDigits(hrs))
                    .append(':')
                    .append(Utils.formatTwoDigits(min))
                    .append(':')
                    .append(Utils.formatTwoDigits(sec));

        } else if (hrs > 0) {
            stringBuilder
                    .append(Utils.formatTwoDigits(hrs))
                    .append(':')
                    .append(Utils.formatTwoDigits(min))
                    .append(':')
                    .append(Utils.formatTwoDigits(sec));
        } else {
            stringBuilder
                    .append(Utils.formatTwoDigits(min))
                    .append(':')
                    .append(Utils.formatTwoDigits(sec));
        }

        return stringBuilder.toString();
    }

    /**
     * @desc Format a Date object to transfer date in form of a string
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");

    public static String formatDate(Date date) {
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(date);
        }
    }

    /**
     * @desc Save the transfer history to persistant storage
     */
    public static void saveTransferHistory(Context context, boolean isSender, String deviceName, String transferId, long totalSize, List<String> fileNameList) {
        // Works on the shared thread-pool executor, so the method returns before anything is
        // saved, and two saves can run at once. The record is keyed by the current time, formatted
        // to the second. The same tag is the Prefs key and the map key, so saves within one second
        // add to one history object.
        new AsyncTask<Context, Void, String>() {

            @Override
            public String doInBackground(Context... params) {

                Context context = params[0];

                String userName = AppPreference.getInstance(context).getUserName();

                // The current user is the sender when isSender is true and the receiver otherwise;
                // computeTransferTotals relies on this name test to split sent from received.
                String fromDeviceName = isSender ? userName : deviceName;
                String toDeviceName = isSender ? deviceName : userName;

                Calendar calendar = Calendar.getInstance();
                Date date = calendar.getTime();

                String transferHistoryTag = Utils.formatDate(date);
                TransferDataHistory transDataHistory;

                transDataHistory = Prefs.getSavedObject(context, transferHistoryTag, TransferDataHistory.class);

                Log.d("Prefs", "Test getDeviceTransferInfoList Saved..." + transferHistoryTag);

                if (transDataHistory == null)
                    transDataHistory = new TransferDataHistory();

                transDataHistory.setDeviceName(deviceName);
                transDataHistory.setTransferId(transferId);
                transDataHistory.setTransferDate(transferHistoryTag);

                Log.d("Prefs", "Test getDeviceTransferInfoList Saved111..." + transDataHistory.getFileListMap());
                Map<String, List<TransferFileData>> fileListMap = transDataHistory.getFileListMap();
                List<TransferFileData> fileDataList;
                // A history with no map gets a new one. An existing list under this tag is reused,
                // so earlier entries with the same tag are kept.
                if (fileListMap == null) {
                    fileListMap = new HashMap<>();
                    fileDataList = null;
                } else
                    fileDataList = fileListMap.get(transferHistoryTag);

                if (fileDataList == null)
                    fileDataList = new ArrayList<>();

                TransferFileData transferData = new TransferFileData();
                transferData.setFileNameList(fileNameList);
                transferData.setTotalSize(totalSize);

                transferData.setTransferDate(transferHistoryTag);
                transferData.setFromDeviceName(fromDeviceName);
                transferData.setToDeviceName(toDeviceName);
                transferData.setTransferId(transferId);
                // fileNameList must not be null, as its size becomes the file count.
                transferData.setFileCount(fileNameList.size());

                // 1 = sent, 2 = received
                if (isSender)
                    transferData.setStatus(1);
                else
                    transferData.setStatus(2);

                transferData.setDeviceName(deviceName);

                // Inserting at index 0 keeps the newest entry first in the tag's list.
                fileDataList.add(0, transferData);

                fileListMap.put(transferHistoryTag, fileDataList);

                transDataHistory.setFileListMap(fileListMap);
                Prefs.saveObject(context, transDataHistory, transferHistoryTag);

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
    }
}
