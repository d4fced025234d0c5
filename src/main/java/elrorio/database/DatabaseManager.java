/*
 * Prepares the app's two SQLite databases and hands out shared handles to them. open() first lets
 * a SQLiteOpenHelper create the main database file, then copyDatabaseFromRaw() fills it from a
 * bundled raw resource and copies the favorites resource, and refreshDatabases() opens both. The
 * handles sit in static fields, so every instance and every static caller shares the same two
 * connections once they are opened.
 */
package elrorio.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import elrorio.newviews.ElroRio;
import elrorio.newviews.R;
import elrorio.utils.AppConstants;
import elrorio.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DatabaseManager
{
	public static String LOG_TAG = "Database";
	
	private Context context;
	private DatabaseHelper helper;
	
	/**
	 * Set lazily by the getters below and never cleared here, so the first handle opened is kept
	 * for the life of the process.
	 */
	private static SQLiteDatabase mainDatabase;
	private static SQLiteDatabase favoritesDatabase;
	
	private static String DATABASE_DIR = "/data/data/elrorio.newviews/databases/";
	
	public static SQLiteDatabase getFavoritesDatabase()
	{
		// The favorites file is opened without OPEN_READONLY, so it is writable, unlike the main
		// database.
		if(favoritesDatabase == null)
			favoritesDatabase = SQLiteDatabase.openDatabase(DATABASE_DIR+AppConstants.favoritesDatabaseName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		return favoritesDatabase;
	}
	public static SQLiteDatabase getMainDatabase()
	{
		if(mainDatabase == null)
			mainDatabase = SQLiteDatabase.openDatabase(DATABASE_DIR+AppConstants.databaseName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
		return mainDatabase;
	}
	
    public DatabaseManager(Context ctx) 
    {
        this.context = ctx;
    }
    
    
	public void copyDatabaseFromRaw()
	{
		String databasePath = DATABASE_DIR + AppConstants.databaseName;
		boolean exists = false;
		File file = new File(databasePath); 
       	// A file of at least 3,000,000 bytes counts as already copied; a missing or smaller file,
       	// such as the empty one the helper creates, is overwritten.
       	if(file.exists() && file.length() >= 3000000)
       	{
       		exists = true;
       		System.out.println(" [ElroRio] : elrorio database exists. Not overwriting.");
       	}
       	
   		if(!exists)
   		{
   			System.out.println(" [ElroRio] : Creating the elrorio database.");
       		// Any exception while copying is printed and swallowed, so the favorites copy and
       		// open() still go ahead afterwards.
       		try (FileOutputStream out = new FileOutputStream(databasePath);
       				InputStream fis = ElroRio.instance.getResources().openRawResource(R.raw.washopedia_v4)) {
       		
       		byte[] buf = new byte[128];
       		int len;
       		int bytesCopied = 0;
       		int lastFlush = 0;
       		while ((len = fis.read(buf)) > 0) {
       			out.write(buf, 0, len);
       			bytesCopied += len;
       			lastFlush += len;
       			// Flushes once more than 500,000 bytes have been written since the last flush;
       			// with 128-byte reads that is after 3,907 chunks, or 500,096 bytes.
       			if (lastFlush > 500000){
       				Log.w("SplashScreen", "Flusing the database file interim : " + String.valueOf(lastFlush) + " bytes");
       				out.flush();
       				lastFlush = 0;
       			}
       		}
       		out.flush();
       		fis.close();
       		Log.w("SplashScreen", "Copied " + String.valueOf(bytesCopied) + " of " + String.valueOf(file.length()));

       		out.close();
       		}
       		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
   		} 
   		
   		// Runs on every call, whether or not the main database was copied.
   		FileUtils.copyRawResource(R.raw.favoritesdb, DATABASE_DIR+AppConstants.favoritesDatabaseName);
	}
    
    
    public DatabaseManager open() throws SQLException 
    {
    	Log.v(LOG_TAG, "databaseName         " + AppConstants.databaseName);

        // Opening for writing makes the helper create the database file if it is missing; with
        // version 1 and empty callbacks it holds no tables.
        helper = new DatabaseHelper(context, AppConstants.databaseName);
        SQLiteDatabase database = helper.getWritableDatabase();
        if (database != null) {
            //don't actually use this database handle, so close it again
            database.close();
        } else {
            System.err.println("Open helper failed to create the database");
        }

        //now the copy can run, as the open helper has created the database file if necessary.
        copyDatabaseFromRaw();
        // Comes after the copy so the handles are opened on the filled main database file.
        refreshDatabases();
        return this;
    }
    
    public void refreshDatabases()
    {
    	// Each getter returns its cached handle when one exists, so this only opens handles not
    	// yet open and never reopens them.
    	mainDatabase = getMainDatabase();
    	favoritesDatabase = getFavoritesDatabase();
    }

	/**
	 * Only makes sure a database file exists; it defines no schema and does no migration.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
	
	    DatabaseHelper(Context context, String databaseName) {
	    	super(context, databaseName, null, 1);
	    }
	
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	    	
	    }
	
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    	
	    }
	};
}
