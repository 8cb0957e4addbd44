/*
 * Settings screen with a fixed two-row list built by SettingsAdapter over a Preferences object.
 * When the activity is destroyed it broadcasts an update action to both widget providers, passing
 * the widget ids it was started with, so the widgets redraw after the settings change.
 */
package hr.zalnoza.widget.vijesti.activity;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import hr.zalnoza.widget.vijesti.ListWidgetProvider;
import hr.zalnoza.widget.vijesti.R;
import hr.zalnoza.widget.vijesti.StackWidgetProvider;
import hr.zalnoza.widget.vijesti.adapter.SettingsAdapter;
import hr.zalnoza.widget.vijesti.util.Preferences;

public class SettingsActivity extends ListActivity{
    private Preferences preferences;
    private SettingsAdapter adapter;
    private int[] idList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Read as an int array; getIntArrayExtra returns null when the launching intent has no
        // such extra, and that value is then passed on unchanged in the update broadcasts.
        idList = getIntent().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_ID);
        preferences = new Preferences(this);
        adapter = new SettingsAdapter(this,preferences);
        setActionBar();
        setListAdapter(adapter);
    }

    private void setActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Povratak");
        getActionBar().setDisplayShowHomeEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends two explicit broadcasts, one per provider class, each with that provider's own
        // update action; the same id array goes to both.
        Intent intent = new Intent(this, StackWidgetProvider.class);
        intent.setAction(StackWidgetProvider.WIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idList);
        sendBroadcast(intent);
        intent = new Intent(this, ListWidgetProvider.class);
        intent.setAction(ListWidgetProvider.WIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idList);
        sendBroadcast(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                this.finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
