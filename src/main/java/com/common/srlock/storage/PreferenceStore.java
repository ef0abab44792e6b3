package com.common.srlock.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Access to a named preference file and to the default shared preferences.
 * 
 */
public class PreferenceStore {
  // Context.
  private Context context;

  // Interface to file preferences.
  private SharedPreferences prefs;

  // Default preferences interface.
  private SharedPreferences defaultPrefs;

  /**
   * @param context
   *          The context to set
   * @param fileName
   *          The File name of the preference file to set
   */
  public PreferenceStore(Context context, String fileName) {
    this.context = context;
    prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * @param key
   *          key in the preference file to set
   * @param value
   *          value to set
   */
  public void setInt(int key, int value) {
    // Int keys are string resource ids turned into key names; commit writes synchronously.
    prefs.edit().putInt(context.getString(key), value).commit();
  }

  /**
   * @param key
   *          key in the preference file to set
   * @param value
   *          value to set
   */
  public void setString(int key, String value) {
    prefs.edit().putString(context.getString(key), value).commit();
  }

  /**
   * @param key
   *          key in the default preferences to set
   * @param value
   *          Value to set
   */
  public void setDefaultBoolean(int key, boolean value) {
    defaultPrefs.edit().putBoolean(context.getString(key), value).commit();
  }

  /**
   * @param key
   *          key in the preference file to set
   * @param value
   *          value to set
   */
  public void setStringByKey(String key, String value) {
    // Uses a literal key name, not a resource id, in the named file.
    prefs.edit().putString(key, value).commit();
  }

  /**
   * @param key
   *          key in the preference file
   * @param defaultVal
   *          value returned if the key is absent
   * @return value int associated with the key
   */
  public int getInt(int key, int defaultVal) {
    // Throws if the stored value under this key is not an int.
    return prefs.getInt(context.getString(key), defaultVal);
  }

  /**
   * @param key
   *          key in the preference file
   * @param defaultVal
   *          value returned if the key is absent
   * @return value associated with the key
   */
  public String getString(int key, String defaultVal) {
    return prefs.getString(context.getString(key), defaultVal);
  }

  /**
   * @param key
   *          key in the preference file
   * @param defaultVal
   *          value returned if the key is absent
   * @return value associated with the key
   */
  public String getStringByKey(String key, String defaultVal) {
    return prefs.getString(key, defaultVal);
  }

  /**
   * @param key
   *          key in the default preferences
   * @param defaultVal
   *          value returned if the key is absent
   * @return value associated with the key
   */
  public boolean getDefaultBoolean(int key, boolean defaultVal) {
    // Reads the default preferences, not the named file.
    return defaultPrefs.getBoolean(context.getString(key), defaultVal);
  }

  /**
   * Writes to the default preferences under the resource id's string.
   */
  public void setDefaultString(int key, String value) {
    defaultPrefs.edit().putString(context.getString(key), value).commit();
  }

  public String getDefaultString(int key, String defaultVal) {
    // Reads from the default preferences, so values written with setString are not seen here.
    return defaultPrefs.getString(context.getString(key), defaultVal);
  }

}
