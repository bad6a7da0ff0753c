/*
 * Full-width row for a user or a group, with a name, a status line, an optional role label and an
 * options button, on top of the picture handling from the base holder. The status line changes
 * meaning with the bind method used: the user's status, a date passed in for a seen list, or a
 * member count for a group. restoreViewHolder hides the role label and blanks the name and status.
 */
package co.selvevia.poli.viewHolders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import co.selvevia.poli.R;
import co.selvevia.poli.models.Group;
import co.selvevia.poli.models.User;

public class UserViewHolder extends BaseUserViewHolder {

  public TextView textViewName;
  public TextView textViewStatus;
  public ImageButton imageButtonOptions;

  public TextView textViewRol;

  public UserViewHolder( View view ) {
    super(view);
    textViewName = view.findViewById(R.id.textSenderRecp);
    textViewStatus = view.findViewById(R.id.text_view_status_user);
    imageButtonOptions = view.findViewById(R.id.buttonOptionsPost);

    textViewRol = view.findViewById(R.id.text_view_group_rol);
  }

  @Override
  public void restoreViewHolder(){
    super.restoreViewHolder();
    hideRol();
    textViewName.setText("");
    textViewStatus.setText("");
  }

  @Override
  public void bindToUser (User user) {
    super.bindToUser(user);
    textViewName.setText(user.name);
    textViewStatus.setText(user.status);
  }

  public void bindToUserSeen (User user, String date) {
    super.bindToUser(user);
    textViewName.setText(user.name);
    textViewStatus.setText(date);
  }

  public void bindToGroup (Group group, String text_members, String rolUser) {
    super.bindToGroup(group);
    textViewName.setText(group.name);
    // With count_members 12 and text_members "members", this reads "12 members".
    String txtCount = group.count_members +" "+ text_members;
    textViewStatus.setText(txtCount);
  }

  public void showRol ( ) { textViewRol.setVisibility(View.VISIBLE); }

  public void hideRol ( ) { textViewRol.setVisibility(View.GONE); }

  /**
   * rol must not be null, since a switch on a null String throws NullPointerException. Any value
   * other than "founder" or "admin" sets empty text, yet the label is still made visible.
   */
  public void setRolInGroup ( String rol, String txt_is, String txt_admin, String txt_founder ) {
    String rolText = "";
    switch (rol) {
      case "founder":
        rolText = txt_is+txt_founder;
        break;
      case "admin":
        rolText = txt_is+txt_admin;
        break;
      default:
    }
    textViewRol.setText(rolText);
    showRol();
  }

  //Options buttons
  public void showButtonOptions ( ) { imageButtonOptions.setVisibility(View.VISIBLE); }

  public void hideButtonOptions ( ) { imageButtonOptions.setVisibility(View.GONE); }

  public void setClickListenerToOptionsButton ( View.OnClickListener listener ) {
    imageButtonOptions.setOnClickListener(listener);
  }

}
