/*
 * Fills a content row from a comment and its author: the comment text, the author's name and
 * thumbnail, and a lowercased timestamp.
 */
package co.selvevia.poli.viewHolders;

import android.view.View;

import co.selvevia.poli.helpers.DateConverter;
import co.selvevia.poli.helpers.UtilPicasso;
import co.selvevia.poli.models.Comment;
import co.selvevia.poli.models.User;

public class CommentViewHolder extends BaseContentViewHolder {

  public CommentViewHolder( View view ) {
    super(view);
  }

  public void bindToComment(Comment item, User user) {
    // The line limit is set at bind time, not in the shared base constructor; post rows set their
    // own limit of 3 instead.
    textViewContent.setMaxLines(20);
    textViewContent.setText(item.text_content);
    textViewSenderRecip.setText(user.name);
    UtilPicasso.setImageUser(user.pic_url_thumb, imageViewAvatar);
    setDate(item);
  }

  private void setDate(Comment item){
    // Lowercasing turns the month abbreviation and the AM/PM marker into lowercase text.
    String date = new DateConverter(item.getTimestampLong()).getStringDateFormated("hh:mm a, dd MMM yyyy").toLowerCase();
    textViewDate.setText(date);
  }

}
