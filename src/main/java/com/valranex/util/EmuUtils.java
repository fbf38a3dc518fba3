/*
 * Static helpers for the emulator front end: local IPv4 lookup and analytics events, file and
 * directory deletion, zip inspection and extraction of the first ROM entry, removable storage
 * discovery through reflection, and small checks for extensions, integers and IPv4 addresses. The
 * analytics methods use a Tracker set through setTracker and do nothing while it is null. Both zip
 * methods count an entry only if it is not a directory and PlatformConfig accepts the path made
 * from the zip's parent folder and the entry name.
 */
package com.valranex.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EmuUtils {

    public static Tracker tracker = null;

    /**
     * Walks every network interface and each of its addresses, skipping loopback and keeping only
     * IPv4 ones as dotted text. If listing throws SocketException, the addresses gathered so far
     * are returned, possibly none.
     */
    static public ArrayList getLocalIpAddresses() {
        // get ip addresses
        ArrayList ipAddressList = new ArrayList();
        Enumeration<NetworkInterface> enumNetworkInterfaces = null;
        try {
            enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (enumNetworkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();
                Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses();
                while (enumInetAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumInetAddress.nextElement();
                    if (inetAddress.isLoopbackAddress()) {
                        continue;
                    }
                    if (inetAddress instanceof Inet4Address) {
                        ipAddressList.add(inetAddress.getHostAddress());
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ipAddressList;
    }

    public static void setTracker(Tracker t) {
        tracker = t;
    }

    /**
     * Deletes depth-first: children go before their directory because File.delete fails on a
     * directory that still has entries. A path that exists but is neither a file nor a directory
     * is left alone.
     */
    static public void deleteRecursively(File file)
    {
        if (!file.exists())
        {
            return;
        }

        if (file.isFile())
        {
            file.delete();
        }
        else if (file.isDirectory())
        {
            // listFiles returns null when the directory can't be read; then no child is deleted.
            final File[] files = file.listFiles();

            for (int i = 0; files != null && i < files.length; i++)
            {
                deleteRecursively(files[i]);
            }

            file.delete();
        }
    }

    /**
     * Deletes a single file, such as the temporary ROM extracted from a zip; a missing file is a
     * no-op.
     */
    static public void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    public static void sendClickEvent(String label) {
        if (tracker == null) {
            return;
        }

        // get ip addresses
        ArrayList ipLists = EmuUtils.getLocalIpAddresses();
        // Each address is followed by \n\r, so addresses a and b give the label a\n\rb\n\r.
        String allIpaddress = "";
        for (int index = 0; index < ipLists.size(); index++) {
            allIpaddress += ipLists.get(index) + "\n\r";
        }
        // The screen view is sent first under the given label, then the event carrying the address
        // list.
        tracker.setScreenName(label);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("AdMob")
                .setAction("Click")
                .setLabel(allIpaddress)
                .build());
    }

    static public void sendWarningEvent(String label, int level) {
        if (tracker == null) {
            return;
        }

        // get ip addresses
        ArrayList ipLists = EmuUtils.getLocalIpAddresses();
        String allIpaddress = "";
        for (int index = 0; index < ipLists.size(); index++) {
            allIpaddress += ipLists.get(index) + "\n\r";
        }
        tracker.setScreenName(label);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Same as sendClickEvent except that the action text carries the level, so level 2 gives
        // Click Warning level = 2.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("AdMob")
                .setAction("Click Warning level = " + level)
                .setLabel(allIpaddress)
                .build());
    }

    /**
     * Only the case where the first check sets isPhone and the width is not less than the height
     * returns false: a phone in landscape has its navigation bar at the side.
     */
    public static boolean isNavigationBarAtBottom(Context context) {
        // returns false only for a non-square screen narrower than 600dp shown in landscape.
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();

        boolean isPhone = false;

        // A square screen or one at least 600dp wide never counts as a phone, so those screens
        // keep the bar at the bottom whatever the orientation.
        if (dm.widthPixels != dm.heightPixels
                && config.smallestScreenWidthDp < 600) {
            isPhone = true;
        }

        // Example: a 1920 by 1080 landscape screen with smallest width 360dp is a phone wider than
        // tall and gets false; the same phone in portrait, or a tablet with smallest width 800dp,
        // gets true.
        if (!isPhone || (dm.widthPixels < dm.heightPixels)) {
            return true;
        } else {
            return false;
        }
    }
    public static String getCurrentTimestamp() {
        Calendar c = Calendar.getInstance();

        // H is 24-hour and hour, minute and second are not zero-padded, so five minutes and three
        // seconds past nine prints as 9:5:3.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd H:m:s");
        return sdf.format(c.getTime());
    }

    /**
     * Returns the name of the first entry, in the zip's own order, that passes the ROM check, or
     * null when none passes or opening or reading the zip throws IOException.
     */
    public static String findFirstZipEntryName(File zipFile) {
        String zipPathname = zipFile.getPath();

        ZipFile zip = null;
        String entryName = null;
        try {
            zip = new ZipFile(zipPathname);
            Enumeration<? extends ZipEntry> entries = zip.entries();

            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();

                if (!zipEntry.isDirectory() && PlatformConfig.isValidRomFile(zipFile.getParent() + "/" + zipEntry.getName())) {
                    entryName = zipEntry.getName();
                    break;
                }
            }

            zip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return entryName;
    }

    public static String removeExtension(String s) {
        // Remove the extension unless the only dot is at the start.
        int extensionIndex = s.lastIndexOf('.');
        // Example: rom.gb gives rom and a.b.c gives a.b, while .hidden and noext come back
        // unchanged.
        return extensionIndex != -1 && extensionIndex != 0 ? s.substring(0, extensionIndex) : s;
    }

    /**
     * Lists storage volumes through methods of StorageManager and its volume objects looked up by
     * name with reflection, keeping the paths of removable ones. Any of the four caught exceptions
     * stops the loop and returns the paths found before it.
     */
    public static String[] getRemovableStoragePaths(Context context) {
      ArrayList<String> storagePaths = new ArrayList<String>();

      try {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        Method getVolumeList = sm.getClass().getDeclaredMethod("getVolumeList");

        Object[] volumes = (Object[]) getVolumeList.invoke(sm);
        for (Object volume : volumes) {
          Method getPath = volume.getClass().getDeclaredMethod("getPath");
          Method isRemovable = volume.getClass().getDeclaredMethod("isRemovable");

          String path = (String)getPath.invoke(volume);
          boolean removable = (boolean)isRemovable.invoke(volume);

          if (removable) {
            storagePaths.add(path);
          }
        }
      } catch (ClassCastException ex) {
        ex.printStackTrace();
      } catch (NoSuchMethodException ex) {
        ex.printStackTrace();
      } catch (InvocationTargetException ex) {
        ex.printStackTrace();
      } catch (IllegalAccessException ex) {
        ex.printStackTrace();
      }

      return storagePaths.toArray(new String[storagePaths.size()]);
    }

    /**
     * Copies the first entry that passes the ROM check to a fixed file named unzip plus the
     * entry's extension in a tmp folder and returns that path, so a later call overwrites the same
     * file. It returns null when no entry passes or an IOException occurs.
     */
    public static String extractFirstZipEntry(File zipFile) {
        String zipPathname = zipFile.getPath();

        ZipFile zip = null;
        FileOutputStream fos = null;
        String unzipPathname = null;
        try {
            zip = new ZipFile(zipPathname);
            Enumeration<? extends ZipEntry> entries = zip.entries();

            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();

                // 検査
                if (zipEntry.isDirectory()) {
                    continue;
                }

                if (!PlatformConfig.isValidRomFile(zipFile.getParent() + "/" + zipEntry.getName())) {
                    continue;
                }

                String dirLocation;
                // The emulator name is fixed to PSX here, so the psx tmp folder under external
                // storage is the one chosen.
                String emulator = "PSX";

                if (emulator.equals("WSC")) {
                    dirLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MatsuEmulators/wsc/tmp/";
                } else if (emulator.equals("NES")) {
                    dirLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MatsuEmulators/nes/tmp/";
                } else if (emulator.equals("SNES")) {
                    dirLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MatsuEmulators/snes/tmp/";
                } else if (emulator.equals("PCE")) {
                    dirLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MatsuEmulators/pce/tmp/";
                } else if (emulator.equals("MD")) {
                    dirLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MatsuEmulators/md/tmp/";
                } else if (emulator.equals("PSX")) {
                    dirLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MatsuEmulators/psx/tmp/";
                } else if (emulator.equals("N64")) {
                    dirLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MatsuEmulators/n64/tmp/";
                } else {
                    dirLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VMgbc/tmp/";
                }

                File tmpDir = new File(dirLocation);
                // mkdirs also creates any missing parent folders, so the whole tmp path can exist
                // before the output file is opened.
                if (!tmpDir.exists()) {
                    tmpDir.mkdirs();
                }

                // Example: an entry game.cue gives tmp/unzip.cue, and an entry with no dot uses
                // its whole name, so data gives unzip.data.
                unzipPathname = tmpDir.getPath() + "/unzip." + EmuUtils.getFileExtension(zipEntry.getName());
                fos = new FileOutputStream(unzipPathname);

                InputStream is = zip.getInputStream(zipEntry);
                byte[] b = new byte[1024];
                int size = 0;
                // Copies in 1024-byte chunks until read returns -1 at the end of the entry; only
                // the first size bytes of each chunk are written.
                while ((size = is.read(b)) != -1) {
                    fos.write(b, 0, size);
                }
                fos.close();
                is.close();
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                // Closing the archive also closes the entry stream.
                if (fos != null) {
                    fos.close();
                }
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // null tells the caller the extraction failed, even when part of the output file was
            // already written.
            return null;
        }

        try {
            zip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return unzipPathname;
    }

    static public String getExtension(String filepath) {
        // Example: game.zip gives zip, while noext and .zip come back whole, so for isZipFile .zip
        // alone is not a zip and GAME.ZIP is.
        boolean hasPlainName = filepath.lastIndexOf('.') == -1 || filepath.lastIndexOf('.') == 0;
        return hasPlainName ? filepath : filepath.substring(filepath.lastIndexOf('.') + 1, filepath.length());
    }

    static public boolean isZipFile(String pathname) {
        final String zipExtension = "zip";

        return getExtension(pathname).equalsIgnoreCase(zipExtension);
    }

    static public String getFileExtension(String filename) {
        if (filename == null) {
            return null;
        }

        // Unlike getExtension, a leading dot is still cut, so .bin gives bin, and a name with no
        // dot is returned whole.
        int dotPos = filename.lastIndexOf(".");
        if (dotPos != -1) {
            return filename.substring(dotPos+1);
        }

        return filename;
    }

    public static boolean isInteger(String s) {
        try {
            // parseInt also throws NumberFormatException for null, empty input and values outside
            // the int range, so all of these give false.
            Integer.parseInt(s);
        } catch(NumberFormatException e) {
            return false;
        }

        // only got here if we didn't return false
        return true;
    }

    static public boolean isValidIpv4Address(String ipAddress) {
        boolean valid = false;

        // split takes a regular expression, so the dot is escaped; an unescaped dot would match
        // every character.
        String[] ipArray = ipAddress.split("\\.");
        if (ipArray.length == 4) {
            for (int i = 0; i < 4; i++) {
                if (!isInteger(ipArray[i])) {
                    return false;
                }

                int octet = Integer.parseInt(ipArray[i]);
                if (octet < 0 || octet >= 256) {
                    return false;
                }
            }

            valid = true;
        }

        return valid;
    }

    static public String toUtf8(String str) {
        String result = "";
        try {
            // Encodes to UTF-8 bytes and decodes them again; if the charset name is rejected, the
            // initial result is returned.
            result = new String(str.getBytes("UTF8"), "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

}
