package com.fenlalin.file_system;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Helper class which manages file i/o in the app's internal storage and assets.
 */
public class FileManagerHelper {
    static final String TAG = FileManagerHelper.class.getSimpleName();
    private static final String FILE_PATH = "config.txt";

    /**
     * Replaces the whole file on each call, since MODE_PRIVATE truncates instead of appending.
     * Returns true only when write and close both finish without an exception.
     */
    public static boolean writeToFile(String data, Context context) {
        Log.i(TAG, "writeToFile() - StringToWrite " + data);
        boolean stored = false;

        try {
            FileOutputStream outputStream = context.openFileOutput(FILE_PATH, Context.MODE_PRIVATE);
            // getBytes() uses the platform default charset, and the reader below decodes with the
            // same default, so the two stay in step.
            try {
                outputStream.write(data.getBytes());
            } finally {
                outputStream.close();
            }
            stored = true;
        } catch (Exception ex) {
            Log.e(TAG, "writeToFile() - File write failed: " + ex.toString());
            FlurryAgent.onError(TAG + ":writeToFile()", ex.getMessage(), ex);
        }
        return stored;
    }

    /**
     * Returns "" when the file is missing or unreadable, so callers cannot tell an absent file
     * from an empty one.
     */
    public static String readFromFile(Context context) {
        Log.i(TAG, "readFromFile()");
        String ret = "";

        try {
            InputStream inputStream = context.openFileInput(FILE_PATH);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine() drops line terminators, so "a\nb" comes back as "ab". Multi-line
                // content is joined into one line.
                try {
                    while ((receiveString = bufferedReader.readLine()) != null) {
                        stringBuilder.append(receiveString);
                    }
                } finally {
                    inputStream.close();
                }
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException ex) {
            Log.e(TAG, "readFromFile() - File not found: " + ex.toString());
        } catch (IOException ex) {
            Log.e(TAG, "readFromFile() - Can not read file: " + ex.toString());
            FlurryAgent.onError(TAG + ":readFromFile()", ex.getMessage(), ex);
        }
        return ret;
    }

    /**
     * Reads a file from assets.
     * @param activity used by the asset manager to open the file.
     * @param pathToAssetsFile
     * @return the content of an asset file as a string Base64 encoded.
     */
    public static String readFileFromAssets(Activity activity, String pathToAssetsFile){
        String content = null;
        try {
            InputStream stream = activity.getAssets().open(pathToAssetsFile);
            // available() is used as the full asset size, and a single read() fills the buffer. If
            // the stream returns fewer bytes, the rest of the buffer stays zero and is still
            // encoded.
            byte[] buffer;
            try {
                buffer = new byte[stream.available()];
                stream.read(buffer);
            } finally {
                stream.close();
            }
            // NO_WRAP keeps the Base64 output on one line with no inserted newlines.
            content = Base64.encodeToString(buffer, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null when the asset cannot be opened or read.
        return content;
    }

    /**
     * Reads a file from assets. It returns the version number of the version script. The version has to be on first line on the script file.
     * @param activity used by the asset manager to open the file.
     * @param pathToAssetsFile
     * @return version of the script.
     */
    public static String readScriptFileVersion(Activity activity, String pathToAssetsFile){
        String content = null;
        try {
            InputStream stream = activity.getAssets().open(pathToAssetsFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            String firstLine;
            try {
                firstLine = br.readLine();
            } finally {
                br.close();
            }
            if(firstLine != null) {
                // Keeps only the digits, e.g. "version1.1" -> "11"
                content = firstLine.replaceAll("[^0-9]","");
                Log.i(TAG, "readScriptFileVersion() - Version: " + content);
            }else{
                Log.w(TAG, "readScriptFileVersion() - firstLine is NULL");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }
}
