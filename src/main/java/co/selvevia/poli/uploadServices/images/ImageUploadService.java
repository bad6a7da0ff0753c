/*
 * Decodes each image URI into downsampled bitmaps, compresses them as JPEG, uploads them to
 * Firebase Storage and reports the download URLs through the callback. doInBackground decodes a
 * full bitmap for every image and, except for PHOTO_PIC, a thumbnail as well.
 * defineStorageRouteMap then gives each bitmap a storage path and records the path order.
 * uploadPicsToStorage starts one upload per path. Each completion adds a URL to databaseRouteMap,
 * and once the map holds one entry per path the result is finished by type and passed to
 * onImageUploaded. The maps and lists are instance fields, so each instance serves a single run.
 */
package co.selvevia.poli.uploadServices.images;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import co.selvevia.poli.asynctasks.Tasks;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageUploadService extends AsyncTask<ArrayList<Uri>, Void, Void> {

    /* Constants */

    private static final String TAG = "Image Upload service";
    /**
     * Collects the URLs of several photos in path order before they are joined.
     */
    private ArrayList<String> urlArray = new ArrayList<>();

    /**
     * Quality values from 0 to 100 are passed to Bitmap.compress. The constructor replaces 0 with
     * MED_QUALITY.
     */
    public static final int HIGH_QUALITY = 60;
    public static final int MED_QUALITY = 40;
    public static final int LOW_QUALITY = 30;

    /**
     * Requested pixel bounds for decodeSampledBitmapFromFile; the decoded bitmap is reduced by a
     * power of two, not scaled to exactly these sizes.
     */
    private int thumbSize = 150;
    private int fullSize = 700;

    /**
     * Result-map keys for the full-size and thumbnail URLs.
     */
    public static final String THUMB_PIC_KEY = "thumb_url" , FULL_PIC_KEY = "full_url" ;
    //Mapa de las rutas de la base de datos
    private Map<String, String> databaseRouteMap = new HashMap<>();
    /**
     * Storage paths in the order the pictures were listed, used later to join photo URLs in that
     * order.
     */
    private ArrayList<String> orderArray = new ArrayList<>();

    /* Context */

    private Context mApplicationContext;

    /* Objects */

    private int quality;
    private ImageType type;
    private ImageUploadServiceResultCallback callback;
    private String entityId;


    public ImageUploadService(Context context, int quality, String entityId, ImageType type,
                              ImageUploadServiceResultCallback callback) {
        mApplicationContext = context;
        this.quality = quality == 0 ? MED_QUALITY : quality;
        this.type = type;
        this.callback = callback;
        this.entityId = entityId;
    }

    @Override
    protected Void doInBackground(ArrayList<Uri>... arrayLists) {
        ArrayList<Uri> imageUriList = arrayLists[0];
        ArrayList<PictureDTO> picArray = new ArrayList<>();

        // A null list returns without calling the callback at all.
        if( imageUriList == null) return null;

        for ( Uri im : imageUriList) {
            // May be the URI's own path when the content resolver lookup fails.
            String internalPath = getPathFromURI(im);
            PictureDTO pictureDTO;

            // PHOTO_PIC gets no thumbnail, so each photo yields one entry and the other types
            // yield two.
            if ( type != ImageType.PHOTO_PIC ) {
                pictureDTO = new PictureDTO();
                pictureDTO.bitmap = decodeSampledBitmapFromFile(internalPath, thumbSize, thumbSize);
                pictureDTO.size = PictureDTO.PictureSize.thumb;
                picArray.add(pictureDTO);
            }

            pictureDTO = new PictureDTO();
            pictureDTO.bitmap = decodeSampledBitmapFromFile(internalPath, fullSize, fullSize);
            pictureDTO.size = PictureDTO.PictureSize.full;
            picArray.add(pictureDTO);
        }

        // For GROUP_PIC and PROFILE_PIC the path depends only on size. With several URIs, the
        // later bitmaps replace earlier ones here, leaving at most two entries.
        Map storageRouteMap = defineStorageRouteMap(picArray);

        // mapSize is the number of distinct paths, which equals the number of successful
        // completions needed before onImageUploaded fires.
        uploadPicsToStorage(storageRouteMap, storageRouteMap.size());

        return null;
    }

    /**
     * Only starts the uploads and always returns null; results arrive later through the listeners.
     */
    private Map uploadPicsToStorage(Map<String, PictureDTO> routeMap, final int mapSize) {

        //Firebase
        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        StorageReference storageReference = firebaseStorage.getReference();

        for (Map.Entry<String, PictureDTO> entry : routeMap.entrySet()) {
            //Obtengo el objeto
            PictureDTO picture = entry.getValue();

            Bitmap bp = picture.bitmap;
            final PictureDTO.PictureSize size = picture.size;
            // An undecodable image reports an error and stops starting further uploads. Because
            // the map can then never reach mapSize, onImageUploaded is not called.
            if(bp == null) {
                callback.onErrorUploadImage("BitMap null");
                break;
            }

            //referencia del storage
            final StorageReference mMyStorageRef = storageReference
                    .child(entry.getKey());

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // For example, MED_QUALITY compresses at JPEG quality 40.
            bp.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            byte[] imageInBytes = stream.toByteArray();

            //subo la imagen
            mMyStorageRef.putBytes(imageInBytes)
                    .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                        @Override
                        public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                            // A failed upload fails the chain, and onComplete reports it once.
                            if (!task.isSuccessful()) {
                                throw task.getException();
                            }

                            // Continue with the task to get the download URL
                            return mMyStorageRef.getDownloadUrl();
                        }
                    }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(Task<Uri> task) {
                            if (task.isSuccessful()) {
                                Uri downloadUri = task.getResult();
                                String url = downloadUri.toString();
                                String key = "";
                                switch (size) {
                                    case full: key = FULL_PIC_KEY; break;
                                    case thumb: key = THUMB_PIC_KEY; break;
                                }
                                // Several photos are kept by storage path until joined in order.
                                if (type == ImageType.PHOTO_PIC && orderArray.size() > 1) key = entry.getKey();

                                // Each key must be distinct for the count below to reach mapSize.
                                // Profile and group pictures use the thumb and full keys. A single
                                // photo uses FULL_PIC_KEY, and several photos use their paths.
                                databaseRouteMap.put( key , url);

                                // For example, a profile picture completes at 2 entries, and three
                                // photos complete at 3 path entries.
                                if(databaseRouteMap.size() == mapSize) {
                                    switch (type) {
                                        case PHOTO_PIC: {
                                            boolean isMoreThanOne = orderArray.size() > 1;
                                            if(isMoreThanOne){
                                                for (String key2 : orderArray) {
                                                    String url2 = databaseRouteMap.get(key2);
                                                    urlArray.add(url2);
                                                }

                                                // Three photos give "u0 ; u1 ; u2" in picture_0 to
                                                // picture_2 order. This is stored under FULL_PIC_KEY
                                                // next to the path keys, so the map handed over has
                                                // mapSize + 1 entries.
                                                String urls = TextUtils.join(" ; ", urlArray);

                                                databaseRouteMap.put(FULL_PIC_KEY , urls );

                                            }
                                            break;
                                        }
                                        case PROFILE_PIC: {
                                            // Profile pictures also pass the map to
                                            // Tasks.tastkUpdateProfilePics before the callback.
                                            Tasks.tastkUpdateProfilePics(databaseRouteMap);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    callback.onImageUploaded(databaseRouteMap);
                                }

                            } else {
                                // Each failed upload reports separately. Because the map then
                                // falls short of mapSize, the success callback never fires.
                                callback.onErrorUploadImage(task.getException().getMessage());
                            }
                        }
                    });
        }
        return null;
    }

    /**
     * Maps each storage path to its picture and stores the path order in orderArray. count and
     * counter both walk picArray in the same order.
     */
    private Map defineStorageRouteMap(ArrayList<PictureDTO> picArray) {
        Map routeMap = new HashMap();
        int count = 0;
        int counter = 0;
        ArrayList<String> nameArray = new ArrayList<>();


        //Genero la ruta de cada imagen
        for (PictureDTO p : picArray) {
            // counter is the position in picArray and counts thumbnails too. PHOTO_PIC has no
            // thumbnails, so picture_N matches the Nth URI.
            nameArray.add( picStoragePathGenerator( p.size , counter ) );
            counter++;
        }

        /* Actualizo el indice del array para el array de url permite que las imagenes de la
           propiedad no se descarguen en desorden */
        orderArray = nameArray;

        //Armo y guardo la ruta en un map
        for (PictureDTO p : picArray) {
            routeMap.put(
                    nameArray.get( count ),
                    p);
            count++;
        }
        return routeMap;
    }

    /**
     * PHOTO_PIC ignores size. For entity "e1" and counter 2, the path is
     * posts/e1/picture/picture_2.jpg, while a PROFILE_PIC thumbnail goes to
     * people/e1/profile_picture/thumb.jpg.
     */
    private String picStoragePathGenerator( PictureDTO.PictureSize size , int counter ) {
        String internalPath = "" , picText = "";

        switch ( size ) {
            case full:
                picText = "full.jpg";
                break;
            case thumb:
                picText = "thumb.jpg";
                break;
        }
        switch (type) {
            case PHOTO_PIC:
                internalPath = "posts/" + entityId + "/picture/picture_" + counter + ".jpg";
                break;
            case GROUP_PIC:
                internalPath  = "polis/" + entityId + "/poli_picture/" + picText ;
                break;
            case PROFILE_PIC:
                internalPath  = "people/" + entityId + "/profile_picture/" + picText ;
                break;
        }

        return internalPath;
    }

    /**
     * Reads the "_data" column of the content URI. Any exception, such as a null cursor, a missing
     * column or an empty result, falls back to the URI's own path. The cursor is closed by the
     * try-with-resources block.
     */
    public String getPathFromURI(Uri contentUri) {
        String res;
        String[] proj = {"_data"};
        try (Cursor cursor = mApplicationContext.getContentResolver().query(contentUri, proj, null, null, null)) {
            int column_index = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            res = cursor.getString(column_index);
        } catch (Exception e) {
            res = contentUri.getPath();
        }
        return res;
    }

    public static Bitmap decodeSampledBitmapFromFile(String path,
                                                     int reqWidth, int reqHeight) {

        // Primero, definimos los argumentos para decodificar el mapa de bits
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only fills options.outWidth and options.outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, options);

        // Calculamos el tamaño la muestra en el que se va a decodificar el mapa de bits
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decodificamos el mapa de bits con inSampleSize establecido
        options.inJustDecodeBounds = false;
        // Returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A 4000x3000 image with a 700 bound has halves 2000x1500. Both exceed 700, giving 2, and
     * 1000x750 still exceed it, giving 4. At 500 the loop stops, so the result is 4 and the bitmap
     * decodes at 1000x750.
     */
    public static int calculateInSampleSize(

            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculamos el resizeRatio para que sea una potencia de 2
            // y que sea el más grande también.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /* Callback */

    public interface ImageUploadServiceResultCallback {
        /**
         * Receives databaseRouteMap itself: size keys, or path keys plus the joined FULL_PIC_KEY
         * for several photos.
         */
        void onImageUploaded(Map<String , String> databaseRoutes);
        /**
         * Receives the exception message or "BitMap null".
         */
        void onErrorUploadImage(String errorMessage);
    }
}
