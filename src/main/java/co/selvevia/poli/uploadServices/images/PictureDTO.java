/*
 * Pairs a decoded bitmap with its size, which picks its file name and result key.
 */
package co.selvevia.poli.uploadServices.images;

import android.graphics.Bitmap;

public class PictureDTO {

    public Bitmap bitmap;
    public PictureSize size;

    public enum PictureSize {
        thumb , full
    }

}
