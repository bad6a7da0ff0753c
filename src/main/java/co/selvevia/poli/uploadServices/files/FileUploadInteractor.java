/*
 * Runs one FileUploadService per uploadFile call, built from the entity id and callback and
 * executed on the given URI; uploadFiles does nothing.
 */
package co.selvevia.poli.uploadServices.files;

import android.net.Uri;

public class FileUploadInteractor {

    /* Objects */

    private FileUploadService fus;

    public void uploadFile(Uri uri , String entityId ,  FileUploadService.fileUploadServiceResultCallback callback) {
        configureFileUploadService(entityId , callback);
        fus.execute(uri);
        // Cleared because an AsyncTask runs only once, so the next call builds a fresh service.
        fus = null;
    }

    public void uploadFiles() {

    }

    private void configureFileUploadService( String entityId , FileUploadService.fileUploadServiceResultCallback callback) {
        if(fus == null) fus = new FileUploadService(entityId , callback);
    }
}
