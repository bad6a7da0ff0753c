/*
 * Selects where ImageUploadService stores images and whether it adds a thumbnail.
 */
package co.selvevia.poli.uploadServices.images;

public enum ImageType {
    PROFILE_PIC ,
    PHOTO_PIC ,
    GROUP_PIC
}
