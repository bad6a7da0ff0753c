/*
 * Builds a group invite link by appending the group id to URL_POLI_LINKS and hands it to the share
 * helper.
 */
package co.selvevia.poli.helpers;

import android.app.Activity;
import android.net.Uri;

public class UtilLinks {

    public static void createInviteLink(String groupId, Activity activity) {
        StringBuilder builder = new StringBuilder();
        builder.append(Constants.URL_POLI_LINKS).append(groupId);
        Uri deepLinkUri = Uri.parse(builder.toString());
        UtilSharePoli.shareGroupLink(activity, deepLinkUri);
    }
}
