/*
 * Reports a screen view to the configured event-log URL with a blocking HTTP GET on the calling
 * thread, tagged with the device id and the given object ids and names.
 */
package elrorio.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import elrorio.newviews.ElroRio;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

public class ViewEventReporter {
	
	private static HashMap<String, Long> eventTimes = new HashMap<String, Long>();
	private static HashMap<String, Long> viewTimes = new HashMap<String, Long>();
	
	public static void logViewEvent(int appObjId, String appObjName, int eventObjId, String eventObjName) {
		try {
			TelephonyManager tm = (TelephonyManager) ElroRio.instance.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();

			// Only the two names are URL-encoded; AppConfig.getInstance must have run first
			// because getValue reads its instance.
			String url = AppConfig.getValue(AppConfig.eventLogUrl) 
			    + "?&format=json&app=DCRider&s_vi=" + device_id
			    + "&event=View"
			    + "&appObject.id=" + appObjId
			    + "&appObject.name=" + URLEncoder.encode(appObjName, "UTF-8")
			    + "&eventObject.id=" + eventObjId
			    + "&eventObject.name=" + URLEncoder.encode(eventObjName, "UTF-8");
			URLConnection conn = new URL(url).openConnection();
			System.out.println("Log event created with Connection: " + conn.toString());
			// Reading the response sends the request.
			conn.getInputStream().close();
		} catch (Exception e1) {
			
			// Any failure, including a missing permission for reading the device id, is printed
			// and dropped.
			e1.printStackTrace();
		}
	}	
	
}
