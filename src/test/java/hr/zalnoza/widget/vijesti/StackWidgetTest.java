package hr.zalnoza.widget.vijesti;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViewsService;

import feedsite.FeedSiteServer;

import hr.zalnoza.widget.vijesti.util.Preferences;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StackWidgetTest {

    @Rule
    public TemporaryFolder changes = new TemporaryFolder();
    private FeedSiteServer server;
    private Application app;
    private RemoteViewsService.RemoteViewsFactory factory;

    @Before
    public void placeAndLoad() throws Exception {
        server = new FeedSiteServer(changes.getRoot(), new File("stubs/sites"));
        app = RuntimeEnvironment.getApplication();
        Launcher.clearPreferences();
        factory = Launcher.place(StackWidgetProvider.class, R.layout.widget_stack_layout, StackWidgetService.class);
        Launcher.load(factory);
    }

    @After
    public void stop() {
        server.stop();
    }

    private String title(int position) {
        return Launcher.text(Launcher.row(factory, position), R.id.widget_item);
    }

    private void tap(int position, int viewId) throws Exception {
        Launcher.tap(StackWidgetProvider.class, Launcher.fillIn(factory.getViewAt(position), viewId));
    }

    @Test
    public void cardsPerPortalAndMixedCardsWithoutArrows() throws Exception {
        assertEquals(3, factory.getCount());
        for (int i = 0; i < 3; i++) {
            View card = Launcher.row(factory, i);
            assertEquals(ListWidgetTest.FIRST_TITLES[i], Launcher.text(card, R.id.widget_item));
            assertEquals(true, Launcher.hasPicture(card, R.id.widget_image));
            assertEquals(true, Launcher.hasPicture(card, R.id.logo_image));
            assertEquals(View.VISIBLE, card.findViewById(R.id.arrow_right).getVisibility());
        }

        new Preferences(app).setFeedMixed(true);
        Launcher.broadcast(new Intent(app, StackWidgetProvider.class).setAction(StackWidgetProvider.WIDGET_UPDATE));
        assertEquals(10, Launcher.load(factory));
        View card = Launcher.row(factory, 3);
        assertEquals("Koliko vode piti zimi", Launcher.text(card, R.id.widget_item));
        assertEquals(View.INVISIBLE, card.findViewById(R.id.arrow_left).getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.arrow_right).getVisibility());
    }

    @Test
    public void cardPictureOpensItsArticle() throws Exception {
        tap(1, R.id.widget_image);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://www.24sata.hr/news/sajam-201"), opened.getData());
    }

    @Test
    public void refreshButtonAndWidgetUpdateReload() throws Exception {
        assertEquals(ListWidgetTest.FIRST_TITLES[0], title(0));
        ListWidgetTest.change(changes, "www.vecernji.hr/api/front.json", ListWidgetTest.CHANGED_VECERNJI);
        Launcher.refresh();
        Launcher.load(factory);
        assertEquals("Nova vijest", title(0));

        ListWidgetTest.change(changes, "www.vecernji.hr/api/front.json", ListWidgetTest.CHANGED_VECERNJI.replace("Nova", "Druga"));
        Launcher.broadcast(new Intent(app, StackWidgetProvider.class).setAction(StackWidgetProvider.WIDGET_UPDATE));
        Launcher.load(factory);
        assertEquals("Druga vijest", title(0));
    }

    @Test
    public void arrowsStepThroughThePortalsItemsWithinBounds() throws Exception {
        tap(0, R.id.arrow_right);
        Launcher.load(factory);
        assertEquals("Snijeg zatvorio ceste u Lici", title(0));
        assertEquals(ListWidgetTest.FIRST_TITLES[1], title(1));

        tap(1, R.id.arrow_left);
        Launcher.load(factory);
        assertEquals(ListWidgetTest.FIRST_TITLES[1], title(1));
        assertEquals("Snijeg zatvorio ceste u Lici", title(0));

        tap(0, R.id.arrow_left);
        Launcher.load(factory);
        assertEquals(ListWidgetTest.FIRST_TITLES[0], title(0));

        tap(0, R.id.arrow_right);
        Launcher.load(factory);
        ListWidgetTest.change(changes, "www.vecernji.hr/api/front.json", ListWidgetTest.CHANGED_VECERNJI);
        Launcher.refresh();
        Launcher.load(factory);
        assertEquals("Nova vijest", title(0));
    }
}
