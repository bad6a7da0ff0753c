/*
 * Adds the user's group role, a status and a count of the user's groups to the shared profile
 * fields. The parcel layout interleaves the fields: name, lowercased name, role, status, picture
 * URL, thumbnail, then count. The private constructor reads them back in exactly that order, which
 * differs from BaseUser's own layout.
 */
package co.selvevia.poli.models;

import android.os.Parcel;
import android.os.Parcelable;

public class User extends BaseUser implements Parcelable {

    public String group_rol; // Rol del usuario en el grupo activo.
    public String status; // Estado del usuario.
    public int count_my_groups;

    public User() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.name_lowercased);
        dest.writeString(this.group_rol);
        dest.writeString(this.status);
        dest.writeString(this.pic_url);
        dest.writeString(this.pic_url_thumb);
        // Written as a primitive int, so an unset count arrives as 0.
        dest.writeInt(this.count_my_groups);
    }

    private User(Parcel in) {
        super.name = in.readString();
        super.name_lowercased = in.readString();
        this.group_rol = in.readString();
        this.status = in.readString();
        super.pic_url = in.readString();
        super.pic_url_thumb = in.readString();
        this.count_my_groups = in.readInt();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
