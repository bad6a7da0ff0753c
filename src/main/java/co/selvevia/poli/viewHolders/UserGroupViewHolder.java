/*
 * Small user tile showing the picture and only the first word of the name.
 */
package co.selvevia.poli.viewHolders;

import android.view.View;
import android.widget.TextView;

import co.selvevia.poli.R;
import co.selvevia.poli.models.User;

public class UserGroupViewHolder extends BaseUserViewHolder {

  public TextView textViewName;

  public UserGroupViewHolder(View view) {
    super(view);
    textViewName = view.findViewById(R.id.text_view_name);
  }

  @Override
  public void restoreViewHolder(){
    super.restoreViewHolder();
    textViewName.setText("");
  }

  @Override
  public void bindToUser(User user) {
    super.bindToUser(user);
    // The name is split on single spaces, so an empty name, or one starting with a space, shows as
    // empty text.
    textViewName.setText(user.name.split(" ")[0]);
  }

}
