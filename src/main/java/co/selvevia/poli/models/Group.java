/*
 * Adds a founder ID, a group ID and a member count to the shared profile fields, with its own
 * parcel layout. The four inherited strings go first, then the group fields, and the private
 * Parcel constructor reads them back in that same order.
 */
package co.selvevia.poli.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Group extends BaseUser implements Parcelable {

    public String founderId;
    public String groupId;
    public int count_members;

    public Group() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.name_lowercased);
        dest.writeString(this.pic_url);
        dest.writeString(this.pic_url_thumb);
        dest.writeString(this.founderId);
        dest.writeString(this.groupId);
        // count_members is written as a primitive int, so a group whose count was never set
        // travels as 0.
        dest.writeInt(this.count_members);
    }

    private Group(Parcel in) {
        super.name = in.readString();
        super.name_lowercased = in.readString();
        super.pic_url = in.readString();
        super.pic_url_thumb = in.readString();
        this.founderId = in.readString();
        this.groupId = in.readString();
        this.count_members = in.readInt();
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
