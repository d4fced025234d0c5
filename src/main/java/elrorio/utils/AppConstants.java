/*
 * Static fields that screens read and write to share state with each other. They mix fixed labels,
 * sizes, identifiers and event names with mutable trackers such as the current article, station,
 * tab, scroll position and counters. None are final, so any field can be reassigned from anywhere
 * and the last write is what every reader sees. Fields that start as null stay unset until some
 * screen assigns them.
 */
package elrorio.utils;

import android.app.Activity;

import elrorio.model.FavoriteItem;

import java.util.ArrayList;

public class AppConstants {
	/**
	 * Tab Identifiers
	 */
	public static String mapTabTitle = "Metrorail Map";
	public static String stationsTabTitle = "Stations";
	public static String commentsTabTitle = "Comments";
	public static String articlesTabTitle = "Articles";
	public static String favoritesTabTitle = "Favorites";
	
	/**
	 * Sizes of pixel art
	 */
	public static int mapBubbleWidth = 73;
	public static int mapBubbleHeight = 45;
	/**
	 * cellHeightSmall and cellHeightLarge hold the same value, 40, so choosing one over the other
	 * changes nothing.
	 */
	public static int cellHeightSmall = 40;
	public static int cellHeightLarge = 40;
	public static int thumbnailWidth = 50;
	public static int thumbnailHeight = 50;
	public static int iconSize = 40;
	public static int iconPadding = 16;

	/** Multiple views sharing data */
	public static String databaseName = "elrorioV4.db";
	public static String favoritesDatabaseName = "favoritesdb.db";

	/**
	 * Article list constants
	 */
	public static String hashSeparator = "#";
	public static int selectedIndex = 0;
	public static int pageIndex = 0;
	/**
	 * -1 lies outside every valid list position, so it serves as a no-selection marker, unlike
	 * selectedIndex and pageIndex, which start at the first position, 0.
	 */
	public static int invalidIndex = -1;

	/**
	 * GDT tagging constants
	 */
	public static String addLineGdtTag = "ALGDT";
	public static String selectLineGdtTag = "SELGDT";
	
	/**
	 * Tracking enabled entity
	 */
	public static boolean trackingEnabled = true;
	/**
	 * Toast Messages
	 */
	public static String stationAddedMessage = "Station added to your favorites";

	/**
	 * Selected text tracker of each list
	 */
	public static String selectedStationName = null;
	public static String selectedLine = null;

	/**
	 * Other common constants
	 */
	public static String currentArticleUrl = null;
	public static String currentCommentsUrl = null;
	public static String currentSearchQuery = null;
	public static String currentStationId = null;
	public static byte pageType = 0;
	/**
	 * Starts at 0, which matches none of the tab ids 1 to 5 below, so no tab counts as current
	 * until one is assigned.
	 */
	public static int currentTab = 0;
	/**
	 * Null until filled, so readers must check before iterating.
	 */
	public static ArrayList<FavoriteItem> favoriteItems = null;
	public static int scrollPosition = 0;
	public static int selectedItemPosition = 0;
	public static String currentTitle = null;
	/**
	 * distanceMiles in LocationUtils never returns a negative value, so -100 can't be mistaken for
	 * a real distance.
	 */
	public static int unsetDistance = -100;
	public static String escapeToken = "ESC";

    /**
     * The two sort codes only need to differ from each other.
     */
    public static int sortAscending = 1;
    public static int sortDescending = 2;
    /**
     * Tab ids follow the same order as the tab titles above, from the map first to favorites
     * fifth.
     */
    public static int mapTabId = 1;
    public static int stationsTabId = 2;
    public static int commentsTabId = 3;
    public static int articlesTabId = 4;
	public static int favoritesTabId = 5;

	public static String currentLineName = null;
	
	//service types
	public static String redLineName = "Red Line";
	public static String greenLineName = "Green Line";
	public static String blueLineName = "Blue Line";
	public static String yellowLineName = "Yellow Line";
	public static String orangeLineName = "Orange Line";
    public static String twitterAccountName = "TransporTweets";
	public static String currentSearchText = null;
	public static String allLinesFilter = "ALL";
	public static byte activeFilterType = 0;
	public static String redLineCode = "red";
	public static String greenLineCode = "green";
	public static String blueLineCode = "blue";
	public static String yellowLineCode = "yellow";
	public static String orangeLineCode = "orange";
	public static String tinyUrlApiEndpoint = "http://tinyurl.com/api-create.php?url=";
	/**
	 * Both endpoints repeat the TINY_URL default from AppConfig but are fixed here, so a remote
	 * config change to that key does not reach them.
	 */
	public static String tinyUrlCreateEndpoint = "http://tinyurl.com/api-create.php?url=";
    public static String allArticlesTitle = "All Articles";
    public static String currentArticleTitle = null;
    public static Activity mainActivity = null;
    public static boolean facebookLoginPending = false;
    public static String reloginFbEvent = "relogin_fb";
    public static String fbLoginButtonEvent = "fb_lo_btn";
    public static String loginEvent = "login";
    public static String logoutEvent = "logout";
    public static String yesAnswer = "yes";
    public static String noAnswer = "no";
    public static String postAction = "post";
    public static String addFavoriteTitle = "To Add a Favorite";
    public static String addFavoriteInstructions = "Go to the station details of the desired station via the Metrorail Map or Stations tab shown below. Then tap on the '+' icon located on the top bar.";
    public static int defaultPage = 1;
    public static String lastArticlesScreenClass = "com.elrorio.ui.articles.LastArticlesScreen";

    public static String firstLaunchKey = "first";
    public static String pendingAction = null;

	public static int loadCount = 0;
	public static int retryCount = 0;
	public static int errorCount = 0;
	public static int eventCount = 0;
	public static int clickCount = 0;
	public static String currentStationUrl = null;
	
	public static int lastRequestId = 0;
	public static int nextRequestId = 0;
	public static int pendingRequests = 0;
	public static Activity previousActivity = null;
	
	public static boolean showAds = true;
	public static boolean showMap = true;
	public static boolean isRefreshing = false;
	public static String currentUserId = null;
	
	public static String agencyCode = "wmata";
	public static String appId = "elrorio";
	public static String metroFeedId = "dcmetro";
	
	public AppConstants() {
	}

}
