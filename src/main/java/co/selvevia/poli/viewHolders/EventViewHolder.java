/*
 * Shows an event post as a calendar-style row with month and day, the title, a weekday-and-time
 * line, and the author group's name and thumbnail. One DateConverter, built from the event
 * timestamp, feeds all three date texts, so they always describe the same instant.
 * restoreViewHolder blanks every text and restores the generic avatar before reuse.
 */
package co.selvevia.poli.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.selvevia.poli.R;
import co.selvevia.poli.helpers.DateConverter;
import co.selvevia.poli.helpers.UtilPicasso;
import co.selvevia.poli.models.Group;
import co.selvevia.poli.models.Post;

public class EventViewHolder extends RecyclerView.ViewHolder {

  private TextView textViewMonth;
  private TextView textViewDay;
  private TextView textViewTitle;
  private TextView textViewDate;

  private TextView textViewAuthor;
  private ImageView imageViewAuthor;
  private View widgetAvatar;

  public EventViewHolder ( View view ) {
    super(view);
    textViewMonth = view.findViewById(R.id.text_view_month);
    textViewDay   = view.findViewById(R.id.text_view_day);
    textViewTitle = view.findViewById(R.id.text_view_title);
    textViewDate  = view.findViewById(R.id.text_view_date);

    textViewAuthor = view.findViewById(R.id.textSenderRecip);
    widgetAvatar = view.findViewById(R.id.user_avatar);
    // The avatar image is looked up inside the user_avatar widget, not the whole row, so the
    // layout must nest imageViewAvatar within that widget.
    imageViewAuthor  = widgetAvatar.findViewById(R.id.imageViewAvatar);
  }

  public void restoreViewHolder(){
    textViewMonth.setText("");
    textViewDay.setText("");
    textViewTitle.setText("");
    textViewDate.setText("");
    textViewAuthor.setText("");
    imageViewAuthor.setImageResource(R.drawable.usergeneric);
  }

  public void bindToEvent( Post post, Group author ) {
    DateConverter date = new DateConverter(post.getTimestampEventLong());
    textViewMonth.setText(date.getStringDateFormated("MMM"));
    textViewDay.setText(date.getStringDateFormated("d"));
    textViewTitle.setText(post.text_title_ev);
    // The author here is a Group, so the name and picture shown are the group's, not a person's.
    textViewAuthor.setText(author.name);
    UtilPicasso.setImageUser(author.pic_url_thumb, imageViewAuthor);
    textViewDate.setText(date.getStringDateFormated("EEEE, hh:mm a"));
  }

}
