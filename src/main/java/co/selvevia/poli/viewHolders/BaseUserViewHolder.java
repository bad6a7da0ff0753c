/*
 * Base holder for user or group rows with a picture and a remove icon. The picture comes from the
 * thumbnail URL of whichever model is bound. Subclasses extend both the reset and the bind to add
 * their own text.
 */
package co.selvevia.poli.viewHolders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import co.selvevia.poli.R;
import co.selvevia.poli.helpers.UtilPicasso;
import co.selvevia.poli.models.Group;
import co.selvevia.poli.models.User;

public class BaseUserViewHolder extends RecyclerView.ViewHolder {

  public ImageView imageViewUser;
  public ImageView imageViewRemove;

  public BaseUserViewHolder ( View view ) {
    super(view);
    imageViewUser = view.findViewById(R.id.image_view_user);
    imageViewRemove = view.findViewById(R.id.button_remove_user);
  }

  public void showRemoveIcon(){
    imageViewRemove.setVisibility(View.VISIBLE);
  }

  public void hideRemoveIcon(){
    imageViewRemove.setVisibility(View.GONE);
  }

  /**
   * The remove icon is hidden here, so callers that want it on a reused row must call
   * showRemoveIcon after resetting.
   */
  public void restoreViewHolder(){
    imageViewUser.setImageResource(R.drawable.usergeneric);
    hideRemoveIcon();
  }

  public void bindToUser(User user){
    UtilPicasso.setImageUser(user.pic_url_thumb, imageViewUser);
  }

  public void bindToGroup(Group group){
    UtilPicasso.setImageUser(group.pic_url_thumb, imageViewUser);
  }

}
