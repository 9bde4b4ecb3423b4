/*
 * Reads the installed package list from the application's PackageManager to summarise or match it
 * against game entries. One method returns installed package names as a single sorted string,
 * leaving out most system packages. The other groups GameInfo entries by package, fills installed
 * state, label and icon from matching packages, and then copies that state to the other entries of
 * each package.
 */
package app.pkg;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drarerix.acdream.MainApplication;

import app.gamelist.GameInfo;

import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class PackageHelper {

    /**
     * Returns names sorted and without duplicates because the TreeMap keys them: packages b.x and
     * a.y give "a.y,b.x". Returns an empty string when no package remains.
     */
    public static String getUserPackageNames() {
        PackageManager pm = MainApplication.getInstance().getApplicationContext().getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);

        TreeMap<String, Integer> packageNames = new TreeMap<String, Integer>();
        for (PackageInfo packageInfo : packages) {
            // Skip system apps with some exceptions
            String packageName = packageInfo.packageName;
            // Drops names starting with android. or com.android. unless they match one of the four
            // kept prefixes: com.android.chrome stays, com.android.settings is skipped.
            if ((packageName.startsWith("android.") || packageName.startsWith("com.android."))
                && !packageName.startsWith("com.android.vending") // Google Play Store
                && !packageName.startsWith("com.android.htmlviewer") // HTML viewer
                && !packageName.startsWith("com.android.browser") // AOSP Browser
                && !packageName.startsWith("com.android.chrome")) { // Chrome
                continue;
            }

            if (!packageNames.containsKey(packageName)) {
                packageNames.put(packageName, 1);
            }
        }

        String ret = "";
        for (String packageName : packageNames.keySet()) {
            // The comma goes before every name but the first, so the result has no trailing
            // separator.
            if (ret.length() > 0) {
                ret += ",";
            }
            ret += packageName;
        }
        return ret;
    }

    /**
     * Adds every installed package name to packageNames, so that set must be mutable. Marks
     * matching entries installed and copies their label (as title) and icon. Always returns 0.
     */
    public static int resolveAppInfo(TreeMap<String, GameInfo> entries,  Set<String> packageNames) {
        // Keeps the first entry, in entries' key order, for each package name; only that entry is
        // updated from PackageManager.
        TreeMap<String, GameInfo> packages = new TreeMap<String, GameInfo>();
        for (String name : entries.keySet()) {
            GameInfo entry = entries.get(name);
            if (!packages.containsKey(entry.packageName)) {
                packages.put(entry.packageName, entry);
            }
        }

        PackageManager pm = MainApplication.getInstance().getApplicationContext().getPackageManager();
        List<PackageInfo> packageInfo = pm.getInstalledPackages(PackageManager.GET_META_DATA);
        for (PackageInfo pi : packageInfo) {
            String packageName = pi.packageName;
            // Collects every installed package into the caller's set, not only those matching an
            // entry.
            if (!packageNames.contains(packageName)) {
                packageNames.add(packageName);
            }
            if (!packages.containsKey(packageName)) {
                continue;
            }
            GameInfo entry = packages.get(packageName);
            entry.installed = true;
            entry.title = pi.applicationInfo.loadLabel(pm).toString();
            entry.icon = pi.applicationInfo.loadIcon(pm);
        }

        // Copy the installed state to entries sharing a package with the resolved one
        for (String name : entries.keySet()) {
            GameInfo entry = entries.get(name);
            // The installed flag is never reset to false, so an entry already marked installed
            // keeps its own title and icon.
            if (entry.installed) {
                continue;
            }
            if (packages.containsKey(entry.packageName)) {
                GameInfo pkgEntry = packages.get(entry.packageName);
                if (pkgEntry.installed) {
                    entry.installed = true;
                    entry.title = pkgEntry.title;
                    entry.icon = pkgEntry.icon;
                }
            }
        }

        return 0;
    }
}
