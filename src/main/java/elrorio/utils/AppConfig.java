/*
 * Holds the app's runtime settings as a map of string keys to string values, built once by
 * getInstance. Built-in defaults go in first, then the entries of a JSON file on the device, which
 * replace defaults with the same key. The file is seeded from a bundled raw resource when absent,
 * and a background task re-downloads it at most once a day, recording the time in shared
 * preferences. Callers read settings through getValue with one of the public key-name fields, and
 * getInstance must have run before the first getValue.
 */
package elrorio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import elrorio.newviews.ElroRio;
import elrorio.newviews.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
	/**
	 * Configuration Keys
	 */
	public static String stationUrlPrefix = "STATION_URL_PREFIX";
	public static String advisoryUrl = "ADVISORY_URL";
	public static String newsUrl = "NEWS_URL";
	public static String allExpressUrl = "ALL_EXPRESS_URL";
	public static String eeStatusUrlPrefix = "EE_STATUS_URL_PREFIX";
	public static String conversationDomain = "CONVERSATION_DOMAIN";
	public static String defaultEmailSubject = "DEFAULT_EMAIL_SUBJECT";
	public static String defaultEmailBody = "DEFAULT_EMAIL_BODY";
	public static String adDisplayInterval = "AD_DISPLAY_INTERVAL";
	public static String animationDuration = "ANIMATION_DURATION";
	public static String twitterRefreshInterval = "TWITTER_REFRESH_INTERVAL";
	public static String locationUpdateInterval = "LOCATION_UPDATE_INTERVAL";
	public static String minZoomScale = "MIN_ZOOM_SCALE";
	public static String maxZoomScale = "MAX_ZOOM_SCALE";
	public static String defaultMapZoomScale = "DEFAULT_MAP_ZOOM_SCALE";
	public static String adviewDirectiveUrl = "ADVIEW_DIRECTIVE_URL";
	public static String aboutEmailSubject = "ABOUT_EMAIL_SUBJECT";
	public static String eventLogUrl = "EVENT_LOG_URL";
	public static String adDownloadTimeout = "AD_DOWNLOAD_TIMEOUT";
	
	public static String gridlockCacheRefreshMinutes = "GRIDLOCK_CACHE_REFRESH_MINUTES";
	public static String expressCacheRefreshMinutes = "EXPRESS_CACHE_REFRESH_MINUTES";
	public static String expressPrivacyPolicy = "EXPRESS_PRIVACY_POLICY";
	public static String expressUserAgreement = "EXPRESS_USER_AGREEMENT";
	public static String tinyUrl = "TINY_URL";
	public static String expressFeedUrlPrefix = "EXPRESS_FEED_URL_PREFIX";
	public static String expressNewsUrl = "EXPRESS_NEWS_URL";
	public static String reducedFareStartTime = "REDUCED_FARE_START_TIME";
	public static String reducedFareStopTime = "REDUCED_FARE_STOP_TIME";
	public static String peakFareStartTime = "PEAK_FARE_START_TIME";
	public static String peakFareStopTime = "PEAK_FARE_STOP_TIME";
	public static String peakHourExceptionStations = "PEAK_HOUR_EXCEPTION_STATIONS";
	public static String peakHourExceptionStartTime = "PEAK_HOUR_EXCEPTION_START_TIME";
	public static String peakHourExceptionStopTime = "PEAK_HOUR_EXCEPTION_STOP_TIME";
	
	
	//doubleclick account
	public static String doubleclickKeyHome = "DOUBLECLICK_KEY_HOME";
	public static String doubleclickKeyStations = "DOUBLECLICK_KEY_STATIONS";
	public static String doubleclickKeyNews = "DOUBLECLICK_KEY_NEWS";
	public static String doubleclickForecast = "DOUBLECLICK_FORECAST";
	public static String doubleclickImpressionTracking = "DOUBLECLICK_IMPRESSION_TRACKING";
	public static String doubleclickSizeProfile = "DOUBLECLICK_SIZE_PROFILE";
	public static String doubleclickFrequencyCap = "DOUBLECLICK_FREQUENCY_CAP";
	
	
	public static String eventUrl = "EVENT_URL";
	public static String troveServerUrlPrefix = "TROVE_SERVER_URL_PREFIX";
	public static String clientId = "CLIENT_ID";
	public static String productionChannelUrlPrefix = "PRODUCTION_CHANNEL_URL_PREFIX";
	

	/**
	 * Set by the first getInstance call and kept for the life of the process; getValue reads it
	 * with no null check.
	 */
	private static AppConfig instance = null;

	// Loaded Configuration values are stored in this
	private HashMap<String, String> configValues;

	// Constructor
	private AppConfig() {
		// Values are kept as strings even for numbers such as 14400 or 3.0, so callers parse what
		// they need.
		configValues = new HashMap<String, String>();
	}

	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();

			// Load defaults, then get the remote configuration
			// and load that too!
			instance.loadDefaults();
			// Running after loadDefaults lets file entries overwrite defaults with the same key,
			// while keys absent from the file keep their defaults; the file work happens on
			// whichever thread first calls getInstance.
			instance.loadRemoteConfig();
		}

		return instance;
	}

	/**
	 * Returns the configured value for the key, or an empty string if it is unknown.
	 */
	public static String getValue(String key) {
		// Unknown keys yield an empty string rather than null, so a missing key looks the same as
		// one set to empty text.
		return instance.configValues.containsKey(key) ? instance.configValues.get(key) : "";
	}

	/**
	 * Load the built-in default configuration values
	 */
	private void loadDefaults() {
		// Seeds every key the public fields name, plus ALERTS_URL, which has no field and is
		// reachable only by its literal string.
		configValues.put("STATION_URL_PREFIX", 
				"http://www.wmata.com/rider_tools/pids/showpid.cfm?station_id=");
		configValues.put("ADVISORY_URL", 
				"http://www.wmata.com/rider_tools/metro_service_status/feeds/rail_Advisories.xml?");
		configValues.put("ALERTS_URL",
			"http://alerts.transit.example/rss.aspx?rs?");
		configValues.put("NEWS_URL",
			"http://xmlfeeds.news.example/rss/rss_commute_mobile");
		configValues.put("ALL_EXPRESS_URL",
			"http://www.citypaper.example/content/elrorio.xml");
		configValues.put("EE_STATUS_URL_PREFIX",
				"http://datahandler.devteam.example/items/index/");
		configValues.put("CONVERSATION_DOMAIN",
				"http://elrorio.citypaper.example");
		configValues.put("DEFAULT_EMAIL_SUBJECT",
				"An Article from DC Rider");
		configValues.put("DEFAULT_EMAIL_BODY",
				"Thought you would enjoy an article from the DC Rider: %@");
		configValues.put("AD_DISPLAY_INTERVAL",
				"14400");
		configValues.put("ANIMATION_DURATION",
				"3.0");
		configValues.put("TWITTER_REFRESH_INTERVAL", 
				"60");
		configValues.put("LOCATION_UPDATE_INTERVAL",
				"10");
		configValues.put("MIN_ZOOM_SCALE",
				"0.5");
		configValues.put("MAX_ZOOM_SCALE",
				"3");
		configValues.put("DEFAULT_MAP_ZOOM_SCALE",
				"0.75");
		configValues.put("ADVIEW_DIRECTIVE_URL",
			"http://ads.devteam.example/RevenuePlatform/ad/generate?container=widget&contentId=profile-page&url=http://www.news.example&width=auto&height=auto&finderOptions.androidAd=true");
		configValues.put("ABOUT_EMAIL_SUBJECT",
				"Feedback");
		
		
		configValues.put("EVENT_LOG_URL",
				"http://id.citypaper.example/identity/event/logAction");
		
		configValues.put("AD_DOWNLOAD_TIMEOUT",
				"12.0");
		configValues.put("GRIDLOCK_CACHE_REFRESH_MINUTES",
				"5");
		configValues.put("EXPRESS_CACHE_REFRESH_MINUTES",
				"30");
		configValues.put("EXPRESS_PRIVACY_POLICY",
				"http://www.citypaper.example/privacypolicy.php");
		configValues.put("EXPRESS_USER_AGREEMENT",
				"http://www.citypaper.example/useragreement.php");
		configValues.put("TINY_URL",
				"http://tinyurl.com/api-create.php?url=");
		configValues.put("EXPRESS_FEED_URL_PREFIX",
				"http://feeds.feedburner.com/citypaper");
		configValues.put("EXPRESS_NEWS_URL",
				"http://www.citypaper.example/category/columns/dc-rider/feed");
		configValues.put("REDUCED_FARE_START_TIME", "5");
		configValues.put("REDUCED_FARE_STOP_TIME", "8");
		// Comma-separated values are stored as a single string; splitting them is up to the
		// reader.
		configValues.put("PEAK_FARE_START_TIME", "8,16");
		configValues.put("PEAK_FARE_STOP_TIME", "11,19");
		
		configValues.put("PEAK_HOUR_EXCEPTION_STATIONS", "75,76,28,72,73");
		configValues.put("PEAK_HOUR_EXCEPTION_START_TIME", "5,15");
		configValues.put("PEAK_HOUR_EXCEPTION_STOP_TIME", "9.30,19");
		
		//doubleclick initialization
		configValues.put("DOUBLECLICK_KEY_HOME", ".elrorio.homepage");
		configValues.put("DOUBLECLICK_KEY_STATIONS", "iphone.elrorio.stations");
		configValues.put("DOUBLECLICK_KEY_NEWS", "iphone.elrorio.news");
		configValues.put("DOUBLECLICK_FORECAST", "1");
		configValues.put("DOUBLECLICK_IMPRESSION_TRACKING", "1");
		configValues.put("DOUBLECLICK_SIZE_PROFILE", "xl");
		configValues.put("DOUBLECLICK_FREQUENCY_CAP", "2fsd3g");
		
		configValues.put("EVENT_URL", "mobile/events");
		
		configValues.put("TROVE_SERVER_URL_PREFIX", "http://www.aggregator.example/");
		configValues.put("CLIENT_ID", "YOUR_CLIENT_ID");
		configValues.put("PRODUCTION_CHANNEL_URL_PREFIX", "mobile/channels/");
		
		
		
	}

	// TODO: Read refresh interval from config.json file
	private void loadRemoteConfig() {
		// A fixed path inside the app's private data directory, joined with the file name from
		// ConfigDefaults.
		String localFilePath =
			"/data/data/elrorio.newviews/" + ConfigDefaults.configFileName;
		// Step 1: If our local copy does not exist, copy raw from resources
		if (!FileUtils.fileExists(localFilePath)) {
			// The copy runs only when the file is absent, so the overwrite flag does not change
			// the outcome here.
			FileUtils.copyRawResource(R.raw.config, localFilePath, true);
		}
		
		//TODO: Read interval from config
		// Load the config file asynchronously
		new ConfigLoadTask().execute(new String[]{localFilePath});
		
		// Step 2: Read the file and merge its values into the configuration
		String configFileContent = FileUtils.readFileToString(localFilePath);
		
		// The read does not wait for the download task, so it may see the file from before a
		// refresh; because getInstance loads only once, a later download is read in the next
		// process. An unreadable file gives an empty string, which the JSONObject constructor
		// rejects with a JSONException.
		try {
			JSONObject globalObj = new JSONObject(configFileContent);
			if(globalObj != null){
				 
				 // 2. get Keys Values
				 @SuppressWarnings("rawtypes") 
				 Iterator i = globalObj.keys();
				 while(i.hasNext()){
					 String key = i.next().toString();
					 // get(key).toString() turns numbers into text, so 60 becomes "60", and nested
					 // objects or arrays into their JSON text.
					 String value = globalObj.get(key).toString();
					 configValues.put(key, value);					 
				 }
			}
		} catch (JSONException e) {
			// Parsing fails before the loop starts, so no file entries are merged and the defaults
			// stand.
			e.printStackTrace();
		}
				
	}

	// TODO: Add this class seperately.
	private class ConfigLoadTask extends AsyncTask {

		/**
		 * Runs off the main thread and downloads the config into params[0] when no successful
		 * download is recorded or the last one is more than 86400000 ms (24 hours) old. Example: a
		 * load 90000000 ms ago triggers a download, while one 3600000 ms ago does not.
		 */
		@SuppressWarnings("unchecked")
		protected Void refreshConfigFile(String... params) {
			final Date now = new Date();
			SharedPreferences prefs = 
				ElroRio.instance.getSharedPreferences(
					"ElroRio", Context.MODE_PRIVATE
				);
			long lastLoadTime =
				prefs.getLong("Last_Configuration_Load_Time", 0);
			// Zero is the preferences default, meaning no successful download was ever recorded.
			if (lastLoadTime == 0 || (now.getTime() - lastLoadTime > 86400000)) {
				boolean success =
					FileUtils.downloadFile(
						ConfigDefaults.configUrl, params[0], true
					);
				// The time is saved only on success, so a failed download, including a body that
				// is not a JSON object, is tried again on the next load and the old file stays in
				// place.
				if (success) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putLong(
						"Last_Configuration_Load_Time", now.getTime()
					);
					editor.commit();
				}
			}
			return null;
		}

		@Override
		protected Object doInBackground(Object[] args) {
			// The cast works because execute received a String[] directly, which becomes the
			// varargs array unchanged, so its runtime type is String[].
			return refreshConfigFile((String[]) args);
		}

	}

}
