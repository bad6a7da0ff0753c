package co.selvevia.poli.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import co.selvevia.poli.R;

/**
 * Shares a text through the system chooser (ACTION_SEND).
 */
public class UtilSharePoli {

    public static void sharePoli(Activity activity) {
        share(activity, activity.getString(R.string.txt_share_app_msg) + " " + Constants.URL_PLAY);
    }

    public static void shareGroupLink(Activity activity, Uri groupLink) {
        share(activity, activity.getString(R.string.txt_share_group_msg) + " " + groupLink.toString());
    }

    private static void share(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.txt_share_chooser)));
    }
}
