package com.dorvatec;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.dorvatec.util.ActivityHelper;
import com.dorvatec.util.NetworkHelper;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class DorvaTecHelper {

	/**
	 * The setting that points DorvaTec at a server on this machine instead of DORVATEC_SERVER_URL
	 */
	static final String LOCAL_SERVER_URL_PROPERTY = "dorvatec.localServerUrl";

	static final String APP_INFO_LINK = "/ewaf/ajax/getAppInfo";

	/**
	 * Creates the incident whose core data every incident shares
	 * @param context Application context
	 * @return The incident base, null in case of error
	 */
	static Incident createIncidentBase(Context context) {
		try {
			PackageInfo packageInfo = ActivityHelper.getApplicationInfo(context);
			DorvaTec.mAppVersionCode = packageInfo.versionCode;

			Incident incident = new Incident();
			incident.addIncidentData(DorvaTecConst.__ABT_language, Locale.getDefault().getLanguage());
			incident.addIncidentData(DorvaTecConst.__ABT_appKey, DorvaTec.getApplicationKey());
			incident.addIncidentData(DorvaTecConst.__ABT_appVersion, packageInfo.versionName);
			incident.addIncidentData(DorvaTecConst.__ABT_appBuildVersion, Integer.toString(packageInfo.versionCode));
			incident.addIncidentData(DorvaTecConst.__ABT_dorvaTecVersion, DorvaTecConst.DORVATEC_VERSION);
			incident.addIncidentData(DorvaTecConst.__ABT_devMode, Boolean.toString(DorvaTec.isDevelopMode()));
			incident.addIncidentData(DorvaTecConst.__ABT_deviceBrand, Build.BRAND);
			incident.addIncidentData(DorvaTecConst.__ABT_deviceModel, Build.MODEL);
			incident.addIncidentData(DorvaTecConst.__ABT_deviceType, Build.DEVICE);
			incident.addIncidentData(DorvaTecConst.__ABT_deviceVersion, Build.VERSION.RELEASE);
			return incident;
		} catch (Exception e) {
			Logger.error("Error creating the incident base: %s", e.getMessage());
			return null;
		}
	}

	/**
	 * @return A new map with the parameters every call to the server carries
	 */
	static Map<String, String> getMandatoryParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put(DorvaTecConst.__ABT_appKey, DorvaTec.getApplicationKey());
		params.put(DorvaTecConst.__ABT_installationId, DorvaTec.getInstallationId());
		params.put(DorvaTecConst.__ABT_dorvaTecVersion, DorvaTecConst.DORVATEC_VERSION);
		return params;
	}

	static String getDorvaTecRemoteUrl(Context context) {
		return DorvaTec.mUseLocalServerUrl ? System.getProperty(LOCAL_SERVER_URL_PROPERTY) : DorvaTecConst.DORVATEC_SERVER_URL;
	}

	/**
	 * Asks the server for the application info in background and saves the answer
	 * @param context Application context
	 */
	static void retrieveAppInfoAsync(final Context context) {
		final Map<String, String> params = getMandatoryParams();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = NetworkHelper.postURL(new URL(getDorvaTecRemoteUrl(context) + APP_INFO_LINK), params);
					if (result.startsWith("ERROR"))
						throw new IOException(result);
					saveApplicationStateInfo(context, result);
				} catch (Exception e) {
					Logger.warn("Error retrieving the application info: %s", e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Saves the application state info answered by the server: appVersionCode and
	 * updateConfigFrequence in the DorvaTec preferences, every other property as the app's custom properties
	 * @param context Application context
	 * @param stateInfo The answer, one "name=value" a line
	 */
	static void saveApplicationStateInfo(Context context, String stateInfo) {
		Properties properties = new Properties();
		try {
			properties.load(new StringReader(stateInfo));
		} catch (IOException e) {
			Logger.error("Invalid application state info: %s", e.getMessage());
			return;
		}
		SharedPreferences.Editor edit = context.getSharedPreferences(DorvaTecConst.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		SharedPreferences.Editor customEdit = context.getSharedPreferences(DorvaTecConst.PREFERENCE_NAME_CUSTOM_PROPERTIES, Context.MODE_PRIVATE).edit().clear();
		for (String name : properties.stringPropertyNames()) {
			if (name.equals(DorvaTecConst.PREF_appVersionCode) || name.equals(DorvaTecConst.PREF_updateConfigFrequence))
				edit.putString(name, properties.getProperty(name));
			else
				customEdit.putString(name, properties.getProperty(name));
		}
		edit.commit();
		customEdit.commit();
	}
}
