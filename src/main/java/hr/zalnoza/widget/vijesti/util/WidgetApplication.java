/*
 * Application subclass that sets up shared process-wide state once: the static instance, a Volley
 * request queue, the screen size in density-independent units, and a Preferences object. Other
 * classes reach these through static getters.
 */
package hr.zalnoza.widget.vijesti.util;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class WidgetApplication extends Application {
	
	private static WidgetApplication sInstance;
	private Context sContext;
    public static RequestQueue sQueue;
    private static float width;
    private static float height;
    
    private Preferences mPreferences;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Guards against running setup twice if onCreate is called again.
		if (sInstance == null) {
			// The instance is assigned before setup because the Preferences constructor calls
			// getInstance().
			sInstance = this;
			sInstance.initializeInstance();
		}
	}

	protected void initializeInstance() {
		sQueue = Volley.newRequestQueue(this);
		sContext = getApplicationContext();
		calculateScreenSize();
		mPreferences = new Preferences(getApplicationContext());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	public static synchronized WidgetApplication getInstance(){
		return sInstance;
	}
	
	public Context getContext(){
		return sContext;
	}
	
	public static RequestQueue getVolleyQueue() {
		return sQueue;
	}
	
	public static float getScreenWidth() {
		// Returns the smaller side, so the value stays the same in either orientation;
		// getScreenHeight returns the larger side.
		return (width < height) ? width : height;
	}
	  
	public static float getScreenHeight() {
		return (width > height) ? width : height;
	}
	
	private void calculateScreenSize() {
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = getResources().getDisplayMetrics().density;
		// Converts pixels to dp; for example, 1080 px at density 3.0 gives 360.
		height=dm.heightPixels/density;
        width=dm.widthPixels/density;
		
	}
	
	public Preferences getPreferences() {
		return mPreferences;
	}
}
