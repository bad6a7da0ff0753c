/*
 * Shows a screen of four shortcut tiles, each of which opens another screen through
 * UtilStartActivity. onCreate inflates the layout, then sets up the toolbar and the tiles. Each
 * tile is one included view holding a text and an image under the same child ids. All four tiles
 * send their clicks to this activity's onClick, which picks the target screen by the tile's id.
 * The toolbar's navigation button closes the screen instead of opening another one.
 */
package co.selvevia.poli.fabActions;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.selvevia.poli.R;
import co.selvevia.poli.base.BaseActivity;
import co.selvevia.poli.helpers.UtilStartActivity;

public class FabActionsActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;

    private View widgetCreatePost;
    private View widgetCreateGroup;
    private View widgetSeeGroups;
    private View widgetSeeContacts;

    private TextView textViewCreatePost;
    private TextView textViewCreateGroup;
    private TextView textViewSeeGroups;
    private TextView textViewSeeContacts;

    private ImageView imageViewCreatePost;
    private ImageView imageViewCreateGroup;
    private ImageView imageViewSeeGroups;
    private ImageView imageViewSeeContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fab_actions);

        configureToolbar();
        configureView();
    }

    /**
     * The clicked view is the tile root itself, because the listener is set on the views found by
     * the four button ids, not on their inner text or image.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_create_post:
                // The same group screen is opened for creating a post and for seeing groups; only
                // the mode string differs ("create" or "see"), and the remaining arguments are
                // passed as null.
                UtilStartActivity.startGroupIndexedActivity(this, "create", null, null);
                break;
            case R.id.button_create_group:
                UtilStartActivity.startPeopleSelectorActivity(this, "Create group", null, null);
                break;
            case R.id.button_see_groups:
                UtilStartActivity.startGroupIndexedActivity(this, "see", null, null);
                break;
            case R.id.button_see_contacts:
                // The contacts screen takes a mode string and four further arguments, all passed
                // as null from here.
                UtilStartActivity.startPeopleIndexedActivity(this,"contacts",null,null, null, null);
                break;

            // Any other id does nothing. Only the four tiles register this activity as their
            // listener.
            default:
                break;
        }
    }

    /**
     * setSupportActionBar runs first so that getSupportActionBar below returns this toolbar's
     * action bar, the one the title is set on.
     */
    private void configureToolbar() {
        toolbar = findViewById(R.id.nav_bar);
        setSupportActionBar(toolbar);
        // The navigation button finishes this activity, which returns to whatever screen started
        // it.
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FabActionsActivity.this.finish();
                    }
                });
        getSupportActionBar().setTitle(getString(R.string.txt_fab_actions_title));
    }

    /**
     * Each tile is set up independently, so the order of these calls does not matter.
     */
    private void configureView() {
        configureCreatePostButton();
        configureCreateGroupButton();
        configureSeeGroupsButton();
        configureSeeContactsButton();
    }

    /**
     * The tiles share child ids, so the text and image are looked up inside the tile view. A
     * lookup on the activity would find the first tile's children every time.
     */
    private void configureCreatePostButton() {
        widgetCreatePost = findViewById(R.id.button_create_post);
        widgetCreatePost.setOnClickListener(this);
        textViewCreatePost = widgetCreatePost.findViewById(R.id.textSenderRecp);
        textViewCreatePost.setText(R.string.txt_btn_create_post);
        imageViewCreatePost = widgetCreatePost.findViewById(R.id.image_view_user);
        imageViewCreatePost.setImageResource( R.drawable.creator_news);

    }
    private void configureCreateGroupButton() {
        widgetCreateGroup = findViewById(R.id.button_create_group);
        widgetCreateGroup.setOnClickListener(this);
        textViewCreateGroup = widgetCreateGroup.findViewById(R.id.textSenderRecp);
        textViewCreateGroup.setText(R.string.txt_btn_create_group);
        imageViewCreateGroup = widgetCreateGroup.findViewById(R.id.image_view_user);
        imageViewCreateGroup.setImageResource( R.drawable.creator_group);

    }

    private void configureSeeGroupsButton() {
        widgetSeeGroups = findViewById(R.id.button_see_groups);
        widgetSeeGroups.setOnClickListener(this);
        textViewSeeGroups = widgetSeeGroups.findViewById(R.id.textSenderRecp);
        textViewSeeGroups.setText(R.string.txt_btn_see_groups);
        imageViewSeeGroups = widgetSeeGroups.findViewById(R.id.image_view_user);
        imageViewSeeGroups.setImageResource(R.drawable.ic_group_work_green_30dp);
        // setPadding takes pixels, so this 5 px inset on every side shrinks the icon inside its
        // view. Only the two "see" tiles get it.
        imageViewSeeGroups.setPadding(5, 5, 5, 5);

    }

    private void configureSeeContactsButton() {
        // The color is resolved through ContextCompat so it also works on older API levels. It
        // tints only this tile's icon.
        int currentColor = ContextCompat.getColor(this, R.color.blue);

        widgetSeeContacts = findViewById(R.id.button_see_contacts);
        widgetSeeContacts.setOnClickListener(this);
        textViewSeeContacts = widgetSeeContacts.findViewById(R.id.textSenderRecp);
        textViewSeeContacts.setText(R.string.txt_btn_see_contacs);
        imageViewSeeContacts = widgetSeeContacts.findViewById(R.id.image_view_user);
        imageViewSeeContacts.setImageResource(R.drawable.tabbar_agenda_and);
        // The color filter tints the drawable's pixels with the blue color on this view only.
        imageViewSeeContacts.setColorFilter(currentColor);
        imageViewSeeContacts.setPadding(5, 5, 5, 5);
    }
}
