/*
 * Checks the portal order screen against stored preferences. Three portals are stored out of
 * order, the activity is set up, and its rows must follow orderNumber. The test then moves rows
 * through the activity's onDrop listener, unchecks one row, rebinds a row view and pauses the
 * activity; afterwards the stored list must hold the new order, renumbered, with only the
 * unchecked portal hidden.
 */
package hr.zalnoza.widget.vijesti.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import hr.zalnoza.widget.vijesti.R;
import hr.zalnoza.widget.vijesti.model.all.PortalList;
import hr.zalnoza.widget.vijesti.model.all.UrlTable;
import hr.zalnoza.widget.vijesti.util.Preferences;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FeedListOrderActivityTest {

    /**
     * Builds a shown portal whose url is made from its title; only title, order and show are
     * checked.
     */
    private static UrlTable portal(String title, int orderNumber) {
        UrlTable table = new UrlTable();
        table.setTitle(title);
        table.setUrl("http://www." + title + "/rss");
        table.setOrderNumber(orderNumber);
        table.setShow(true);
        return table;
    }

    private static String rowTitle(FeedListOrderActivity activity, int position) {
        ListAdapter adapter = activity.getListAdapter();
        return ((TextView) adapter.getView(position, null, activity.getListView()).findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void rowsFollowOrderNumbersAndDropCheckAndPauseAreStored() {
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        PortalList list = new PortalList();
        ArrayList<UrlTable> tables = new ArrayList<UrlTable>();
        // Stored in the order a, b, c with orderNumbers 2, 0, 1, so the rows must read b, c, a.
        tables.add(portal("a.hr", 2));
        tables.add(portal("b.hr", 0));
        tables.add(portal("c.hr", 1));
        list.setUrlTable(tables);
        preferences.setUrlList(list);

        ActivityController<FeedListOrderActivity> controller = Robolectric.buildActivity(FeedListOrderActivity.class).setup();
        FeedListOrderActivity activity = controller.get();
        assertEquals("b.hr", rowTitle(activity, 0));
        assertEquals("c.hr", rowTitle(activity, 1));
        assertEquals("a.hr", rowTitle(activity, 2));

        // Moving slot 0 to slot 2 shifts the rows between them up by one.
        DragSortListView.DropListener drop = ReflectionHelpers.getField(activity, "onDrop");
        // drop is read from the activity's field by the name onDrop, so that field must keep its
        // name and type.
        drop.drop(0, 2);
        assertEquals("c.hr", rowTitle(activity, 0));
        assertEquals("a.hr", rowTitle(activity, 1));
        assertEquals("b.hr", rowTitle(activity, 2));
        // Moving slot 2 to 0 gives b, c, a again, and the next drop brings back c, a, b.
        drop.drop(2, 0);
        drop.drop(0, 2);

        ((CheckBox) activity.getListAdapter().getView(1, null, activity.getListView()).findViewById(R.id.checkBox)).setChecked(false);
        // A row view recycled for another portal leaves the portal it showed before as it was.
        View recycled = activity.getListAdapter().getView(0, null, activity.getListView());
        // The box unchecked above belongs to row 1, a.hr; here the view made for row 0, c.hr, is
        // rebound to a.hr, and c.hr must still be stored as shown.
        activity.getListAdapter().getView(1, recycled, activity.getListView());
        // Pausing is what writes the list: entries in row order, with orderNumber renumbered 0 to
        // 2.
        controller.pause();

        ArrayList<UrlTable> stored = preferences.getUrlList().getUrlTable();
        assertEquals("c.hr", stored.get(0).getTitle());
        assertEquals(0, stored.get(0).getOrderNumber());
        assertTrue(stored.get(0).getShow());
        assertEquals("a.hr", stored.get(1).getTitle());
        assertEquals(1, stored.get(1).getOrderNumber());
        assertFalse(stored.get(1).getShow());
        assertEquals("b.hr", stored.get(2).getTitle());
        assertEquals(2, stored.get(2).getOrderNumber());
        assertTrue(stored.get(2).getShow());
    }
}
