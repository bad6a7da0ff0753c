/*
 * Screen where a user writes a post for a group, optionally attaches one image or PDF and one
 * dated event, then hands the filled Post to a sender activity. The add button opens a chooser;
 * picking an event runs the name dialog, then the date picker, then the time picker, each callback
 * storing its part in fields until onTimeSet builds the timestamp and shows the event card. Picked
 * files and images arrive through the base class callbacks and show the attachment card. The done
 * menu item validates the text and copies text, event and attachment fields into the Post before
 * launching the sender.
 */
package co.selvevia.poli.postCreator;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import co.selvevia.poli.R;
import co.selvevia.poli.base.BaseActivityFileAccess;
import co.selvevia.poli.base.FileAccessInterfaces.FileErrorInterface;
import co.selvevia.poli.base.FileAccessInterfaces.FilePickInterface;
import co.selvevia.poli.base.FileAccessInterfaces.SingleImagePickInterface;
import co.selvevia.poli.dialogs.UtilDialogAdd;
import co.selvevia.poli.dialogs.UtilDialogs;
import co.selvevia.poli.helpers.DateConverter;
import co.selvevia.poli.helpers.UtilFirebase;
import co.selvevia.poli.helpers.UtilImage;
import co.selvevia.poli.helpers.UtilStartActivity;
import co.selvevia.poli.models.Post;
import co.selvevia.poli.movementMethods.MyMovementMethod;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Fabricaciòn de post
 */
public class CreatePostActivity extends BaseActivityFileAccess implements View.OnClickListener,
        FileErrorInterface, FilePickInterface, SingleImagePickInterface, EventNameDialog.EventNameDialogListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private static final String TAG = "CreatePostActivity";

    /**
     * Intent extra keys; KEY_GROUP_ID is required, while KEY_POST and KEY_POST_ID may be absent.
     */
    public static final String KEY_POST = "post";
    public static final String KEY_MODE = "mode";
    public static final String KEY_GROUP_ID = "groupId";
    public static final String KEY_POST_ID = "postId";
    private String  groupId;
    private String postId ;

    private Post post;
    private Toolbar toolbar;
    private String toolbarName;

    private EditText editTextPost;
    Button buttonAdd;
    private String uid;
    private String textPost;
    /**
     * Current attachment of either type, null when none is shown; it is passed to the sender
     * activity beside the post rather than inside it.
     */
    private Uri uriAttachment;

    /**
     * Set only for a PDF attachment, so a non-null value is what marks the attachment as a
     * document when the post is sent.
     */
    private String uriPdfStr;

    ConstraintLayout containerControlAttach, containerControlEvent;
    ImageView imageViewVisor;
    ImageButton buttonRemoveFile, buttonRemoveEvent;
    TextView textViewDateEv, textViewEvName;

    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * Date parts from onDateSet, held until onTimeSet completes the timestamp; the month is
     * zero-based as DatePickerDialog delivers it.
     */
    int mDate, yDate, dDate;

    private Calendar calendar;

    String eventName;
    /**
     * Event time in epoch milliseconds; 0 means no event.
     */
    long dateEvent;

    String keyUpload;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_creator);

        // Runs before any view setup, so a missing group id aborts creation with an exception
        // before the layout is wired.
        initActivity();
        configureView();

        // Registers this activity for the base class callbacks that deliver file errors, picked
        // files and picked images.
        configureFileErrorInterface(this);
        configureFilePickInterface(this);
        configureSingleImagePickInterface(this);
        configureDatePicker();

        isProfilePicAspectRatio(false);

        configureToolbar();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The done item is the only path that sends the post.
        if(item.getItemId()==R.id.item_done){
            startSenderActivity();
            return true;
        }
        else return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.button_add ){
            showDialogAdd();
        }
    }


    // dialog listeners
    @Override
    public void getEventName(String eventName) {
        // Second step of event creation: the name is kept and the date picker opens; the event
        // card appears only after a time is also chosen.
        this.eventName = eventName;
        datePickerDialog.show();
    }

    // event listeners
    @Override
    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
        this.yDate = y;
        this.mDate = m;
        this.dDate = d;
         timePickerDialog.show();
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int h, int m) {

        // Builds local time from the stored parts; for example mDate=0, dDate=15, h=14, m=30 gives
        // January 15 at 14:30, since Calendar months are zero-based like the picker's.
        calendar = new GregorianCalendar(yDate,mDate,dDate,h,m);

        this.dateEvent= calendar.getTimeInMillis();

        showEventControl(dateEvent);
    }



    // FilePickInterface listeners
    @Override
    public void onErrorFile(String error) {
        UtilDialogs.showAlertDialogError(error, this);
    }

    @Override
    public void resultLocalFileUri(Uri localFileUri) {
        // A file returned by the file picker is always treated as a PDF.
        showAttachmentControl(attachType.PDF, localFileUri);
    }

    // SingleImagePickInterface listeners
    @Override
    public void resultUri(Uri uri) {
        showAttachmentControl(attachType.IMAGE, uri);
    }


//    ----------------------------------

    private void initActivity() {
        toolbarName = getString(R.string.txt_creat_post);

        // The assignment inside the condition stores the extra and rejects a missing one in a
        // single step.
        if((groupId = getIntent().getStringExtra(KEY_GROUP_ID))==null)
            throw new IllegalArgumentException("Must pass USER PARAMS");

        // An incoming post is edited in place; otherwise a blank one is created, so later code can
        // always assign fields on post.
        if((post = getIntent().getParcelableExtra(KEY_POST))==null)
            post= new Post();

        postId = getIntent().getStringExtra(KEY_POST_ID);

    }

    private void configureView() {

        configureEditText();

        buttonAdd = findViewById(R.id.button_add);
        buttonAdd.setOnClickListener(this);

        containerControlAttach = findViewById(R.id.containerControlAttach);
        imageViewVisor = findViewById(R.id.image_view_visor);
        buttonRemoveFile = findViewById(R.id.imageButtonRemove);

        containerControlEvent = findViewById(R.id.containerControlEvent);
        textViewDateEv = findViewById(R.id.txtEvDate);
        textViewEvName = findViewById(R.id.txtEvName);
        buttonRemoveEvent = findViewById(R.id.imageButtonRemove2);

    }

    private void configureEditText() {
        editTextPost = findViewById(R.id.edit_text_post);
        // Auto-linking plus the custom movement method lets links inside the editable text respond
        // to taps.
        editTextPost.setLinksClickable(true);
        editTextPost.setAutoLinkMask(Linkify.ALL);
        editTextPost.setMovementMethod(MyMovementMethod.getInstance());
        Linkify.addLinks(editTextPost, Linkify.ALL);
        editTextPost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Linkify.addLinks(editable, Linkify.WEB_URLS); // re-link web URLs as the text changes
            }
        });
    }

    private void configureToolbar() {
        toolbar = findViewById(R.id.nav_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // getSupportActionBar is non-null here because setSupportActionBar ran just above.
        getSupportActionBar().setTitle(toolbarName);
    }

    private void configureDatePicker(){
        ContextCompat.getColor(this, R.color.purple_brand);

        // Both dialogs start at the date and time the screen was created; they are built once and
        // reused for every event.
        calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        datePickerDialog = new DatePickerDialog(
                this, R.style.DatePickerTheme, this, year, month, day);
        // Blocks choosing a day before today.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

        // false selects 12-hour display, matching the hh:mm a format used for the event label.
        timePickerDialog = new TimePickerDialog(
                this, R.style.DatePickerTheme, this, hour, minute, false);
    }

     /*
    VALIDACIÓN DE FORM--------------
    */

    private boolean verifyForm() {
        boolean alright = true;

        textPost = editTextPost.getText().toString();
        // TextUtils.isEmpty only checks for null or zero length, so text made only of spaces
        // passes.
        if (TextUtils.isEmpty(textPost)) {
            UtilDialogs.showAlertDialog(getString(R.string.txt_title_hello), getString(R.string.txt_write_post), this);
            alright = false;
        }

        return alright;
    }




//------------DIALOG--------------

    private void showDialogAdd() {
       UtilDialogAdd.showAddFileDialog(
               this, new UtilDialogAdd.AddFileInt() {
                   @Override
                   public void attachEvent() {
                       showEventDialog();
                   }

                   @Override
                   public void attachImage() {
                       showImagePicker();
                   }

                   @Override
                   public void attachPdf() {
                       showFilePicker();
                   }
               }
       );
    }

    private void showEventDialog() {
        EventNameDialog eventNameDialog = new EventNameDialog();
        eventNameDialog.show(getSupportFragmentManager(), "CreatePostActivity");
    }

    private void setDateOnTextView(long dateMili, TextView t) {
        // Also rewrites dateEvent, so the shown label and the sent timestamp come from the same
        // value.
        this.dateEvent = dateMili;
        t.setText(new DateConverter(dateMili).getStringDateFormated("EEEE dd MMM, hh:mm a"));
    }

//        listeners and setters for views
    public void showEventControl(long date){
        containerControlEvent.setVisibility(View.VISIBLE);
        textViewEvName.setText(eventName);
        setDateOnTextView(date, textViewDateEv);

        // The remove listener is set again on each show; the new one replaces the old.
        buttonRemoveEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeEvent();
            }
        });
    }

    /**
     * Chooses which preview and click action showAttachmentControl sets up.
     */
    private enum attachType{PDF , IMAGE};

    public void showAttachmentControl(attachType type, Uri uri){

        containerControlAttach.setVisibility(View.VISIBLE);

        // Cleared first so replacing a PDF with an image leaves no stale document URL; the PDF
        // branch sets it again. Only one attachment is held at a time.
        uriPdfStr = null;
        this.uriAttachment = uri;

        switch (type){
            case PDF:{
                configurePdfAttachment(uri);
            }
            break;
            case IMAGE:{
                configureImageAttachment(uri);
            }
            break;

        }

        buttonRemoveFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAttachment();
            }
        });
    }

    private void configureImageAttachment(Uri uri)
    {
        imageViewVisor.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageViewVisor.setImageURI(uri);

        String uriString = uri.toString();

        imageViewVisor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilImage.showLargeImage(uriString, CreatePostActivity.this);
            }
        });
    }

    private void configurePdfAttachment(Uri uri) {

        // Shows a generic PDF icon instead of a page preview, centered without scaling.
        imageViewVisor.setImageDrawable(getResources().getDrawable(R.drawable.ic_picture_as_pdf_black_30dp));
        imageViewVisor.setScaleType(ImageView.ScaleType.CENTER);
        if(uri != null){
            uriPdfStr = uri.toString();
            uriAttachment = uri;
            imageViewVisor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilStartActivity.startPdfViewrActivity(CreatePostActivity.this, uriPdfStr, null);
                }
            });
        }
    }

    /**
     * Hides the card and clears both URIs so nothing is sent; the preview image and its click
     * listener stay until the next attachment replaces them.
     */
    private void removeAttachment() {
        uriPdfStr = null;
        uriAttachment = null;
        containerControlAttach.setVisibility(View.GONE);

    }

    /**
     * Resets every event field; dateEvent 0 and eventName null are what startSenderActivity reads
     * as no event.
     */
    private void removeEvent() {
        eventName = null;
        dateEvent = 0;
        mDate = 0; yDate=0; dDate=0;
        calendar = null;

        containerControlEvent.setVisibility(View.GONE);
        textViewEvName.setText("");
        textViewDateEv.setText("");
    }

    private void startSenderActivity(){

        // verifyForm also fills textPost, which is copied into the post below.
        if(!verifyForm())return;

        post.id_author = UtilFirebase.getUid();
        post.id_group = groupId;
        post.text_content = textPost;

        // Event fields are written only when both parts exist; fields not assigned here keep
        // whatever the incoming post held.
        if(dateEvent!= 0 && eventName != null){
            post.timestampEvent = dateEvent;
            post.text_title_ev = eventName;
        }

        if(uriPdfStr != null) {
            post.doc_url = uriPdfStr;
        }

        // The attachment URI travels separately from the post; for images it is the only
        // reference, since doc_url is set just for PDFs.
        UtilStartActivity.startSenderActivity(this, post, uriAttachment, null);

    }

}
