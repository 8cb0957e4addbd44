/*
 * Reads and writes a few app settings in one private SharedPreferences file named WidgetPrefs. The
 * portal list is stored as a Gson JSON string and parsed back on read. The two flags are plain
 * booleans, each with its own default. Each setter commits at once.
 */
package hr.zalnoza.widget.vijesti.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hr.zalnoza.widget.vijesti.model.all.PortalList;

public class Preferences {
	
	public static final String KEY_GET_MIX_FLAG = "KEY_GET_MIX_FLAG";
	public static final String KEY_GET_URL_TABLE = "KEY_GET_URL_TABLE";
	public static final String KEY_FIRST_RUN = "KEY_FIRST_RUN";
	public static final String KEY_VIEW_SET = "KEY_VIEW_SET";
	
	private SharedPreferences sharedPreferences;
    private GsonBuilder gsonb;
    private Gson gson;

	public Preferences(Context context) {
		// The context argument is not used; the store comes from the application singleton, so
		// WidgetApplication.onCreate must have set its instance before this runs.
		sharedPreferences = WidgetApplication.getInstance().getApplicationContext().getSharedPreferences("WidgetPrefs",Context.MODE_PRIVATE);
		gsonb = new GsonBuilder();
		gson = gsonb.create();
	}
	
	public PortalList getUrlList() {
		// Returns null when nothing has been stored yet.
		String urlList = sharedPreferences.getString(KEY_GET_URL_TABLE, null);
		if (urlList != null) {
			return gson.fromJson(urlList, PortalList.class);
		}
		return null;
	}
	
	public void setUrlList(PortalList urlList) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_GET_URL_TABLE, gson.toJson(urlList));
		// commit writes synchronously on the calling thread and returns only after the write is
		// done.
		editor.commit();
	}
	
	public boolean isFeedMixed() {
		return sharedPreferences.getBoolean(KEY_GET_MIX_FLAG, false);
	}
	
	public void setFeedMixed(boolean hasMixed) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_GET_MIX_FLAG, hasMixed);
		editor.commit();
	}
	
	public boolean isFirstRun() {

		// Defaults to true until setFirstRun(false) has been stored.
		return sharedPreferences.getBoolean(KEY_FIRST_RUN, true);
	}
	
	public void setFirstRun(boolean firstRun) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_FIRST_RUN, firstRun);
		editor.commit();
	}
}
