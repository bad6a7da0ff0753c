/*
 * Holds the shared profile fields (display name, a lowercased copy of it, picture URL and
 * thumbnail URL) for database mapping and Parcel transfer. The Parcel constructor reads the four
 * strings in exactly the order writeToParcel writes them, so the two must change together. Group
 * and User write these same fields inside their own parcel layouts instead of calling this one.
 */
package co.selvevia.poli.models;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseUser implements Parcelable {

    public String name;
    public String name_lowercased;
    public String pic_url;
    public String pic_url_thumb;

    public void setName(String name) {
        this.name = name;
    }

    public void setName_lowercased(String name_lowercased) {
        this.name_lowercased = name_lowercased;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setPic_url_thumb(String pic_url_thumb) {
        this.pic_url_thumb = pic_url_thumb;
    }

    public BaseUser() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.name_lowercased);
        dest.writeString(this.pic_url);
        dest.writeString(this.pic_url_thumb);
    }

    /**
     * Private, so a Parcel is turned back into an object only through CREATOR. The read order must
     * match writeToParcel field for field.
     */
    private BaseUser(Parcel in) {
        this.name = in.readString();
        this.name_lowercased = in.readString();
        this.pic_url = in.readString();
        this.pic_url_thumb = in.readString();
    }

    public static final Creator<BaseUser> CREATOR = new Creator<BaseUser>() {
        @Override
        public BaseUser createFromParcel(Parcel source) {
            return new BaseUser(source);
        }

        @Override
        public BaseUser[] newArray(int size) {
            return new BaseUser[size];
        }
    };
}
