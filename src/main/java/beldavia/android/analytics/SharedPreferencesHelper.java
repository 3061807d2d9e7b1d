/*
 * Keeps an advertising id and its limit-ad-tracking flag in one private SharedPreferences file,
 * reached through a single lazily created instance.
 */
package beldavia.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPreferencesHelper{
	public static final String PREFERENCE_NAME = "SHARED_PREFERENCES_ANALYTICS";
	public static class Name {
		public static final String GOOGLE_AD_ID = "GOOGLE_AD_ID";
		public static final String GOOGLE_IS_LIMIT_AD_TRACKING_ENABLED_KEY = "GOOGLE_IS_LIMIT_AD_TRACKING_ENABLED_KEY";
	}
	
	private static SharedPreferencesHelper mSharedPreferencesHelper;
	private SharedPreferences mSharedPreferences;
	
	/**
	 * The instance is built on the first call and then kept, so the context passed on any later
	 * call is ignored.
	 */
	public static SharedPreferencesHelper getInstance(Context context){
		if(mSharedPreferencesHelper == null){
	    	mSharedPreferencesHelper = new SharedPreferencesHelper(context);
	    }
		return mSharedPreferencesHelper;
	}
	
	private SharedPreferencesHelper(Context context){
		this.mSharedPreferences = getSharedPreferences(context);
	}
	
	public static SharedPreferences getSharedPreferences(Context context){
		return context.getSharedPreferences(SharedPreferencesHelper.PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	public String getGoogleAdId(){
		// When nothing has been saved, this returns the four-letter string "null", not a Java
		// null.
		return mSharedPreferences.getString(SharedPreferencesHelper.Name.GOOGLE_AD_ID, "null");
	}
	
	public void saveGoogleAdId(String googleAdId, boolean isLimitAdTrackingEnabled){
		// Both values go through one editor and are applied together; apply writes them to disk
		// asynchronously.
		mSharedPreferences.edit()
		.putString(SharedPreferencesHelper.Name.GOOGLE_AD_ID, googleAdId)
		.putBoolean(SharedPreferencesHelper.Name.GOOGLE_IS_LIMIT_AD_TRACKING_ENABLED_KEY, isLimitAdTrackingEnabled)
		.apply();
	}
}
