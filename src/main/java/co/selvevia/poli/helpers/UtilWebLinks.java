/*
 * Opens fixed web pages through ACTION_VIEW intents, so the system picks a browser or other
 * handler to show them.
 */
package co.selvevia.poli.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UtilWebLinks {

    public static void showTermsPage(Activity activity){
        // If no installed app can view the URI, startActivity throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.company.example/app/terminos")));
    }

    public static void showPrivPage(Activity activity){
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.company.example/app/privacidad")));
    }

    public static void showGooglePlayPage(Activity activity){
        // Opens the store listing for this app's package id as an ordinary https page.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=co.selvevia.poli")));
    }

}
