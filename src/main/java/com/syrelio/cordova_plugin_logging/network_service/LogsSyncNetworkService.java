/*
 * Packs rotated log files into a timestamped zip archive, uploads a batch of archives by HTTP
 * POST, and records each archived log file as a row in a content provider. startSyncing runs
 * zipFiles first and, only if it returns true, zipAndSync, which reads the url, extras and headers
 * JSON from shared preferences and hands them with the batch to a NetworkCommunicator that reports
 * back to this object. The reply arrives in success or communicationError; success updates the
 * rows, may delete the uploaded archives and start the next batch, then tells the
 * LogsSyncListener. The files field carries the batch from the upload to the reply, and
 * ZIP_FILE_PATH must be set by the constructor before zipFiles runs.
 */
package com.syrelio.cordova_plugin_logging.network_service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.syrelio.cordova_plugin_logging.database.AppContentProvider;
import com.syrelio.cordova_plugin_logging.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_logging.network.NetworkCommunicator;
import com.syrelio.cordova_plugin_logging.network.NetworkError;
import com.syrelio.cordova_plugin_logging.network.NetworkListener;
import com.syrelio.cordova_plugin_logging.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_logging.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.HttpUrl;

import org.apache.log4j.Level;
import org.json.JSONException;
import org.json.JSONObject;

public class LogsSyncNetworkService implements NetworkListener{

    /**
     * Header key whose "Basic" credentials are Base64 encoded in zipAndSync; other keys are copied
     * unchanged.
     */
    private final static String AUTHORIZATION = "Authorization";
    private final static String BASIC = "Basic";
    private Context context;

    private LogsSyncListener logsSyncListener;

    private SettingsSharedPreferences settingsSharedPreferences;

    /**
     * Prefix for new archives: the log directory followed by zip_file_. It is static, so each new
     * instance overwrites it, and it is left unchanged if the log path lookup throws.
     */
    public static String ZIP_FILE_PATH = null;
    public static final String ZIP_FILE_EXTENSION = ".zip";
    /**
     * kk is the 1 to 24 hour field; the millisecond part keeps archive names distinct unless two
     * runs fall in the same millisecond.
     */
    public static final String LOGS_FILE_TIME_FORMAT = "dd_MM_yyyy_kk_mm_ss_SSS";
    public static final int SUCCESS_CODE = 200;
    /**
     * Reply code that success treats as a successful upload, the same as SUCCESS_CODE.
     */
    public static final int ALREADY_EXISTS = 806;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; deleteSyncedFiles removes status 1 rows whose
     * last_modified_time is at least this old.
     */
    public static final long FILE_DELETE_LAST_MODIFIED_TIME = 24 * 60 * 60 * 1000;

    private AppLogging appLogging = AppLogging.getInstance();

    /**
     * Batch sent by the latest zipAndSync; deleteSyncedFiles reads it after the reply, so it must
     * hold the files that were actually uploaded.
     */
    private ArrayList<File> files ;

    private Object waitLock;

    public LogsSyncNetworkService(Context context, LogsSyncListener logsSyncListener) {
        this.context = context;
        this.logsSyncListener = logsSyncListener;

        settingsSharedPreferences = new SettingsSharedPreferences(this.context);
        try {
            ZIP_FILE_PATH = AppLogging.getLogFileDirPath() + AppLogging.getLogDirName()
                    + File.separator+"zip_file_";
        } catch (Exception e) {
            e.printStackTrace();
            appLogging.log(LogsSyncNetworkService.class,e);
        }

    }

    /**
     * A failed zipFiles ends the run with syncError and no request, even if archives from earlier
     * runs are waiting.
     */
    public void startSyncing() {
        boolean zipSuccess = zipFiles();
        if(zipSuccess){
           zipAndSync();
        }
        else {
            if(logsSyncListener != null){
                logsSyncListener.syncError();
            }
        }
    }

    /**
     * Each failure path here (no archives, unparsable extras or headers JSON, no url) calls
     * syncError and returns without sending anything.
     */
    private void zipAndSync() {
        files = getZippedFilesToSync();
        if(files != null && files.size() > 0){

            String extras = settingsSharedPreferences.getString("extras",null);
            appLogging.log(LogsSyncNetworkService.class, Level.INFO,"Extras - "+extras);

            // Stays null when extras is missing or is an empty JSON object, so an empty object
            // gives null rather than an empty map.
            HashMap<String,String> parameters = null;
            if (extras != null) {
                try {
                    JSONObject jsonExtras = new JSONObject(extras);
                    if(jsonExtras != null){
                        Iterator<String> iterator = jsonExtras.keys();
                        if(iterator != null && iterator.hasNext()){
                            parameters = new HashMap<>();
                            do{
                                String key = iterator.next();
                                parameters.put(key,jsonExtras.getString(key));
                            }
                            while (iterator.hasNext());
                        }
                    }

                } catch (JSONException e) {
                    appLogging.log(LogsSyncNetworkService.class, e);
                    if(logsSyncListener != null){
                        logsSyncListener.syncError();
                    }
                    return;
                }
            }

            String headers = settingsSharedPreferences.getString("headers",null);
            // Header values may carry credentials, so only their presence is logged
            appLogging.log(LogsSyncNetworkService.class, Level.INFO,"Headers - "+(headers != null ? "[redacted]" : null));

            HashMap<String,String> headerMap = null;
            if (headers != null) {
                try {
                    JSONObject jsonHeaders = new JSONObject(headers);
                    if(jsonHeaders != null){
                        Iterator<String> iterator = jsonHeaders.keys();
                        if(iterator != null && iterator.hasNext()){
                            headerMap = new HashMap<>();
                            do{
                                String key = iterator.next();
                                String element = jsonHeaders.getString(key);
                                if (key.equals(AUTHORIZATION)) {
                                    // Credentials after "Basic " are Base64 encoded before sending;
                                    // a value in any other scheme is sent as it is.
                                    String[] elements =  element.split(BASIC+" ");
                                    if(elements != null && elements.length > 1){
                                        String value = Base64.encodeToString(elements[1].getBytes(), Base64.DEFAULT);
                                        // trim drops the trailing line break that Base64.DEFAULT
                                        // appends.
                                        element = BASIC+" "+value.trim();
                                    }
                                }
                                headerMap.put(key,element);
                            }
                            while (iterator.hasNext());
                        }
                    }

                } catch (JSONException e) {
                    appLogging.log(LogsSyncNetworkService.class, e);
                    if(logsSyncListener != null){
                        logsSyncListener.syncError();
                    }
                    return;
                }
            }

            String url = settingsSharedPreferences.getString("url",null);

            // Without a stored url no request is made and the listener gets syncError.
            if(url != null){
                NetworkCommunicator communicator = new NetworkCommunicator(context);
                communicator.setUrl(HttpUrl.parse(url));
                communicator.setMethodType(NetworkCommunicator.MethodType.POST);
                communicator.setHeaders(headerMap);
                communicator.setRequestParameters(parameters);
                // The same list object as the field, so deleteSyncedFiles later deletes exactly
                // the archives sent here.
                communicator.setFiles(files);
                // The reply comes back to success or communicationError on this object.
                communicator.setNetworkListener(this);
                communicator.execute();
            }
            else{
                if(logsSyncListener != null){
                    logsSyncListener.syncError();
                }
            }
        }
        else {
            if(logsSyncListener != null){
                logsSyncListener.syncError();
            }
        }
    }

    /**
     * Takes zip archives from the log directory up to maxNoOfArchiveFilesToSync, in listFiles
     * order, which is not sorted. Example: five archives and a limit of 3 give the first three
     * listed; a limit of 0 or less never equals the size, so all are taken. Returns null when
     * there are none or the lookup throws.
     */
    private ArrayList<File> getZippedFilesToSync() {
        try {
            String logPath = AppLogging.getLogFileDirPath()+
                    AppLogging.getLogDirName();
            List<File> zippedFiles = getAllZippedFiles(logPath);
            if (zippedFiles != null && zippedFiles.size() > 0) {
                int noOfFiles = settingsSharedPreferences.getInt("maxNoOfArchiveFilesToSync", ApplicationConstants.DEFAULT_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC);
                ArrayList<File> fileList = new ArrayList<>();
                for (File file : zippedFiles) {
                    fileList.add(file);
                    if(fileList.size() == noOfFiles){
                        break;
                    }
                }
                return fileList;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            appLogging.log(LogsSyncNetworkService.class , e);
        }
        return null;
    }

    /**
     * Returns null for a missing or empty directory, but an empty list when the directory holds
     * files and none end in .zip, so callers check both.
     */
    private List<File> getAllZippedFiles(String logPath) {
        if(logPath != null){
            File logDir = new File(logPath);
            if(logDir != null && logDir.exists() && logDir.isDirectory()){
                File files[] = logDir.listFiles();
                if(files != null && files.length > 0){
                    List<File> fileList = new ArrayList<>();
                    for(File f : files){
                        if(f.getAbsolutePath().endsWith(ZIP_FILE_EXTENSION)){
                            fileList.add(f);
                        }
                    }
                    return fileList;
                }
            }
        }
        return null;
    }

    /**
     * Writes one archive named ZIP_FILE_PATH plus a timestamp plus .zip, containing each matching
     * log file not yet recorded in the content provider. Returns true after the archive is closed,
     * and false if the log directory is missing or empty or any step throws.
     */
    public boolean zipFiles() {

        String timeStamp = ApplicationUtils.getDateTimeInFormat(System.currentTimeMillis(), LOGS_FILE_TIME_FORMAT);
        if(timeStamp == null || timeStamp.trim().equals(""))
        {
            // Falls back to epoch milliseconds when formatting gives null or blank text, so the
            // name still differs between runs.
            timeStamp = System.currentTimeMillis()+"";
        }
        BufferedInputStream origin = null;
        ZipOutputStream out = null;

        try {
            String logDirPath = AppLogging.getLogFileDirPath()+AppLogging.getLogDirName();
            String filePath = ZIP_FILE_PATH+timeStamp+ZIP_FILE_EXTENSION;

            File logDir = new File(logDirPath);
            if(logDir != null && logDir.isDirectory()) {

                // The listing is taken before the archive file is created, so the new archive is
                // never among the files read.
                File files[] = logDir.listFiles();
                if (files != null && files.length > 0) {
                    FileOutputStream dest = new FileOutputStream(filePath);
                    out = new ZipOutputStream(new BufferedOutputStream(dest));
                    byte data[] = new byte[2048];
                    // Matches any name containing ".log", such as "Logs.log.1"; "notes.txt" and
                    // the .zip archives do not match.
                    Pattern pattern = Pattern.compile("^.*[.][l][o][g].*$");

                    for (int i = 0; i < files.length; i++) {
                        String file = files[i].getAbsolutePath();
                        String fileName = files[i].getName();
                        // "Logs.log" matches the pattern, so it is excluded by name here.
                        if(!fileName.equals("Logs.log") && fileName.matches(pattern.pattern())){

                            // Any existing row with the same last-modified time and length yields
                            // 2, so a file is compressed once per matching row, whatever that
                            // row's status; the row is inserted before compressing.
                            int fileStatus = checkForFileSyncStatus(files[i]);
                            // 2 = already synced
                            if(!(fileStatus == 2)){
                                logEntryIntoDatabase(files[i]);
                                appLogging.log(LogsSyncNetworkService.class, Level.INFO,"Compressing file : " + file);
                                FileInputStream fi = new FileInputStream(file);
                                origin = new BufferedInputStream(fi, 2048);
                                // The entry name is the part after the last "/", so entries hold
                                // bare file names without directories.
                                ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf("/") + 1));
                                out.putNextEntry(entry);
                                int count;
                                while ((count = origin.read(data, 0, 2048)) != -1) {
                                    out.write(data, 0, count);
                                }
                                // Closed per file; the finally block closes the last stream again
                                // if a copy throws midway.
                                origin.close();
                            }
                        }

                    }
                    // Closing finishes the zip stream and writes its trailing directory, without
                    // which the archive cannot be read.
                    out.close();
                    return true;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (origin != null) origin.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Adds a status 1 row for the file; the length goes into the creation_time column, which is
     * what checkForFileSyncStatus compares it against.
     */
    private void logEntryIntoDatabase(File f) {
        if (f != null && !f.isDirectory()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("file_name",f.getName());
            contentValues.put("last_modified_time",f.lastModified());
            contentValues.put("creation_time",f.length());
            // 1 = pending
            contentValues.put("sync_status",1);

            Uri contentUri = context.getContentResolver().insert(AppContentProvider.URI_LOGS_SYNC_STATUS, contentValues);
            appLogging.log(LogsSyncNetworkService.class, Level.INFO , "Row Inserted - "+contentUri);
        }
    }

    /**
     * Looks up rows by last-modified time and length only, not by name. Example: a row holding
     * 1000 and 512 makes any file with those two values return 2; no match, or a failed query,
     * returns 3. A file whose size or time changes after archiving no longer matches.
     */
    private int checkForFileSyncStatus(File f) {
        Cursor cursor = null;
        String selection = "last_modified_time =? and creation_time =? ";
        String[] selectionArgs = {String.valueOf(f.lastModified()),String.valueOf(f.length())};

        try {
            cursor = context.getContentResolver().query(AppContentProvider.URI_LOGS_SYNC_STATUS, null, selection, selectionArgs, null);
            if (cursor != null) {
                int count = cursor.getCount();
                if(count > 0){
                    return 2;
                }
            }
        }
        catch (Exception e){
            appLogging.log(LogsSyncNetworkService.class,Level.INFO,"Exception while checking file status - "+e.getMessage());
            appLogging.log(LogsSyncNetworkService.class,e);
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return 3;
    }

    /**
     * Expects a body like {"response":{"code":200}}; only code 200 or 806 counts as success. A
     * null body, a missing response or code, another code or unparsable JSON all end with
     * syncError.
     */
    @Override
    public void success(String output) {
        appLogging.log(LogsSyncNetworkService.class, Level.INFO,"Response - "+output);
        boolean success = false;
        if (output != null) {
            try {
                JSONObject jsonObject = new JSONObject(output);
                if(jsonObject.has("response")){
                    JSONObject responseObject = jsonObject.getJSONObject("response");
                    if(responseObject != null){
                        if(responseObject.has("code")){
                            int code = responseObject.getInt("code");
                            if (code == SUCCESS_CODE || code == ALREADY_EXISTS) {
                                success = true;
                                // With deletion on, pending rows become 2, old rows and the
                                // uploaded archives are removed, and the next batch may start;
                                // with it off, pending rows become 3 and the archives stay, so
                                // later getZippedFilesToSync calls pick them up again.
                                boolean deleteSyncedFiles = settingsSharedPreferences.getBoolean("deleteSyncedFiles", ApplicationConstants.DEFAULT_DELETE_SYNCED_FILES);
                                if (deleteSyncedFiles) {
                                    updateSyncStatus(2);
                                    deleteSyncedFiles();
                                    syncPendingFiles();
                                }
                                else {
                                    updateSyncStatus(3);
                                }
                            }
                            else {
                                // A non-success code also moves pending rows to 3 and keeps the
                                // archives.
                                updateSyncStatus(3);
                            }
                        }
                        if(responseObject.has("message")){
                            String message = responseObject.getString("message");
                        }
                    }
                }
            }
                catch (JSONException e) {
                appLogging.log(LogsSyncNetworkService.class,e);
            }
        }
        // The listener is told only after the rows are updated and any next upload has been
        // started.
        if (logsSyncListener != null) {
            if (success) {
                logsSyncListener.syncDone();
            }
            else {
                logsSyncListener.syncError();
            }
        }
    }

    @Override
    public void communicationError(NetworkError networkError) {
        appLogging.log(LogsSyncNetworkService.class,Level.INFO,"Network Error - "+networkError);
        if(logsSyncListener != null){
            logsSyncListener.syncError(networkError);
        }
    }

    /**
     * Runs after updateSyncStatus(2), so this batch's rows are no longer at status 1 and survive
     * the old-row delete. Each archive in the batch is then removed through
     * ApplicationUtils.deleteDir and the result logged.
     */
    private void deleteSyncedFiles() {
        deleteOldFileEntries(1,System.currentTimeMillis() - FILE_DELETE_LAST_MODIFIED_TIME);
        if(files != null && files.size() > 0){
            for(File file : files){
                boolean isDeleted = ApplicationUtils.deleteDir(file);
                appLogging.log(LogsSyncNetworkService.class,Level.INFO,"File deleted - "+file.getAbsolutePath()+" status - "+isDeleted);
            }
        }

    }

    /**
     * Changes every row still at 1, which covers all files archived since the last reply, not only
     * those in the current batch.
     */
    private void updateSyncStatus(int status) {
        ContentValues values = new ContentValues();
        values.put("sync_status",status);
        String where = "sync_status =? ";
        // only pending entries are updated
        String[] selectionArgs = {String.valueOf(1)};

        int updateRows = context.getContentResolver().update(AppContentProvider.URI_LOGS_SYNC_STATUS,values,where,selectionArgs);

        appLogging.log(LogsSyncNetworkService.class, Level.INFO , "No. of rows updated - "+updateRows);
    }

    /**
     * Removes rows with the given status whose last_modified_time is at or before the cutoff; once
     * a row is gone, checkForFileSyncStatus no longer finds it, so its log file would be archived
     * again if it is still present.
     */
    private void deleteOldFileEntries(int status,long lastModifiedTime) {

        String where = "sync_status =? and last_modified_time <=? " ;
        String[] selectionArgs = {String.valueOf(status),String.valueOf(lastModifiedTime)};

        int deleteRows = context.getContentResolver().delete(AppContentProvider.URI_LOGS_SYNC_STATUS,where,selectionArgs);

        appLogging.log(LogsSyncNetworkService.class, Level.INFO , "No. of old rows deleted - "+deleteRows);

    }

    /**
     * Lists the archives again after deletion and, only when more than one remains, calls
     * zipAndSync without creating a new archive. That upload's reply lands in success again, so
     * batches continue while more than one archive is found; a single remaining archive waits for
     * the next startSyncing.
     */
    private void syncPendingFiles() {
        try {
            String logPath = AppLogging.getLogFileDirPath()+
                    AppLogging.getLogDirName();
            List<File> zippedFiles = getAllZippedFiles(logPath);
            if (zippedFiles != null && zippedFiles.size() > 0) {
                if(zippedFiles.size() > 1) {
                    zipAndSync();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
            appLogging.log(LogsSyncNetworkService.class , e);
        }
    }

}
