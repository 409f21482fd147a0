package com.dorvatec;

import android.content.SharedPreferences;

import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * The data of one incident: the core data of the incident base, the exception and the custom data.
 */
public class Incident {

	/**
	 * Listener called with every incident before it is saved, to add data of its own
	 */
	public interface IncidentListener {
		boolean incidentOccurred(Incident incident);
	}

	Map<String, String> incidentData = new HashMap<String, String>();
	private Throwable mException;

	public void setException(Throwable exception) {
		mException = exception;
	}

	public void addIncidentData(String key, String value) {
		incidentData.put(key, value);
	}

	public String getIncidentData(String key) {
		return incidentData.get(key);
	}

	public void addCustomData(String key, String value) {
		incidentData.put(DorvaTecConst.ABT_CUSTOM_DATA + key, value);
	}

	/**
	 * Adds every value of the preferences, as one JSON object, under the key
	 */
	public void addCustomData(String key, SharedPreferences preferences) {
		addCustomData(key, new JSONObject(preferences.getAll()).toString());
	}

	/**
	 * @return The place the exception was thrown from, as "class.method(File.java:line)"
	 */
	public static String getExceptionLine(Throwable e) {
		return e.getStackTrace()[0].toString();
	}

	public static String getStackTrace(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
