package co.selvevia.poli.helpers;

import android.util.Log;

public class UtilLog {

    /**
     * Logs at info level, framed by asterisks, with a blank line printed to stdout before and
     * after.
     */
    public static void LogToConsole(String logging, String message) {
        System.out.println(" ");
        Log.i(logging, "*******       " + message + "       *******");
        System.out.println(" ");
    }
}
