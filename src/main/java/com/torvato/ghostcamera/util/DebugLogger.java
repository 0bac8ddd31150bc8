/*
 * Sends debug text to the Android log under one tag, and in file mode also appends each line to a
 * text file in the external storage root. Overloads for exceptions and errors print the stack
 * trace. The Error and Throwable overloads also log the message and toString, while the Exception
 * overload prints only the trace.
 */
package com.torvato.ghostcamera.util;

import android.os.Environment;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class DebugLogger {

    private static final String LOG_TAG = "sniper";
    /**
     * When false, the file branch is skipped and only the Android log is written.
     */
    private static boolean FILE_MODE = false;
    private static String FILE_NAME = "asniper.txt";

    public static void log(Exception e){
        e.printStackTrace();
    }

    public static void log(Error e){
        log(e.getMessage());
        log(e.toString());
        e.printStackTrace();
    }

    public static void log(Throwable e){
        log(e.getMessage());
        log(e.toString());
        e.printStackTrace();
    }

    public static void log(String s){
        // Null strings, such as a throwable with no message, are dropped silently.
        if(s != null){
            if(FILE_MODE){
                PrintWriter pw = null;
                try {
                    // The file is opened in append mode and closed again for every message, so
                    // lines build up across runs.
                    pw = new PrintWriter(new FileWriter(Environment.getExternalStorageDirectory() + "/" + FILE_NAME, true));
                    pw.append(s + " - \n ");
                    pw.flush();
                    pw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d(LOG_TAG, s);
            } else{
                Log.d(LOG_TAG, s);
            }
        }
    }
}
