/*
 * Runs one ImageUploadService per uploadImages call, built from the context, JPEG quality, entity
 * id, image type and callback, then executed on the URI list.
 */
package co.selvevia.poli.uploadServices.images;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public class ImageUploadInteractor {

    /* Objects */

    private ImageUploadService ius;

    public void uploadImages(Context context, ArrayList<Uri> uriArrayList ,
                             int quality, String entityId , ImageType type,
                             ImageUploadService.ImageUploadServiceResultCallback callback) {

        configureUploadImage(context, quality, entityId, type, callback);
        ius.execute(uriArrayList);
        // An AsyncTask runs only once, so clearing the field makes the null check in
        // configureUploadImage build a new service every time.
        ius = null;
    }

    private void configureUploadImage(Context context, int quality, String entityId , ImageType type,
                                      ImageUploadService.ImageUploadServiceResultCallback callback) {
        if(ius == null) ius = new ImageUploadService(context, quality, entityId, type, callback);
    }

}
