/*
 * Captures app identity for statistics: the caller's app id, package name, version name and code
 * read through AppProfile, and the SDK version, all fixed when constructed. getJson copies them
 * into a new JSONObject under keys matching the field names.
 */
package com.zaltedex.paymax.stat.model;

import android.content.Context;

import com.zaltedex.paymax.Version;
import com.zaltedex.paymax.stat.AppProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class StatApp {
    String appId;
    String appPackageName;
    String appVersionName;
    String appVersionCode;
    String sdkVersion;

    public StatApp(Context context, String appId) {
        this.appId = appId;
        this.appPackageName = AppProfile.getPackageName(context);
        this.appVersionName = AppProfile.getAppVersionName(context);
        // The version code is stored as text, so it is a JSON string, not a number.
        this.appVersionCode = String.valueOf(AppProfile.getAppVersionCode(context));
        this.sdkVersion = Version.VERSION;
    }

    public JSONObject getJson() throws JSONException {
        JSONObject appJso = new JSONObject();
        appJso.put("appId", this.appId);
        appJso.put("appPackageName", this.appPackageName);
        appJso.put("appVersionName", this.appVersionName);
        appJso.put("appVersionCode", this.appVersionCode);
        appJso.put("sdkVersion", this.sdkVersion);
        return appJso;
    }
}
