package com.dorvatec;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Registers every uncaught exception as an incident, then hands it to the handler that was there before
 */
public class DorvaTecUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler mPreviousHandler;

	private DorvaTecUncaughtExceptionHandler(Thread.UncaughtExceptionHandler previousHandler) {
		mPreviousHandler = previousHandler;
	}

	static void registerExceptionHandler(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A new init keeps the handler a former one installed
		if (!(current instanceof DorvaTecUncaughtExceptionHandler))
			Thread.setDefaultUncaughtExceptionHandler(new DorvaTecUncaughtExceptionHandler(current));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			DorvaTec.registerIncident(ex, null);
		} catch (Exception e) {
			Logger.error("Error registering the uncaught exception: %s", e.getMessage());
		}
		if (mPreviousHandler != null)
			mPreviousHandler.uncaughtException(thread, ex);
	}

	/**
	 * Saves the incident in the DorvaTec folder, where DorvaTecService finds it
	 * @param incident The incident to save
	 */
	static void saveIncident(Incident incident) {
		try {
			Properties properties = new Properties();
			for (Map.Entry<String, String> data : incident.incidentData.entrySet()) {
				if (data.getValue() != null)
					properties.setProperty(data.getKey(), data.getValue());
			}
			File file = File.createTempFile("incident", ".properties", DorvaTec.getDorvaTecFolder(true));
			OutputStream out = new FileOutputStream(file);
			try {
				properties.store(out, null);
			} finally {
				out.close();
			}
			Logger.trace("Incident saved in %s", file.getName());
		} catch (Exception e) {
			Logger.error("Error saving the incident: %s", e.getMessage());
		}
	}
}
