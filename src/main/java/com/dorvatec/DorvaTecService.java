/*
 * Sends each incident file saved in the DorvaTec folder to the server, and deletes a file once the
 * server's answer doesn't start with ERROR. onStartCommand reads the stored agreement answer.
 * Unless that answer is "false", it runs sendIncidents on a new thread, which then stops the
 * service for that start. Files kept after a refusal or a failure wait for a later start.
 */
package com.dorvatec;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dorvatec.util.NetworkHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Sends the saved incidents to the server in background and deletes those the server accepted
 */
public class DorvaTecService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// The answer is stored as a string and is null when the user was never asked, so only an
		// explicit "false" stops the sending.
		String accepted = getSharedPreferences(DorvaTecConst.PREFERENCE_NAME, Context.MODE_PRIVATE)
				.getString(DorvaTecConst.PREF_acceptedAgreement, null);
		if ("false".equals(accepted)) {
			// The user refused to send the incidents: they stay saved
			Logger.trace("DorvaTec agreement refused, incidents not sent");
			stopSelf(startId);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendIncidents();
					// stopSelf with this startId only stops the service if no newer start arrived
					// meanwhile.
					stopSelf(startId);
				}
			}).start();
		}
		return START_NOT_STICKY;
	}

	/**
	 * Because the method is synchronized, threads from overlapping starts on this one instance run
	 * it in turn. A later run therefore lists the folder only after the earlier run has deleted
	 * what it sent.
	 */
	private synchronized void sendIncidents() {
		File[] incidents = DorvaTec.getDorvaTecFolder(true).listFiles();
		if (incidents == null || incidents.length == 0)
			return;
		Map<String, String> mandatoryParams = DorvaTecHelper.getMandatoryParams();
		for (File incident : incidents) {
			try {
				Properties properties = new Properties();
				InputStream in = new FileInputStream(incident);
				try {
					properties.load(in);
				} finally {
					in.close();
				}
				Map<String, String> params = new HashMap<String, String>();
				for (String name : properties.stringPropertyNames())
					params.put(name, properties.getProperty(name));
				// The mandatory params are put after the file's own properties, so they replace
				// any key of the same name saved in the file.
				params.putAll(mandatoryParams);

				String result = NetworkHelper.postURL(new URL(DorvaTecHelper.getDorvaTecRemoteUrl(this) + DorvaTecConst.DORVATEC_REMOTE_LINK), params);
				if (result.startsWith("ERROR")) {
					Logger.warn("Incident %s refused: %s", incident.getName(), result);
				} else {
					incident.delete();
					Logger.trace("Incident %s sent", incident.getName());
				}
			} catch (Exception e) {
				Logger.warn("Error sending incident %s: %s", incident.getName(), e.getMessage());
			}
		}
	}
}
