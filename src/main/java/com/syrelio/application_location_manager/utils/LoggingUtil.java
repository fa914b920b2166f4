package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.syrelio.application_location_manager.utils.base.LocalizedLocation;
import com.syrelio.logging.AppLogging;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Has util functions for logging related operations
 */
public final class LoggingUtil {

	/**
	 * Every log file is resolved against this directory, so changing it moves all logs.
	 * DeleteLogsFolder removes the whole directory.
	 */
	public static String basePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/team_pilot_location_guru/";
	
	/**
	 * Append text to the location log file
	 * 
	 * @param text
	 * @param filename
	 */
	public static void appendLocationLog(String text, String filename) {

		// filename is appended without a separator. basePath must keep its trailing slash, e.g.
		// "x.csv" becomes basePath + "x.csv".
		String path = basePath + filename;
		File logFile = createNewFile(path);

		// Opened in append mode, so each call adds one line and never overwrites earlier entries.
		// The writer is closed whether or not the write succeeds.
		try (BufferedWriter buf = new BufferedWriter(
					new FileWriter(logFile, true))) {

			// appending to new line
			buf.append(text);
			buf.newLine();
		} catch (IOException e) {
			// Error while writing to file - ignored
		}

	}
	
	/**
	 * Reads the stored CSV lines and maps each value to the key at the same position.
	 * Lines whose value count differs from the key count are skipped.
	 * 
	 * @param filename
	 * @param locationStoreKeys comma separated keys
	 * @return the parsed entries, or null if the file could not be read
	 */
	public static ArrayList<HashMap<String, String>> parseLocationStoreFile(String filename, String locationStoreKeys) {
		
		// An empty list means the file was read but had no matching lines. Null means it could not
		// be opened or read.
		ArrayList<HashMap<String, String>> locationStoreList = new ArrayList<HashMap<String, String>>();

		String path = basePath + filename;
		// createNewFile only makes the parent directory. If the file does not exist yet,
		// FileReader throws and the method returns null.
		File logFile = createNewFile(path);

		try (BufferedReader bufferedReader = new BufferedReader(new FileReader(logFile))) {
			String thisLine;
			HashMap<String, String> locationData;
			
			String[] keyStrings = splitCSVString(locationStoreKeys);
			String[] data;
			
	        // String.split drops trailing empty values. With keys "a,b,c", the line "1,2,3" maps
	        // to {a=1, b=2, c=3}, but "1,2," yields two values and is skipped.
	        while ((thisLine = bufferedReader.readLine()) != null) {
	        	locationData = new HashMap<>();
	        	data = splitCSVString(thisLine);
	        	if(keyStrings.length == data.length) {
	        		for (int i = 0; i < keyStrings.length; i++) {
						locationData.put(keyStrings[i], data[i]);
					}
	        	}
	        	
	        	// Lines with a mismatched count leave the map empty, so this check is what
	        	// excludes them.
	        	if(locationData.size() > 0) {
	        		locationStoreList.add(locationData);
	        	}
	       }
		} catch (IOException e) {
			// Error while reading the file
			locationStoreList = null;
		}
		
		return locationStoreList;
	}
	
	public static String[] splitCSVString(String string) {
		return string.split(",");
	}

	/**
	 * Append text to the application log file
	 * 
	 * @param text
	 */
	public static void appendApplicationLog(String text) {
        String filename = "application_log.txt";
		String path = basePath + filename;
        // The timestamp uses the device's default time zone, whatever the variable name says. Each
        // line is prefixed with "yyyy-MM-dd HH:mm:ss :: ".
        SimpleDateFormat dateFormatUtc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormatUtc.setTimeZone(TimeZone.getDefault());
        String dateString = dateFormatUtc.format(new Date(System.currentTimeMillis()));
		text = dateString+" :: "+text;
		File logFile = createNewFile(path);

		try (BufferedWriter buf = new BufferedWriter(
					new FileWriter(logFile, true))) {

			// appending to new line
			buf.append(text);
			buf.newLine();
		} catch (IOException e) {
			// Error while writing to file - ignored
		}

	}

	/**
	 * Writes the full stack trace after one timestamp prefix, so a single entry can span many
	 * lines.
	 */
	public static void appendApplicationExceptionLog(Exception e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        String text = sw.toString();
        String filename = "application_exception_log.txt";
		String path = basePath + filename;
        SimpleDateFormat dateFormatUtc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormatUtc.setTimeZone(TimeZone.getDefault());
        String dateString = dateFormatUtc.format(new Date(System.currentTimeMillis()));
        text = dateString+" :: "+text;
        File logFile = createNewFile(path);

        try (BufferedWriter buf = new BufferedWriter(
                    new FileWriter(logFile, true))) {

            // appending to new line
            buf.append(text);
            buf.newLine();
        } catch (IOException ex) {
            // Error while writing to file - ignored
        }

	}

	/**
	 * @param location
	 */
	public static void appendLocationLog(LocalizedLocation location) {
        SimpleDateFormat dateFormatUtc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormatUtc.setTimeZone(TimeZone.getDefault());
        String log;
        // A null location still writes five fields with NULL placeholders and the current time.
        // This keeps the row count-compatible with parseLocationStoreFile.
        if(location != null) {
            log = location.getProvider() + "," + location.getLatitude() + "," + location.getLongitude() + "," + dateFormatUtc.format(location.getTime()) + "," + location.getBattery_stat();
        } else {
            log = "NULL,NULL,NULL,"+dateFormatUtc.format(System.currentTimeMillis())+",NULL";
        }
        String filename = "location_log.txt";
		String path = basePath + filename;
		File logFile = createNewFile(path);

		try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile,true))) {

			// appending to new line
			buf.append(log);
			buf.newLine();
		} catch (IOException e) {
			// Error while writing to file - ignored
		}

	}

	/**
	 * Create new folder and path
	 * @param path
	 * @return
	 */
	private static File createNewFile(String path) {
		String state = Environment.getExternalStorageState();

		if (!state.equals(Environment.MEDIA_MOUNTED)) {

			try {
				throw new IOException("SDCard is not Mounted. It's state is"
						+ state + ".");
			} catch (IOException e) {
				// Error while mounting - ignored
			}
		}

		File directory = new File(path).getParentFile();

		// mkdir creates only the last directory level, so the parent of basePath must already
		// exist.
		if (!directory.exists()) {

			directory.mkdir();
		}

		return new File(path);
	}

    public static void clearApplicationLog(Context context) {
        String filename = "application_log.txt";
        String path = basePath + filename;
        try
        {
            // Truncates the file instead of deleting it. Mode "rw" also creates an empty file if
            // none exists.
            try (RandomAccessFile raf = new RandomAccessFile(path, "rw")) {
                raf.setLength(0);
            }
        }
        catch (Exception e)
        {
        }
    }

    public static void clearApplicationExceptionLog() {
        String filename = "application_exception_log.txt";
        String path = basePath + filename;
        File logFile = new File(path);
        logFile.delete();
    }

	public static void DeleteLogsFolder()
	{
		DeleteRecursive(new File(basePath));
	}

	public static void DeleteRecursive(File fileOrDirectory)
	{
		// Children are deleted first because File.delete fails on a non-empty directory.
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				DeleteRecursive(child);

		fileOrDirectory.delete();
	}

	public static String getLogFolderPath(Context context){
		// From API 29 on, the app-specific external directory is used, which needs no storage
		// permission. Older versions use the fixed constant path.
		if(Build.VERSION.SDK_INT>28){
			return context.getExternalFilesDir(null)+File.separator;
		}else{
			return ApplicationConstants.LOGS_DIR_PATH;
		}
	}

	public static String getLogFolderName(){
		return ApplicationConstants.LOGS_FOLDER_NAME;
	}

	/**
	 * Changes a shared static. Call this before initiateLogger, which reads the folder name once.
	 */
	public static void setLogFolderName(String folderName){
		ApplicationConstants.LOGS_FOLDER_NAME = folderName;
	}

	public static String getLogFileName(){
		return ApplicationConstants.LOGS_FILE_NAME;
	}

	public static void setLogFileName(String fileName){
		ApplicationConstants.LOGS_FILE_NAME = fileName;
	}

	public static void initiateLogger(Context context){
		AppLogging.setLogContext(context);
		AppLogging.setLogDirName(ApplicationConstants.LOGS_FOLDER_NAME);
	}
}
