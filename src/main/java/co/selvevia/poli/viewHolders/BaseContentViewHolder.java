/*
 * Base holder for content rows, such as posts and comments. The constructor looks up the avatar,
 * sender, date and content views once, and subclasses fill them in their bind methods.
 * restoreViewHolder blanks them before the row is reused.
 */
package co.selvevia.poli.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.selvevia.poli.R;

public class BaseContentViewHolder extends RecyclerView.ViewHolder {

  ImageView imageViewAvatar;
  TextView textViewSenderRecip;
  TextView textViewDate;
  TextView textViewContent;

  public BaseContentViewHolder ( View view ) {
    super(view);
    imageViewAvatar  = view.findViewById(R.id.imageViewAvatar);
    textViewSenderRecip  = view.findViewById(R.id.textSenderRecip);
    textViewDate         = view.findViewById(R.id.text_view_date);
    textViewContent      = view.findViewById(R.id.text_view_content);
  }

  /**
   * Blanks the three texts and puts back the generic avatar, so a recycled row shows nothing from
   * its last item.
   */
  public void restoreViewHolder(){
    textViewDate.setText("");
    textViewContent.setText("");
    textViewSenderRecip.setText("");
    imageViewAvatar.setImageResource(R.drawable.usergeneric);
  }

}
