/*
 * Static helpers used across the app: colour lookup, parsing a session count from a frequency
 * string, localising enum texts, copying and reading or writing files, saving bitmaps, making a
 * random amount, suppressing the soft keyboard and deciding whether cancelled-session data should
 * be deleted. The helpers share no state except the application instance captured when the class
 * loads, which getColor uses. File helpers report failure through a false or empty return value
 * instead of throwing.
 */
package com.qualevik.daonlab.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.qualevik.daonlab.DaonLabApplication;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.model.subject.enums.AgeGroup;
import com.qualevik.daonlab.model.subject.enums.Gender;
import com.qualevik.daonlab.model.subject.enums.SkinTone;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.Random;

public class Utils {
    /**
     * Taken once when the class is first loaded; getColor depends on it.
     */
    private static DaonLabApplication application = DaonLabApplication.getApplication();

    public static int getColor(int id) {
        return ContextCompat.getColor(application, id);
    }

    /**
     * Reads the number after the first underscore: "x_3" gives 3. A string with no underscore
     * gives 1, and a non-numeric suffix such as "x_y" gives 0.
     */
    public static int getNumOfSessionFromFreq(String frequencyString) {

        int index = frequencyString.indexOf("_");
        int numOfSession = 1;

        if (index != -1) {
            String freqString = frequencyString.substring(index + 1, frequencyString.length());

            try {
                numOfSession = Integer.parseInt(freqString);
            } catch (NumberFormatException e) {
                numOfSession = 0;
            }
        }

        return numOfSession;
    }

    /**
     * Tries AgeGroup, then Gender, then SkinTone, and treats a result equal to the input as "not
     * that enum". The input comes back unchanged if none of them matches.
     */
    public static String getEnumLocalText(String string) {
        String localString = AgeGroup.getLocalText(string);

        if (localString.equals(string)) {
            localString = Gender.getLocalText(string);
        }

        if (localString.equals(string)) {
            localString = SkinTone.getLocalText(string);
        }

        return localString;
    }

    /**
     * Copies in 1024-byte chunks and overwrites any existing output file. An IOException prints
     * its stack trace and returns false.
     */
    public static boolean copyFile(String inputPath, String outputPath) {
        File inputFile = new File(inputPath);
        File outputFile = new File(outputPath);
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(inputFile);
            out = new FileOutputStream(outputFile);

            byte[] buffer = new byte[1024];
            int read;

            // read returns -1 at end of stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

            in.close();
            in = null;

            out.close();
            out = null;
        } catch (IOException fnfe1) {
            fnfe1.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Only the name part of filePath is used. The data is written to a file of that name in the
     * app's private files directory, replacing any earlier content.
     */
    public static boolean writeToFile(Context context, String data, String filePath) {
        File temp = new File(filePath);
        String filename = temp.getName();

        try {
            FileOutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
            return false;
        }

        return true;
    }

    /**
     * Returns "" when the file is missing or cannot be read. Otherwise every line, including the
     * last, comes back followed by "\n".
     */
    public static String readFromFile(Context context, String filePath) {
        String ret = "";

        try {
            File temp = new File(filePath);
            // The existence check uses the full path as given, but the read below opens only the
            // file name inside the app's private files directory.
            if (!temp.exists()) {
                return ret;
            }

            String filename = temp.getName();
            InputStream inputStream = context.openFileInput(filename);

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String receiveString = "";

            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
                stringBuilder.append("\n");
            }
            bufferedReader.close();

            ret = stringBuilder.toString();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }

        return ret;
    }

    /**
     * PNG ignores the quality value of 100; the stream is closed after writing.
     */
    public static void writeBitmapToFile(Bitmap bmp, String path) {
        // Any failure is printed and swallowed, so callers get no signal that the file was not
        // written.
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static float randomAmount() {
        Random rand = new Random();
        float offset = 0.01f;

        // nextFloat is in [0, 1), so the result is in [0.01, 999.99); for example, 0.5 gives
        // 499.99 + 0.01 = 500.0.
        return rand.nextFloat() * 999.98f + offset;
    }

    public static void hideSoftKeyboard(EditText editText) {
        // From API 21 the method is called directly. Older versions reach it by reflection, and
        // any failure there is silently ignored, so the keyboard may still show.
        if (Build.VERSION.SDK_INT >= 21) {
            editText.setShowSoftInputOnFocus(false);
        } else {
            try {
                final Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception e) {
            }
        }
    }

    public static boolean deleteSessionData() {
        // A stored value of -1 means no cancel timer is running.
        long cancelStartTimeMS = Long.valueOf(SessionPreferences.getCancelStartTime());
        long cancelCurrentTimeMS = Long.valueOf(DateUtils.getTimeStampMS());
        // Example: start 1,000,000 ms and now 2,800,000 ms give 1,800,000 ms, so the method
        // returns true.
        long result = cancelCurrentTimeMS - cancelStartTimeMS;

        /**
         * Session data is deleted if the timer hasn't been started, or if at least
         * 30 minutes have passed since the last canceled session.
         */
        return (cancelStartTimeMS == -1 || result >= 1800000);
    }
}
