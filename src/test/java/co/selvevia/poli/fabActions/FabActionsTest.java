package co.selvevia.poli.fabActions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import co.selvevia.poli.PoliTestCase;
import co.selvevia.poli.R;
import co.selvevia.poli.groupsIndexedActivity.GroupIndexedActivity;
import co.selvevia.poli.main.MainActivity;
import co.selvevia.poli.peopleIndexedActivity.PeopleIndexedActivity;
import co.selvevia.poli.peopleSelector.PeopleSelectorActivity;

/**
 * Checks navigation from the floating action button. The main screen's fab starts the actions
 * screen, and each of its four buttons starts its own screen with a mode or use extra. Every
 * captured intent must also resolve against the manifest, so a target screen that was never
 * declared fails here as well.
 */
public class FabActionsTest extends PoliTestCase {

    /**
     * Clicks the view, runs pending work with idle, then takes the started intent. resolveActivity
     * returns null when the target is not declared in the manifest.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(activity.getPackageManager().resolveActivity(next, 0));
        return next;
    }

    @Test
    public void fabOpensActionsWhoseShortcutsStartTheirScreens() {
        // A profile name is written first. FeedTest shows that an empty name makes the main screen
        // start profile editing, and that intent would then be taken here instead of the actions
        // screen.
        write("people/" + signIn("+573001234567") + "/name", "Ana");
        MainActivity main = start(MainActivity.class, new Intent());
        Intent actions = click(main, R.id.fab);
        assertEquals(FabActionsActivity.class.getName(), actions.getComponent().getClassName());
        Activity fab = start(FabActionsActivity.class, actions);

        Intent create = click(fab, R.id.button_create_post);
        assertEquals(GroupIndexedActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("create", create.getStringExtra("mode"));
        Intent see = click(fab, R.id.button_see_groups);
        assertEquals(GroupIndexedActivity.class.getName(), see.getComponent().getClassName());
        assertEquals("see", see.getStringExtra("mode"));
        Intent group = click(fab, R.id.button_create_group);
        assertEquals(PeopleSelectorActivity.class.getName(), group.getComponent().getClassName());
        // The use extra is compared against literal text, so renaming that string breaks this
        // check.
        assertEquals("Create group", group.getStringExtra("use"));
        assertNull(group.getStringExtra("groupID"));
        Intent contacts = click(fab, R.id.button_see_contacts);
        assertEquals(PeopleIndexedActivity.class.getName(), contacts.getComponent().getClassName());
        assertEquals("contacts", contacts.getStringExtra("mode"));
    }
}
