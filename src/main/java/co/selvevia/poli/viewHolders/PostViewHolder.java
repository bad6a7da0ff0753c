/*
 * Binds a post row: content cut at three lines, the group's name and thumbnail, a lowercased date,
 * optional attachment markers, and comment and view counts. The signed-in user's id is read once
 * when the holder is created. It decides whether the row adds a recipients line and shows the seen
 * widget, so both appear only to the post's author. Bind adds state but never removes it, so
 * restoreViewHolder must run before each rebind to clear the seen widget and the attachment texts
 * left by the previous post.
 */
package co.selvevia.poli.viewHolders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import co.selvevia.poli.R;
import co.selvevia.poli.helpers.DateConverter;
import co.selvevia.poli.helpers.UtilFirebase;
import co.selvevia.poli.helpers.UtilPicasso;
import co.selvevia.poli.models.Group;
import co.selvevia.poli.models.Post;

public class PostViewHolder extends BaseContentViewHolder {

  private String uid = UtilFirebase.getUid();

  public View widgetSeen;
  TextView textViewSeenCount;

  public ImageButton buttonSeen;
  public ImageButton imageButtonOptions;

  public View widgetComment;
  public TextView buttonComment;
  TextView textViewCountComment;

  TextView textViewAddedFile;
  TextView textViewAddedEv;
  public ImageView imageViewImg;

  public PostViewHolder( View view ) {
    super(view);

    //widgets options
    widgetSeen  = view.findViewById(R.id.widgetSeen);
    textViewSeenCount = widgetSeen.findViewById(R.id.textViewCountSee);
    buttonSeen  = widgetSeen.findViewById(R.id.button_seen);
    imageButtonOptions  = view.findViewById(R.id.buttonOptionsPost);

    //comment button
    widgetComment = view.findViewById(R.id.widgetComment);
    buttonComment = widgetComment.findViewById(R.id.textViewReply);
    textViewCountComment = view.findViewById(R.id.textViewCountComment);

    //added files or images
    textViewAddedFile  = view.findViewById(R.id.textViewAddedFile);
    textViewAddedEv  = view.findViewById(R.id.textViewAddedEv);
    imageViewImg  = view.findViewById(R.id.imageViewImg);
  }

  @Override
  public void restoreViewHolder(){
    super.restoreViewHolder();
    hideSeen();
    textViewSeenCount.setText("");
    // The image and the two attachment texts may be missing from the inflated layout, so each is
    // null-checked; the other views are assumed present.
    if (imageViewImg != null) {
      imageViewImg.setImageResource(R.drawable.placeholder_image);
    }
    if (textViewAddedFile != null) {
      textViewAddedFile.setText("");
    }
    if (textViewAddedEv != null) {
      textViewAddedEv.setText("");
    }
  }

  public void bindToPost(Post item, Group group) {
    textViewContent.setMaxLines(3);
    textViewContent.setEllipsize(TextUtils.TruncateAt.END);
    textViewContent.setText(item.text_content);
    UtilPicasso.setImageUser(group.pic_url_thumb, imageViewAvatar);
    setDate(item);
    setSendRecipText(item, group);

    // As in restoreViewHolder, the row's layout may leave out an attachment view.
    if (item.doc_url != null && textViewAddedFile != null) {
      textViewAddedFile.setText(R.string.txt_file_added);
    }

    // When the post has no picture, the placeholder set by restoreViewHolder stays.
    if (item.pic_url != null && imageViewImg != null) {
      UtilPicasso.setImagePic(item.pic_url, imageViewImg);
    }

    if (item.text_title_ev != null && textViewAddedEv != null) {
      setEventInfo(item);
    }

    setCommentCount(item);
    handleSeen(item);
  }

  private void setCommentCount(Post item){
    String textComment = "";
    // A count of zero leaves the label empty instead of showing "0"; a count of 5 becomes "5".
    if (item.count_comments != 0) {
      textComment = ""+item.count_comments;
    }
    textViewCountComment.setText(textComment);
  }

  private void setEventInfo(Post item){
    DateConverter dateConverter = new DateConverter(item.getTimestampEventLong());
    // The event attachment shows the event's own date, not the post date, in day/month/year order.
    String fechaFormateada = dateConverter.getStringDateFormated("dd/MMM/yyyy");
    textViewAddedEv.setText(fechaFormateada);
  }

  private void setSendRecipText(Post item, Group group){
    String textToShow = group.name;
    // the author also sees the recipients, on a new line
    if (uid.equals(item.id_author)) {
      if (item.recipients_names != null) {
        // For group "Grade 5" and recipients "Team A, Team B", the label reads "Grade 5", a line
        // break, then "➥ Team A, Team B"; with null recipients_names it stays the group name.
        textToShow += "\n➥ "+ item.recipients_names;
      }
    }
    textViewSenderRecip.setText(textToShow);
  }

  private void setDate(Post item){
    String date = new DateConverter(item.getTimestampLong()).getStringDateFormated("MMMM dd, yyyy hh:mm a").toLowerCase();
    textViewDate.setText(date);
  }

  private void handleSeen(Post item) {
    String textSeen = "";
    // Same rule as the comment count: zero leaves the label empty.
    if (item.count_seen != 0) {
      textSeen = ""+ item.count_seen;
    }
    textViewSeenCount.setText(textSeen);
    // This only shows the widget; non-author rows rely on the hideSeen call in restoreViewHolder
    // to keep it hidden.
    if (uid.equals(item.id_author)) {
      showSeen();
    }
  }

  public void hideSeen ( ) {
    widgetSeen.setVisibility(View.GONE);
  }

  public void showSeen ( ) {
    widgetSeen.setVisibility(View.VISIBLE);
  }

  /**
   * The caller supplies the options and seen click handlers; the holder only attaches them.
   */
  public void setClickListenerToOptionsButton ( View.OnClickListener listener ) {
    imageButtonOptions.setOnClickListener(listener);
  }

  public void setClickListenerToSeenButton ( View.OnClickListener listener ) {
    buttonSeen.setOnClickListener(listener);
  }

}
