package co.selvevia.poli.models;

/**
 * Adds only id_author; parceling goes through BasePost, which writes text_content and timestamp
 * alone.
 */
public class Comment extends BasePost {

    public String id_author;

    public Comment() {
        // Empty constructor from FB
    }

}
