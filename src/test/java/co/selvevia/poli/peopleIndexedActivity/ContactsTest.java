/*
 * Tests the people screen in contacts mode. With one entry under my_contacts, it lists that
 * person's name and status read from people/. With none, it shows the invite message and an action
 * button that shares the app's store link through a chooser. contacts() only starts the screen, so
 * each test signs in first to decide whose contacts it reads.
 */
package co.selvevia.poli.peopleIndexedActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import co.selvevia.poli.PoliTestCase;
import co.selvevia.poli.R;
import co.selvevia.poli.helpers.Constants;
import co.selvevia.poli.viewHolders.UserViewHolder;

public class ContactsTest extends PoliTestCase {

    private PeopleIndexedActivity contacts() {
        return start(PeopleIndexedActivity.class, new Intent().putExtra("mode", "contacts"));
    }

    @Test
    public void listsMyContactsByTheirProfiles() {
        String uid = signIn("+573001234567");
        write("people/u2/name", "Bea");
        write("people/u2/status", "Hola");
        // The contact's key u2 is what links to people/u2 for the name and status shown. The value
        // stored under the key is not displayed.
        write("my_contacts/" + uid + "/u2", "+573009999999");
        PeopleIndexedActivity activity = contacts();
        RecyclerView list = activity.findViewById(R.id.people_list);
        // A fixed-size measure and layout makes the holder at position 0 available to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        UserViewHolder row = (UserViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Bea", row.textViewName.getText().toString());
        assertEquals("Hola", row.textViewStatus.getText().toString());
        // When there are contacts, the empty-list action button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.buttonActionEmptyList).getVisibility());
    }

    @Test
    public void emptyInvitesToShareTheApp() {
        signIn("+573001234567");
        PeopleIndexedActivity activity = contacts();
        // The empty-state message comes from the txt_invite_txt string resource.
        assertEquals(activity.getString(R.string.txt_invite_txt),
                ((TextView) activity.findViewById(R.id.textViewEmptyListMsg)).getText().toString());
        View invite = activity.findViewById(R.id.buttonActionEmptyList);
        assertEquals(View.VISIBLE, invite.getVisibility());
        invite.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the presence of the store URL is checked, so the rest of the share text can change
        // freely.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(Constants.URL_PLAY));
    }
}
