/*
 * Callback that receives the Uri of the single image the user picked.
 */
package co.selvevia.poli.base.FileAccessInterfaces;

import android.net.Uri;

public interface SingleImagePickInterface {
    void resultUri(Uri uri);
}
