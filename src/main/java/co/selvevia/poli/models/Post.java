/*
 * Adds author, group, recipient, attachment and event fields to BasePost. getPostViewType turns
 * the mix of attachments and event title into one layout code. toMap builds the key/value map used
 * to write a post. The Parcel methods carry the object between screens. The parcel starts with
 * BasePost's two fields, written through super but read back directly by this class's constructor,
 * so the order must match in both places.
 */
package co.selvevia.poli.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class Post extends BasePost implements Parcelable{

    public String id_author; // ID de usuario autor
    public String id_group; // ID del grupo donde se publica el post
    public String recipients_names;
    public String pic_url; // Ruta de la imagen adjunta al post (si hay)
    public String doc_url; // Ruta del archivo adjunto al post (si hay)
    public String text_title_ev; // Titulo del evento si es un evento
    public Object timestampEvent; // Timestamp del evento
    public Boolean has_new_replies;
    public int count_comments; // Recuento de comentarios
    public Map<String, String> recipients = new HashMap<>();
    public Map<String, Object> list_seen = new HashMap<>();
    public int count_seen;

    public Post() {
    }

    @Exclude
    public int getPostViewType() {
        // Later checks overwrite earlier ones, so the last true condition wins: none gives 0,
        // document only 1, event only 2, picture without event 3 (even with a document), event
        // plus picture 4, and event plus document 5. For example, with all three set the result
        // ends at 5, because the document check runs last.
        int type = 0;
        if (doc_url != null) type = 1;
        if (text_title_ev != null) type = 2;
        if (pic_url != null) type = 3;
        if (text_title_ev != null && pic_url != null) type = 4;
        if (text_title_ev != null && doc_url != null) type = 5;
        return type;
    }

    @Exclude
    public long getTimestampEventLong(){
        if(timestampEvent != null)
        {
            // Uses the same cast rule as getTimestampLong, but a missing event timestamp gives 0
            // rather than the current time.
            return (long) timestampEvent;
        }
        else return 0;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        // The text goes under the key "text_post", not the field name. count_comments, list_seen
        // and count_seen are not put in the map.
        result.put("text_post", text_content);
        result.put("timestamp", timestamp);
        result.put("id_author", id_author);
        result.put("id_group", id_group);
        result.put("recipients_names", recipients_names);
        result.put("pic_url", pic_url);
        result.put("doc_url", doc_url);
        result.put("recipients", recipients);
        result.put("text_title_ev", text_title_ev);
        result.put("timestampEvent", timestampEvent);
        result.put("has_new_replies", has_new_replies);
        return result;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // super writes text_content and timestamp first. The Parcel constructor reads those two
        // fields itself, because BasePost's Parcel constructor is private.
        super.writeToParcel(dest, flags);
        dest.writeString(this.id_author);
        dest.writeString(this.id_group);
        dest.writeString(this.recipients_names);
        dest.writeString(this.pic_url);
        dest.writeString(this.doc_url);
        dest.writeString(this.text_title_ev);
        dest.writeValue(this.timestampEvent);
        // recipients and has_new_replies are not written, so a parceled copy comes back with the
        // empty recipients map from the field initializer and a null has_new_replies.
        dest.writeInt(this.count_comments);
        dest.writeMap(this.list_seen);
        dest.writeInt(this.count_seen);
    }
    //Constructor parcelable
    private Post(Parcel in) {
        this.text_content = in.readString();
        this.timestamp = in.readValue(Object.class.getClassLoader());
        this.id_author = in.readString();
        this.id_group = in.readString();
        this.recipients_names = in.readString();
        this.pic_url = in.readString();
        this.doc_url = in.readString();
        this.text_title_ev = in.readString();
        this.timestampEvent = in.readValue(Object.class.getClassLoader());
        this.count_comments = in.readInt();
        // Replaces the initializer's map with the entries that writeMap wrote. The class loader is
        // used to resolve the classes of the values.
        this.list_seen = in.readHashMap(Map.class.getClassLoader());
        this.count_seen = in.readInt();
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel source) {
            return new Post(source);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

}
