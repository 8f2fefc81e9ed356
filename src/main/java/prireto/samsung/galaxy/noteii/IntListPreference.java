package prireto.samsung.galaxy.noteii;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

//a list preference that keeps its value as an int, as the notification level is read with getInt
public class IntListPreference extends ListPreference {

	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		return persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		if (!getSharedPreferences().contains(getKey()))
			return defaultReturnValue;
		return String.valueOf(getPersistedInt(0));
	}
}
