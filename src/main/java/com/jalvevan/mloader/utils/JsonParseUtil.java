/*
 * Turns server JSON into AppInfo objects for the loader and its dependencies. Every reply passes
 * through CheckData first, which accepts only a "code" of 1. parseAppInfo then copies the string
 * fields into an AppInfo and gives it a local save path. That path joins the download folder, a
 * timestamp to the second and an index.
 */
package com.jalvevan.mloader.utils;

import android.content.Context;

import com.jalvevan.mloader.app.DloApplication;
import com.jalvevan.mloader.bean.AppInfo;
import com.jalvevan.mloader.http.HttpSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtil {

    /**
     * Set when the class loads, so the application instance must already exist by then.
     */
    static Context context = DloApplication.getmInstance().getApplicationContext();

    /**
     * A missing "code" reads as 0 through optInt and is rejected, as is a null object.
     */
    public static JSONObject CheckData(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.optInt("code") == 1) {
            return jsonObject;
        } else {
            return null;
        }
    }

    /**
     * Missing keys become empty strings through optString. The index keeps files created in the
     * same second apart: dependencies use 0 to n-1, and the main app uses 50000.
     */
    private static AppInfo parseAppInfo(JSONObject appJson, int index) {
        if (appJson != null) {
            AppInfo appInfo = new AppInfo();
            LogUtil.logDebug("JsonParseUtil.java parseAppInfo() appInfo=" + appJson.toString());
            appInfo.setVersion(appJson.optString("version"));
            appInfo.setDownloadUrl(appJson.optString("url"));
            appInfo.setExplain(appJson.optString("explain"));
            appInfo.setTitle(appJson.optString("title"));
            appInfo.setPublishTime(appJson.optString("publishTime"));
            appInfo.setProject(appJson.optString("project"));
            appInfo.setMac(appJson.optString("mac"));
            appInfo.setPackageName(appJson.optString("packageName"));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String time = sdf.format(new Date());
            appInfo.setFileSavePath(HttpSource.DOWNLOAD_DIR + time + "_" + index + ".apk");
            return appInfo;
        }
        return null;
    }

    /**
     * Returns null when the check fails or "data" is absent. If "data" is not an object, the
     * JSONException is printed and an empty AppInfo is returned.
     */
    public static AppInfo getAppInfo(JSONObject json) {
        AppInfo appInfo = new AppInfo();
        JSONObject jsonData = CheckData(json);
        try {
            if (null != jsonData && jsonData.has("data")) {
                JSONObject appJson = jsonData.getJSONObject("data");
                appInfo = parseAppInfo(appJson,50000);
            } else {
                appInfo = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    /**
     * Returns a raw list of AppInfo, one per entry of "dependencies". It returns null for a null
     * input, a failed check, a missing key or a parse error. The array is read from json, which is
     * the same object CheckData returned.
     */
    public static List getDependenciesInfo(JSONObject json) {
        List appDepInfoList = new ArrayList();
        if (json != null) {
            JSONObject jsonData = CheckData(json);
            try {
                if (jsonData != null && jsonData.has("dependencies")) {
                    JSONArray array = json.getJSONArray("dependencies");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject appInfoJson = array.getJSONObject(i);
                        LogUtil.logDebug("JsonParseUtil.java getDependenciesInfo() item" + i
                                + "=" + appInfoJson.toString());
                        AppInfo appInfo = parseAppInfo(appInfoJson, i);
                        appDepInfoList.add(appInfo);
                    }
                    return appDepInfoList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
