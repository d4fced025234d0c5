package elrorio.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import elrorio.newviews.ElroRio;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class FileUtils {
	
	/**
	 * Copies a raw file over to the file system of the app
	 * @param fileId
	 * @param destinationPath
	 */
	public static boolean copyRawResource(int fileId, String destinationPath) {
		return copyRawResource(fileId, destinationPath, false);
	}
	
	/**
	 * This function copies a raw resource over to the file path provided. If the
	 * file exists and overwrite is false, it is not copied again. The file must be
	 * placed in res/raw/filename.ext
	 * 
	 * @param resourceId	The resource ID of the raw resource
	 * @param filePath	The destination file
	 * @param overwrite	Copy even if the destination file exists
	 */
	public static boolean copyRawResource(int resourceId, String filePath, boolean overwrite) {
		File check = new File(filePath);
		Context appContext = ElroRio.instance;
		
		if(!check.exists() || overwrite) {
			try {
				InputStream is = null; 
				OutputStream os = null;
				Resources res = appContext.getResources();
				
				is = res.openRawResource(resourceId);
				
				byte[] data = new byte[128];
				int readCount = 0;
					
				while((readCount = is.read(data)) > 0) {
					if(os == null) {
						os = new FileOutputStream(filePath);
					} 
						
					os.write(data, 0, readCount);
				}
					
				os.flush();
				os.close();
				is.close();
			} catch(Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Utility function to check if a file exists in the file system
	 * @param filePath
	 */
	public static boolean fileExists(String filePath) {
		File check = new File(filePath);
		return check.exists();
	}
	
	/**
	 * Simple utility function to download a file. Accepts a flag to
	 * check for valid JSON
	 * @param urlString
	 * @param filePath
	 */
	public static boolean downloadFile(String urlString, String filePath, boolean validateJson) {
		if(ElroRio.strictModeEnabled){
			 Log.i("ElroRio", "Downloading file " + urlString);
		}
		
		try {
			URL url = new URL(urlString);
			File file = new File(filePath);

			URLConnection connection = url.openConnection();
			InputStream inputStream = connection.getInputStream();

			BufferedInputStream bufferedStream = new BufferedInputStream(
					inputStream);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bufferedStream.read()) != -1) {
				baf.append((byte) current);
			}
			bufferedStream.close();
			
			boolean save = true;
			if(validateJson) {
				String jsonString = new String(baf.toByteArray());
				save = false;
				
				// Validate the JSON string
				try {
					JSONObject json = new JSONObject(jsonString);
					
					
					if(!json.keys().hasNext() && ElroRio.strictModeEnabled){
						Log.e("ElroRio", "JSON parsing did not throw exception but the object is still null.");
					}
					
					//save anyway.
					save = true;
				} catch(Exception e) {
					// Ignore intentionally
				}
			}

			if (save) {
				FileOutputStream fileOutput = new FileOutputStream(file);
				fileOutput.write(baf.toByteArray());
				fileOutput.close();
			} else {
				return false;
			}
		} catch (IOException iex) {
			if(ElroRio.strictModeEnabled){
				Log.e("ElroRio", "Error while downloading the file : " + urlString);
			}
			return false;
		}

		return true;
	}
	
	/**
	 * Simple utility function to read a file to a string
	 * @param filePath
	 */
	public static String readFileToString(String filePath) {
		String jsonString = new String();
		
		try (InputStream stream = new FileInputStream(filePath)) {
		    if ( stream != null ) {
		        InputStreamReader inputStreamReader = new InputStreamReader(stream);
		        BufferedReader bufferedReader = new BufferedReader( inputStreamReader );
		        String inLine = "";

		        //store the contents in a string
		        while (( inLine = bufferedReader.readLine()) != null){
		            jsonString += inLine;
		            jsonString += "\n";
		        }

		        bufferedReader.close();
		        inputStreamReader.close();
		        stream.close();
		    }
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return jsonString;
	}
	
	

	

}
