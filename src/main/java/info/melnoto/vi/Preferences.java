/*
 * Persists the most recent URI string under one key in the app's default shared preferences. Reads
 * return null when the key is unset or any error occurs, and writes ignore failures silently.
 */
package info.melnoto.vi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Preferences {

    private Preferences(){}
	
	private static final String LAST_URI = "last.uri";
	
	public static String getLastUri(final Context context) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			return prefs.getString(LAST_URI, null);
		} catch (Exception ex) {
			return null;
		}
	}

	public static void putLastUri(final Context context, final String uri) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// commit() writes synchronously before returning.
			prefs.edit().putString(LAST_URI, uri).commit();
		} catch (Exception ex) {
		}
	}
}
