/*
 * Places the list widget and then the stack widget, loads and prints each through Launcher, and
 * stops the server in finally even when a placement or load throws. No preferences are cleared
 * here, so both widgets read the same stored settings.
 */
package hr.zalnoza.widget.vijesti;

import android.content.Intent;
import android.view.View;
import android.widget.RemoteViewsService;

import feedsite.FeedSiteServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: runs both widgets as a phone would, against the feed-site stand-in
 * serving the folder in -Dsites (stubs/sites by default), and prints every row.
 * mvn -q test -Dtest=WidgetStart [-Dsites=folder]
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetStart {

    @Test
    public void start() throws Exception {
        FeedSiteServer server = new FeedSiteServer(new File(System.getProperty("sites", "stubs/sites")));
        try {
            show("List widget", Launcher.place(ListWidgetProvider.class, R.layout.widget_list_layout, ListWidgetService.class));
            show("Stack widget", Launcher.place(StackWidgetProvider.class, R.layout.widget_stack_layout, StackWidgetService.class));
        } finally {
            server.stop();
        }
    }

    /**
     * Prints the count, then for each row its title, time text, whether the picture and logo are
     * set, and the EXTRA_ITEM of the picture's fill-in; text gives null for a missing view, and
     * fillIn gives null for a view without a click response.
     */
    private static void show(String name, RemoteViewsService.RemoteViewsFactory factory) throws InterruptedException {
        int count = Launcher.load(factory);
        System.out.println(name + ": " + count + " rows");
        for (int i = 0; i < count; i++) {
            View row = Launcher.row(factory, i);
            Intent fillIn = Launcher.fillIn(factory.getViewAt(i), R.id.widget_image);
            System.out.println("  " + Launcher.text(row, R.id.widget_item)
                    + " | " + Launcher.text(row, R.id.widget_time)
                    + " | picture " + (Launcher.hasPicture(row, R.id.widget_image) ? "set" : "not set")
                    + " | logo " + (Launcher.hasPicture(row, R.id.logo_image) ? "set" : "not set")
                    + " | " + (fillIn == null ? null : fillIn.getStringExtra(ListWidgetProvider.EXTRA_ITEM)));
        }
    }
}
