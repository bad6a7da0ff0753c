/*
 * Logs a message at info level framed by asterisks, and prints blank lines around it on standard
 * output.
 */
package co.selvevia.poli.helpers;

import android.util.Log;

public class UtilLog {

    public static void LogToConsole(String tag, String message) {
        System.out.println(" ");
        Log.i(tag, "*******       " + message + "       *******");
        System.out.println(" ");
    }
}
