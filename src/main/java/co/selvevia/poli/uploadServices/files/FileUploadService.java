/*
 * Uploads a single file URI to Firebase Storage under the entity's post folder, then fetches its
 * download URL and reports it through the callback. doInBackground only starts the upload.
 * Completion arrives later through Task listeners, which run on the main thread by default, not
 * through onPostExecute. The failure and success listeners only log. The continuation chain is
 * what drives the callback, so every upload ends in exactly one callback call.
 */
package co.selvevia.poli.uploadServices.files;

import android.net.Uri;
import android.os.AsyncTask;

import co.selvevia.poli.helpers.UtilLog;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

public class FileUploadService extends AsyncTask<Uri, Void, Void> {

    /* Constants */

    private static final String TAG = "File Upload service";

    /* Objects */

    fileUploadServiceResultCallback callback;
    private String entityId;

    public FileUploadService( String entityId , fileUploadServiceResultCallback callback) {
        this.callback = callback;
        this.entityId = entityId;
    }

    @Override
    protected Void doInBackground(Uri... uris) {
        // Only the first URI is used and any others are ignored; an empty argument array throws.
        uploadFile(uris[ 0 ]);
        return null;
    }

    private void uploadFile(Uri uri) {
        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();

        final StorageReference ref = firebaseStorage
                .getReference()
                .child( "posts/" + entityId  + "/file/doc.pdf");

        UploadTask fileTask =  ref.putFile(uri);
        fileTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                UtilLog.LogToConsole(TAG, "Falla ");
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                UtilLog.LogToConsole(TAG, "Subido ");
            }
        });

        fileTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                // Rethrowing makes the download-URL task fail too, so a failed upload reaches the
                // else branch of onComplete.
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return ref.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(Task<Uri> task) {
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    UtilLog.LogToConsole(TAG, "URL FIREBASE " + downloadUri.toString() );
                    callback.onFileUploaded(downloadUri.toString());
                } else {
                    // The exception message is passed on as is and may be null.
                    callback.onErrorUploadFile(task.getException().getMessage());
                }
            }
        });
    }

    /* Callback */

    public interface fileUploadServiceResultCallback {
        /**
         * Receives the download URL as a string.
         */
        void onFileUploaded(String fileUrl);
        /**
         * Receives the message of the exception from the upload or the URL lookup.
         */
        void onErrorUploadFile(String errorMessage);
    }
}
