package co.selvevia.poli.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import co.selvevia.poli.R;
import co.selvevia.poli.base.FileAccessInterfaces.FileErrorInterface;
import co.selvevia.poli.base.FileAccessInterfaces.FilePickInterface;
import co.selvevia.poli.base.FileAccessInterfaces.SingleImagePickInterface;
import co.selvevia.poli.helpers.UtilLog;
import co.selvevia.poli.helpers.UtilRandom;
import co.selvevia.poli.sharedPreferences.SharedPreferencesManager;

import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Picked images and files, and any errors, are passed back through the three interfaces. Each must
 * be set before the matching picker is used.
 */
public class BaseActivityFileAccess extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = "Base activity file upload";

    public SharedPreferencesManager preferencesManager;
    /**
     * These codes differ from the picker codes and UCrop.REQUEST_CROP, so each result can be told
     * apart.
     */
    public static final int RC_STORAGE_PERMISSIONS_A = 102;
    public static final int RC_STORAGE_PERMISSIONS_B = 103;
    public static final int RC_STORAGE_PERMISSIONS_C = 104;
    private static final int REQUEST_CODE_CHOOSE_MATISSE = 2;

    public static final int REQUEST_SELECT_PICTURE = 1;
    public static final int REQUEST_SELECT_FILE = 3;


    public Uri resultCropUri;
    /**
     * The id becomes part of both file names. A repeated id reuses the same files.
     */
    public int imageId = 0;
    boolean profilePicARatio = true;

    private View widgetProgress;

    SingleImagePickInterface singleImagePickInterface;
    FilePickInterface filePickInterface;
    FileErrorInterface fileErrorInterface;

    public static final String[] perms = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Returns null below API 28 or when decoding fails.
     */
    private Bitmap getBitmap(Context context, Uri uri) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    ImageDecoder.Source source= ImageDecoder.createSource(context.getContentResolver(), uri);
                    return ImageDecoder.decodeBitmap(source);
                } catch (Exception e ) {
                }
            }
            return null;

    }



    public void configurePreferencesManager(){
        preferencesManager = new SharedPreferencesManager(this);
    }


    /**
     * createNewFile runs first, so a null bitmap or a failed compress leaves an empty file. Every
     * exception is swallowed.
     */
    private void convertBitmapToFile(File destinationFile, Bitmap bitmap) {
        //create a file to write bitmap data
        try {
            destinationFile.createNewFile();


            //Convert bitmap to byte array
            int quality = 70;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality , stream);
            byte[] bitmapdata = stream.toByteArray();

            // Closed whether or not the write succeeds.
            try (FileOutputStream fileOutputStream = new FileOutputStream(destinationFile)) {
                fileOutputStream.write(bitmapdata);
                fileOutputStream.flush();
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every branch below is handled only for RESULT_OK, except a crop error.
        if(resultCode == RESULT_OK){
            if(requestCode == REQUEST_SELECT_PICTURE){

                // data is assumed to be non-null here.
                final Uri selectedUri = data.getData();
                imageId = UtilRandom.getRandomNumberInRange(0,10000);

                if (selectedUri != null) {

                    //Start the crop activity
                    //  prepare the destination file
                    //  inputUri = File prepared here
                    //  outputUri = File prepared here
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        // For imageId 42 the copy is "42_selectedImg.jpg" in the app's Pictures
                        // directory.
                        File destinationFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),imageId + "_selectedImg.jpg");
                        Bitmap bitmap = getBitmap(this, selectedUri);
                        convertBitmapToFile(destinationFile,bitmap);

                        Uri input = Uri.fromFile(destinationFile);
                        startCropActivity(input,imageId);
                    } else {
                        Uri input = data.getData();
                        startCropActivity(input,imageId);
                    }

                    //Now on the Crop Result
                } else {
                    //show error
                    fileErrorInterface.onErrorFile(getString(R.string.txt_error_pic_picture));
                }

            }

            if (requestCode == UCrop.REQUEST_CROP) {
                //get the file and give it to the mainactivity interface
                resultCropUri = UCrop.getOutput(data);
                singleImagePickInterface.resultUri(resultCropUri);
            }

            if(requestCode == REQUEST_SELECT_FILE){
                if(data.getData() != null){
                    // The uri goes to the interface before its metadata is read.
                    filePickInterface.resultLocalFileUri(data.getData());
                    dumpFileMetaData(data.getData());
                }
            }
        }

        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void configureFileErrorInterface(FileErrorInterface errorInterface){
        this.fileErrorInterface = errorInterface;
    }

    public void configureSingleImagePickInterface(SingleImagePickInterface pickInterface){
        this.singleImagePickInterface = pickInterface;
    }

    public void configureFilePickInterface(FilePickInterface pickInterface){
        this.filePickInterface = pickInterface;
    }

    /**
     * EasyPermissions calls this method again after RC_STORAGE_PERMISSIONS_A is granted, so the
     * picker opens without a second tap.
     */
    @AfterPermissionGranted(RC_STORAGE_PERMISSIONS_A)
    public void showImagePicker(){
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.txt_rationale_pics),
                    RC_STORAGE_PERMISSIONS_A, perms);
            return;
        }

        //Chooser for images
        final File root = new File(getExternalCacheDir(), UUID.randomUUID().toString());

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooser = Intent.createChooser(intent, getString(R.string.txt_picker_img_title));
        startActivityForResult(chooser, REQUEST_SELECT_PICTURE);
    }



    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }


    public void isProfilePicAspectRatio(Boolean profilePicAspectRatio){
        profilePicARatio = profilePicAspectRatio;
    }

    /**
     * For randomId 42 the output is "42_no_to_save.jpg". Its name differs from the input, so
     * cropping never writes over the source copy.
     */
    public void startCropActivity(Uri input, int randomId) {
        //set uri for output
        String outputImageName = randomId + "_no_to_save.jpg";
        Uri outputUri = Uri.fromFile(new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES),outputImageName));

        //start ucrop activity

        UCrop.Options uCropOptions = new UCrop.Options();

        //set aspec ration and quality options
        UCrop uCrop = UCrop.of(input, outputUri);

        // The crop is square only while profilePicARatio is true, which is the default. Otherwise
        // any ratio is allowed.
        if (profilePicARatio) {
                uCrop.withAspectRatio(1, 1);
        }

        uCropOptions.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // The crop output is saved at quality 80. The copy made before cropping is saved at 70.
        uCropOptions.setCompressionQuality(80);
        uCropOptions.setToolbarColor(Color.parseColor("#9700BC"));

        uCrop.withOptions(uCropOptions);
        uCrop.start(this);

        UtilLog.LogToConsole(TAG,"U crop started");
    }


    public void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        // An error is reported only when UCrop supplies a throwable.
        if (cropError != null) {
            fileErrorInterface.onErrorFile(cropError.getLocalizedMessage());
        }
    }


    /**
     * This runs again after RC_STORAGE_PERMISSIONS_C is granted.
     */
    @AfterPermissionGranted(RC_STORAGE_PERMISSIONS_C)
    public void showFilePicker() {
        if (!EasyPermissions.hasPermissions(this, perms )) {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.txt_perm_files),
                    RC_STORAGE_PERMISSIONS_C, perms);
            return;
        }

        //pick document
        Intent intent = new Intent();
        intent.setType("application/pdf");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);

        startActivityForResult(Intent.createChooser(intent, getString(R.string.txt_add_pdf)), REQUEST_SELECT_FILE);

    }

    private void dumpFileMetaData(Uri uri) {
        // The query, since it only applies to a single document, will only return
        // one row. There's no need to filter, sort, or select fields, since we want
        // all fields for one document.
        Cursor cursor = getContentResolver()
                .query(uri, null, null, null, null, null);

        try {
            // moveToFirst() returns false if the cursor has 0 rows.  Very handy for
            // "if there's anything to look at, look at it" conditionals.
            if (cursor != null && cursor.moveToFirst()) {

                // Note it's called "Display Name".  This is
                // provider-specific, and might not necessarily be the file name.
                String displayName = cursor.getString(
                        cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));

                getContentResolver().getType(uri);

                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                // If the size is unknown, the value stored is null.  But since an
                // int can't be null in Java, the behavior is implementation-specific,
                // which is just a fancy term for "unpredictable".  So as
                // a rule, check if it's null before assigning to an int.  This will
                // happen often:  The storage API allows for remote files, whose
                // size might not be locally known.
                String size = null;
                double finalSize;
                // A null size column means the size is unknown.
                if (!cursor.isNull(sizeIndex)) {
                    // Technically the column stores an int, but cursor.getString()
                    // will do the conversion automatically.
                    size = cursor.getString(sizeIndex);
                    finalSize = Double.parseDouble(size);
                }
            }

        } catch (Throwable throwable){
           cursor.close();
           throw throwable;
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Call this after the content view is set. The layout must contain workingWidget, or
     * findViewById returns null.
     */
    public void configureWidgetProgress(){
        widgetProgress = findViewById(R.id.workingWidget);
        widgetProgress.bringToFront();
    }

    public void showProgressBar(){
        UtilLog.LogToConsole(TAG,"Showing progress bar");
        widgetProgress.setVisibility(View.VISIBLE);
    }

    public void hideProgresBar(){
        UtilLog.LogToConsole(TAG,"Hide progress bar");
        widgetProgress.setVisibility(View.GONE);
    }

}
