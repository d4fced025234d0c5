/*
 * Buffers analytics events in a shared static synchronized list, adding each one from a new
 * short-lived thread so logEvent returns without waiting.
 */
package elrorio.utils;

import android.util.Log;

import elrorio.model.AnalyticsEvent;
import elrorio.newviews.ElroRio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventLogger {
	
	private static List<AnalyticsEvent> events = Collections.synchronizedList(new ArrayList<AnalyticsEvent>());
	private static EventLogger instance = null;
	
	public static EventLogger getInstance(){
		if(instance == null){
			instance = new EventLogger();
		}
		
		return instance;
	}
	
	public void logEvent(AnalyticsEvent event){
		final AnalyticsEvent e2 = event;
		Thread t = new Thread(new Runnable(){
			public void run(){
				boolean result = false;
				// Events are dropped once the list holds more than 50, so with non-overlapping
				// calls it stops at 51 entries, and result stays false for a dropped event.
				if(events.size() <= 50)
					result = events.add(e2);
					
				if(ElroRio.strictModeEnabled)
					Log.v("EventLogging", "logged event: " + e2 + " received this result: " + result);
			}
		});
		
		t.start();
	}

}
