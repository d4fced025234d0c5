package elrorio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import elrorio.newviews.ElroRio;

public class SecurityKeyStore {
	
	/**
	 * Security Key is saved without any encryption in the SharedPreferences
	 */
	public static boolean saveSecurityKey(String securityKey, Context context)
	{
		if(ElroRio.strictModeEnabled){
			Log.v("saving security key ", context.getApplicationContext().toString());
        }
		
		//TODO might need to check for null values of context, etc.
		SharedPreferences sharedPreferences = 
			context.getApplicationContext()
			.getSharedPreferences("security-session", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("secKey", securityKey);
		return editor.commit();	
	}
}
