package co.selvevia.poli.helpers;

import android.text.TextUtils;
import android.widget.ImageView;

import co.selvevia.poli.R;

import com.squareup.picasso.Picasso;

/**
 * Loads pictures by URL; a null or empty URL shows the placeholder.
 */
public class UtilPicasso {

    public static void setImageUser(String url, ImageView imageView) {
        setImage(url, imageView, R.drawable.usergeneric);
    }

    public static void setImagePic(String url, ImageView imageView) {
        setImage(url, imageView, R.drawable.placeholder_image);
    }

    private static void setImage(String url, ImageView imageView, int placeholder) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholder);
            return;
        }
        Picasso.with(imageView.getContext()).load(url).placeholder(placeholder).into(imageView);
    }
}
