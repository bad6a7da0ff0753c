/*
 * Holds a post's text and timestamp for database mapping and passes them between Android
 * components as a Parcel, which writes and reads the two fields in the same order.
 */
package co.selvevia.poli.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;

public class BasePost implements Parcelable {

    public String text_content;
    public Object timestamp;

    public BasePost() {
    }

    /**
     * Excluded from database mapping. Returns the stored timestamp as a long, or the current time
     * when none is set. The cast works only for a boxed Long; any other stored type throws
     * ClassCastException.
     */
    @Exclude
    public long getTimestampLong(){
        if(timestamp != null)
        {
            return (long) timestamp;
        }
        else return System.currentTimeMillis();
    }


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text_content);
        dest.writeValue(this.timestamp);
    }

    private BasePost(Parcel in) {
        this.text_content = in.readString();
        this.timestamp = in.readValue(Object.class.getClassLoader());
    }

    public static final Creator<BasePost> CREATOR = new Creator<BasePost>() {
        @Override
        public BasePost createFromParcel(Parcel source) {
            return new BasePost(source);
        }

        @Override
        public BasePost[] newArray(int size) {
            return new BasePost[size];
        }
    };
}
