package com.jalvevan.mloader.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalvevan.mloader.bean.AppInfo;
import com.jalvevan.mloader.bean.DownloadInfo;
import com.aldero.utils.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"SimpleDateFormat", "DefaultLocale"})
public class CommonUtil {

    // Copied once from Utils when the class is loaded.
    public static boolean IS_DEBUG_MODE = Utils.IS_DEBUG_MODE;
    /**
     * 获得当前版本号
     */
    private static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns 0 when the package's own info can't be found.
        return 0;
    }

    // Builds an AppInfo from a resolved activity: version in "name.code" form, icon, label as
    // title, and package name. If the package lookup fails, the version is left unset.
    private static AppInfo buildAppInfo(ResolveInfo ri, PackageManager packageManager) {
        AppInfo appInfo = new AppInfo();
        String packageName = ri.activityInfo.applicationInfo.packageName;
        //获取应用版本
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
            LogUtil.logDebug("appversion:" + packInfo.versionName + "." + packInfo.versionCode);
            appInfo.setVersion(packInfo.versionName + "." + packInfo.versionCode);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        appInfo.setAppIcon(ri.loadIcon(packageManager));
        LogUtil.logDebug("applabel=" + ri.loadLabel(packageManager).toString());
        appInfo.setTitle(ri.loadLabel(packageManager).toString());//应用名称
        LogUtil.logDebug("packageName:" + packageName);
        appInfo.setPackageName(packageName);
        return appInfo;
    }

    /**
     * 获得当前版本名称
     */
    private static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns an empty string when the package info can't be found.
        return "";
    }

    public static String convertAppSize(long length) {
        return "";
    }

    // Returns "total / current", with the total first. Under 1024 KB (bytes / 1000, integer
    // division) both values are whole KB. From there up both are MB (bytes / 1000 / 1024) with one
    // decimal digit cut, not rounded. For example, cur 2,048,000 and total 5,120,000 give "5.0MB /
    // 2.0MB", and cur 500,000 with total 900,000 gives "900KB / 500KB". The unit is chosen from
    // cur alone.
    public static String convertDownloadMessage(long cur, long total) {
        float curFloat = cur;
        float totalFloat = total;
        String unit = "KB";
        String currStr = "", totalStr = "";
        if (cur / 1000 >= 1024) {
            curFloat /= 1000;
            totalFloat /= 1000;
            unit = "MB";
            currStr = getSecondString(curFloat / 1024);
            totalStr = getSecondString(totalFloat / 1024);
        } else {
            currStr = getNoPointString(cur / 1000);
            totalStr = getNoPointString(total / 1000);
        }
        return totalStr + unit + " / " + currStr + unit;
    }

    // Cuts the float's text at the dot, so 500.0 becomes "500".
    public static String getNoPointString(float f) {
        String str = String.valueOf(f);
        str = str.substring(0, str.indexOf("."));
        return str;
    }

    // Keeps one digit after the dot, cutting rather than rounding, so 2.37 becomes "2.3".
    public static String getSecondString(float f) {
        String str = String.valueOf(f);
        str = str.substring(0, str.indexOf(".") + 2);
        return str;
    }

    // Deletes the folder's contents and leaves the folder itself. Paths for subfolders are built
    // as filepath + name + separator, so filepath must end with a separator. Each subfolder is
    // emptied before its own delete. A missing or unlistable folder makes listFiles return null;
    // the exception that follows is caught and printed.
    public static void deleteFolder(String filepath) {
        File folder = new File(filepath);
        //得到文件夹中的所有文件和文件夹
        File[] files = folder.listFiles();
        try {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    //递归删除文件夹中的文件
                    deleteFolder(filepath + files[i].getName() + File.separator);
                }
                //删除文件
                files[i].delete();
            }
        } catch (Exception ex) {
            System.out.println("清空文件夹操作出错!");
            ex.printStackTrace();
        }
    }

    // Returns the size in MB, summed recursively over the folder's files. A path that doesn't
    // exist counts as 0.
    public static double getDirSize(File file) {
        double size = 0;//size的单位是M
        if (file.exists()) {
            //如果是目录则递归计算其内容的总大小
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                for (File f : children)
                    size += getDirSize(f);
                return size;
            } else {
                //如果是文件则直接返回其大小
                size = (double) file.length() / 1024 / 1024;
                return size;
            }
        }
        return size;
    }

    // Values below 0.1 are shown as "0". Others get grouping separators and at most one decimal,
    // so 1234.56 becomes "1,234.6".
    public static String getDoubleDesc(Context context, double value) {
        DecimalFormat df = new DecimalFormat("###,###,###.#");
        if (value < 0.1) {
            return "0";
        }
        return df.format(value);
    }

    // Finds the activities that answer this custom action and category. Each one is wrapped in a
    // DownloadInfo whose AppInfo is built from the installed package and whose second argument is
    // null.
    public static List<DownloadInfo> getExistsDloApps(Context context) {
        List<DownloadInfo> appList = new ArrayList<DownloadInfo>();
        PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent("android.intent.action.aldero", null);
        mainIntent.addCategory("com.aldero.intent.category.dvr");
        List<ResolveInfo> installedApps = packageManager.queryIntentActivities(mainIntent, 0);

        for (ResolveInfo ri : installedApps) {
            DownloadInfo downloadInfo = new DownloadInfo(buildAppInfo(ri, packageManager), null);
            appList.add(downloadInfo);
        }
        for (int i = 0; i < appList.size(); i++) {
            LogUtil.logDebug("installedApp:" + i + "=" + appList.get(i).getAppinfo().getTitle() + "--" + appList.get(i).getAppinfo().getVersion());
        }
        return appList;
    }

    public static String getIcomImageUrl(String url) {
        return "";
    }

    // Returns null if the package isn't installed.
    public static String getProgramNameByPackageName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        String name = null;
        try {
            name = pm.getApplicationLabel(
                    pm.getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA)).toString();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    public static String getVersion(Context context) {
        return getVersionName(context) + "." + getVersionCode(context);
    }

    public static boolean isFileExists(String path) {
        File f = new File(path);
        if (f.exists()) {
            return true;
        }
        return false;
    }

    // False for a null context or when there is no active network. Otherwise the result is whether
    // the active network is available.
    public static boolean isNetWorkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 比较版本是否最新，若返回true，则远程版本较新，否则本地版本较新
     */
    public static boolean isNewVersion(int versionCode, int remoteVersionCode) {
        return remoteVersionCode > versionCode;
    }

    // Parses the text after the last dot as an int. A non-numeric tail throws
    // NumberFormatException.
    public static int parseVersionCode(String version) {
        return Integer.parseInt(version.substring(version.lastIndexOf('.') + 1));
    }

    // Drops the last dot and everything after it. A string with no dot makes substring throw.
    public static String parseVersionName(String version) {
        return version.substring(0, version.lastIndexOf('.'));
    }

    // Does nothing if the file is absent, and ignores the result of delete.
    public static void removeFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
