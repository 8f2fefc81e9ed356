/*
 * Caches the user's country code in static fields and checks it against lists of supported codes.
 * The code comes from the SIM and is persisted in the "UserLocale" settings file. The first
 * readLocale call with a non-null context loads it, and later calls return the cached value.
 */
package prireto.samsung.galaxy.noteii;

import android.content.Context;
import android.telephony.TelephonyManager;

//class for gathering info about user
public class UserUtils {
	
	private static String locale = "";
	private static boolean wasRead = false;
	
	//check if user's locale is contained in supported locales and is also not ""
	public static boolean isInLocale(String[] c, Context context){
		for(int i = 0; i < c.length; ++i){
			// Matching ignores case, and empty entries never match.
			if((c[i].equalsIgnoreCase(readLocale(context))) && (!c[i].equals(""))){
				return true;
			}
		}
		return false;
	}
	
	public static boolean saveLocale(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String newLocale = tm.getSimCountryIso();
		
		String oldLocale = new Settings("UserLocale").ReadSettings(context);
		wasRead = true;
		// Returns true only when a non-empty SIM code differs, ignoring case, from the stored one
		// and has been written; otherwise the stored value, possibly empty, is kept.
		if(!newLocale.equalsIgnoreCase(oldLocale) && (!newLocale.equals(""))){
			locale = newLocale;
			new Settings("UserLocale").WriteSettings(context, newLocale);
			return true;
		}
		else{
			locale = oldLocale;
		}
		return false;
	}
	
	public static String readLocale(Context context){
		if((context != null) & !wasRead){
			saveLocale(context);
		}
		
		return locale;
	}
}
