/*
 * Runs once when the process starts: sets logging to debug, initializes DorvaTec with the key,
 * then registers a listener that attaches the default shared preferences to every reported
 * incident as custom data.
 */
package it.evrovex.mdpalette;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorvatec.DorvaTec;
import com.dorvatec.Incident;
import com.dorvatec.Logger;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();

        final String abtKey = "YOUR_DORVATEC_KEY";

        Logger.setLevel(Logger.LoggerLevel.DEBUG);
        // ActivityHelper skips its work until DorvaTec reports it is initialized, so init
        // runs at application start.
        DorvaTec.init(this, abtKey);

        DorvaTec.setIncidentListener(new Incident.IncidentListener() {
            @Override
            public boolean incidentOccurred(Incident incident) {
                // The preferences are read inside the callback, so each incident carries the
                // settings as they stand when it occurs rather than at startup.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Application.this);
                incident.addCustomData("settings", pref);
                return true;
            }
        });
    }
}
