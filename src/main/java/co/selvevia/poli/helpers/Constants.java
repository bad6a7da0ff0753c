/*
 * Holds shared string constants: outside web addresses used by the app, the role values stored in
 * Firebase, and the query parameter name for group links.
 */
package co.selvevia.poli.helpers;

public class Constants {

    public static final String URL_PRIV = "https://www.appmaker.example/poli/privacidad";
    public static final String URL_TERMS = "https://www.appmaker.example/poli/terminos";
    public static final String URL_PLAY = "https://play.google.com/store/apps/details?id=co.selvevia.poli";
    public static final String URL_POLI_LINKS = "https://www.appmaker.example/poli/groups/?gid=";
    public static final String URL_POLI_PIC = "https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/posts%2F-M2nVOhfu2GQI1XbbYfI%2Fpicture%2Fpicture_0.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN";

    /** User roles */
    public static final String ROL_ADMIN = "admin";
    /**
     * These role strings are what GroupIndexedActivity compares against when deciding who may
     * create a post.
     */
    public static final String ROL_FOUNDER = "founder";

    /** Query parameter of group links */
    public static final String QUERY_PARAM_GROUPS = "gid";
}
