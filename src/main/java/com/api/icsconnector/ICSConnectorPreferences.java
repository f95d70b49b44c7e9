package com.api.icsconnector;

import java.util.prefs.Preferences;

/**
 * Singleton wrapper around the per-user java.util.prefs node named PREF_NODE_NAME. Each getter
 * returns the supplied default when the key is absent or its stored text cannot be parsed as the
 * requested type.
 */
public class ICSConnectorPreferences {

	/**
	 * Key used to store the user defined wavelengths within the preference node.
	 */
		public static final String PREF_KEY_USER_DEFINED_WAVELENGTHS = "user_defined_wavelengths";

	/**
	 * Name used for the preference node
	 */
	public static final String PREF_NODE_NAME = "ics";

	/**
	 * Built lazily by getSharedInstance. The synchronized accessor ensures only one instance is
	 * ever created, so all callers share one node handle.
	 */
	private static ICSConnectorPreferences s_Instance = null;

	/**
	 * This returns the shared instance of ICSConnectorPreferences
	 * 
	 * @return the instance of ICSConnectorPreferences
	 */
	synchronized public static ICSConnectorPreferences getSharedInstance() {
		if (s_Instance == null) {
			s_Instance = new ICSConnectorPreferences();
		} // end if

		return s_Instance;
	} // end getSharedInstance()

	private Preferences m_Preferences;

	/**
	 * Creates the preferences backed by the user root node named PREF_NODE_NAME.
	 */
	private ICSConnectorPreferences() {
		// Preferences.node creates the node on first use if it does not exist yet. Values written
		// through the put methods persist across runs for the current OS user.
		m_Preferences = Preferences.userRoot().node(PREF_NODE_NAME);
	} // end default constructor

	public float getPreferenceFloat(String _key, float _defaultValue) {
		return (m_Preferences.getFloat(_key, _defaultValue));
	} // end getPreferenceFloat()

	public int getPreferenceInt(String _key, int _defaultValue) {
		return (m_Preferences.getInt(_key, _defaultValue));
	} // end getPreferenceInt()

	public long getPreferenceLong(String _key, long _defaultValue) {
		return (m_Preferences.getLong(_key, _defaultValue));
	} // end getPreferenceLong()

	public double getPreferenceDouble(String _key, double _defaultValue) {
		return (m_Preferences.getDouble(_key, _defaultValue));
	} // end getPreferenceDouble()

	public boolean getPreferenceBoolean(String _key, boolean _defaultValue) {
		return (m_Preferences.getBoolean(_key, _defaultValue));
	} // end getPreferenceBoolean()

	public byte[] getPreferenceByteArray(String _key, byte[] _defaultValue) {
		return (m_Preferences.getByteArray(_key, _defaultValue));
	} // end getPreferenceByteArray()

	public String getPreferenceString(String _key, String _defaultValue) {
		return (m_Preferences.get(_key, _defaultValue));
	} // end getPreferenceString()

	public void putPreferenceInt(String _key, int value) {
		m_Preferences.putInt(_key, value);
	} // end putPreferenceInt()

	public void putPreferenceLong(String _key, long value) {
		m_Preferences.putLong(_key, value);
	} // end putPreferenceLong()

	public void putPreferenceFloat(String _key, float value) {
		m_Preferences.putFloat(_key, value);
	} // end putPreferenceFloat()

	public void putPreferenceDouble(String _key, double value) {
		m_Preferences.putDouble(_key, value);
	} // end putPreferenceDouble()

	public void putPreferenceBoolean(String _key, boolean value) {
		m_Preferences.putBoolean(_key, value);
	} // end putPreferenceBoolean()

	public void putPreferenceByteArray(String _key, byte[] value) {
		m_Preferences.putByteArray(_key, value);
	} // end putPreferenceByteArray()

	public void putPreferenceString(String _key, String value) {
		// Preferences.put throws NullPointerException for a null key or value, and
		// IllegalArgumentException when either exceeds the library's maximum key or value length.
		m_Preferences.put(_key, value);
	} // end putPreferenceString()
} // end ICSConnectorPreferences
