/*
 * Callback that receives the local Uri of a file the user picked.
 */
package co.selvevia.poli.base.FileAccessInterfaces;

import android.net.Uri;

public interface FilePickInterface {
    void resultLocalFileUri(Uri localPath);
}
