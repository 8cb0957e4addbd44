/*
 * Drives SettingsActivity through Robolectric by asking its list adapter for row views and
 * clicking them, as a user would. Row 0 holds the two mode radio buttons and row 1 a text entry.
 * The test checks four things: a mode click is written to Preferences at once, row 1 is enabled
 * only in the not-mixed mode, clicking row 1 starts FeedListOrderActivity, and running the
 * activity to destroy broadcasts WIDGET_UPDATE to both widget providers.
 */
package hr.zalnoza.widget.vijesti.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RadioButton;

import hr.zalnoza.widget.vijesti.ListWidgetProvider;
import hr.zalnoza.widget.vijesti.R;
import hr.zalnoza.widget.vijesti.StackWidgetProvider;
import hr.zalnoza.widget.vijesti.util.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void modeIsStoredAtOnceAndClosingUpdatesBothWidgets() {
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        // Set before setup() so that the first render has a known mode: not mixed, with the
        // vrijeme button checked.
        preferences.setFeedMixed(false);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        ListAdapter adapter = activity.getListAdapter();

        // Each row is fetched fresh with a null convertView, so every assertion sees a view the
        // adapter builds from the current mode rather than a stale one.
        View modeRow = adapter.getView(0, null, activity.getListView());
        assertTrue(((RadioButton) modeRow.findViewById(R.id.radioButton_vrijeme)).isChecked());
        assertTrue(adapter.getView(1, null, activity.getListView()).findViewById(R.id.textView1).isEnabled());

        // Choosing the portal button must store mixed = true without closing the activity, and the
        // rebuilt row 1 must then be disabled.
        modeRow.findViewById(R.id.radioButton_portal).performClick();
        assertTrue(preferences.isFeedMixed());
        assertFalse(adapter.getView(1, null, activity.getListView()).findViewById(R.id.textView1).isEnabled());

        adapter.getView(0, null, activity.getListView()).findViewById(R.id.radioButton_vrijeme).performClick();
        assertFalse(preferences.isFeedMixed());
        // Row 1 is clicked only after going back to not-mixed, when it is enabled again; the
        // started activity is read from the shadow's queue of started intents.
        adapter.getView(1, null, activity.getListView()).findViewById(R.id.textView1).performClick();
        assertEquals(FeedListOrderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Finishing the lifecycle should send the widget updates. Only WIDGET_UPDATE intents are
        // kept, by target class, so an explicit broadcast to each provider must appear.
        controller.pause().stop().destroy();
        List<String> receivers = new ArrayList<String>();
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if (ListWidgetProvider.WIDGET_UPDATE.equals(intent.getAction())) {
                receivers.add(intent.getComponent().getClassName());
            }
        }
        assertTrue(receivers.contains(ListWidgetProvider.class.getName()));
        assertTrue(receivers.contains(StackWidgetProvider.class.getName()));
    }
}
