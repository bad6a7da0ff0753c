package co.selvevia.poli.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import co.selvevia.poli.PoliTestCase;
import co.selvevia.poli.R;
import co.selvevia.poli.detail.DetailPostActivity;
import co.selvevia.poli.infoServices.GroupInfoService;
import co.selvevia.poli.main.MainActivity;
import co.selvevia.poli.models.Group;
import co.selvevia.poli.models.Post;
import co.selvevia.poli.models.User;

/**
 * Verifies the calendar tab of the main screen. Events in the user's feed_events are listed only
 * from the start of today, in ascending event time. Each row shows month, day, title and group
 * name, and a tap opens the post detail. The test also checks that a recycled row is not
 * overwritten when its late group lookup answers, and that the list reloads after its view is
 * recreated.
 */
public class CalendarTest extends PoliTestCase {

    /**
     * Signed-in user id. event builds the feed_events path from it, so it must be set before any
     * event call.
     */
    private String me;

    private void event(String key, String title, long when, String group) {
        Post post = new Post();
        post.id_author = "u2";
        post.id_group = group;
        post.text_content = title;
        // The post time sits five days (5 × 86,400,000 ms) before the event, so it differs from
        // the date each row must show.
        post.timestamp = when - 86_400_000L * 5;
        post.text_title_ev = title;
        post.timestampEvent = when;
        write("posts/" + key, post);
        // The feed entry's value is the event time itself.
        write("feed_events/" + me + "/" + key, when);
    }

    /**
     * Formats the expected text with the device's default locale and time zone, so the expected
     * value follows the test machine's settings.
     */
    private static void assertDate(View row, int id, String pattern, long when) {
        assertEquals(new SimpleDateFormat(pattern).format(new Date(when)), ((TextView) row.findViewById(id)).getText().toString());
    }

    @Test
    public void eventsFromStartOfTodayWithDateTitleGroupOpenDetail() {
        me = signIn("+573001112233");
        User user = new User();
        user.name = "Ana";
        write("people/" + me, user);
        Group group = new Group();
        group.name = "Club";
        write("groups/g2", group);
        group.name = "Liga";
        write("groups/g3", group);
        // Start of today in the system zone. Event c, one minute before it, must be left out, and
        // event b, one minute after it, kept.
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Three and a half days ahead: 3 × 86,400,000 ms plus 43,200,000 ms for half a day.
        long later = today + 86_400_000L * 3 + 43_200_000L;
        event("a", "Asamblea", later, "g3");
        event("b", "Desayuno", today + 60_000, "g2");
        event("c", "Ayer", today - 60_000, "g2");

        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        Fragment calendar = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CalendarFragment) calendar = f;
        }
        RecyclerView list = calendar.getView().findViewById(R.id.posts_list);
        // Two of the three events remain, because yesterday's is filtered out.
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows run in ascending event time, which is the reverse of the order in which a and b
        // were written.
        long[] times = {today + 60_000, later};
        String[] titles = {"Desayuno", "Asamblea"}, groups = {"Club", "Liga"};
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertDate(row, R.id.text_view_month, "MMM", times[i]);
            assertDate(row, R.id.text_view_day, "d", times[i]);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.text_view_title)).getText().toString());
            assertEquals(groups[i], ((TextView) row.findViewById(R.id.textSenderRecip)).getText().toString());
        }
        // Position 1 holds event a, so the detail intent carries that key.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailPostActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("a", detail.getStringExtra("postId"));

        // A row rebound to another event before its group lookup answers keeps showing the other event.
        GroupInfoService.groups.remove("g2");
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        list.getAdapter().bindViewHolder(row, 1);
        idle();
        assertEquals("Asamblea", ((TextView) row.itemView.findViewById(R.id.text_view_title)).getText().toString());

        // After the fragment's view is rebuilt, the new list must load both events again.
        recreateView(calendar);
        assertEquals(2, ((RecyclerView) calendar.getView().findViewById(R.id.posts_list)).getAdapter().getItemCount());
    }
}
