/*
 * Opens the gallery screen for a single picture URL, and does nothing when the URL is null or
 * empty.
 */
package co.selvevia.poli.helpers;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class UtilImage {

    public static void showLargeImage(String pic_url, Activity activity) {
        if (pic_url == null || TextUtils.isEmpty(pic_url)) {
            return;
        }

        // The gallery takes a list, so the one URL is wrapped as a single-element list.
        String[] parts = new String[] {pic_url};
        ArrayList<String> filePaths = new ArrayList<String>(Arrays.asList(parts));
        UtilStartActivity.startGalleryActivity(activity, filePaths);
    }
}
