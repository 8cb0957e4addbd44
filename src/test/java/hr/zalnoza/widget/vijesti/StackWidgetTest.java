/*
 * Runs the stack widget against the same served sites as ListWidgetTest and reuses its titles,
 * change and eightMorePortals. Setup clears preferences, places the widget and does the first
 * load, keeping its count in firstLoad, so each test starts from loaded cards. Outside mixed mode
 * there is one card per portal showing one of its items, and the card's arrows step through those
 * items; in mixed mode each card is one item and shows no arrows. Taps go through the provider's
 * template and show up at the next load.
 */
package hr.zalnoza.widget.vijesti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
    /**
     * Only the first test checks it; the others rely on setup having loaded the widget.
     */
    private int firstLoad;

    @Before
    public void placeAndLoad() throws Exception {
        server = new FeedSiteServer(changes.getRoot(), new File("stubs/sites"));
        app = RuntimeEnvironment.getApplication();
        Launcher.clearPreferences();
        factory = Launcher.place(StackWidgetProvider.class, R.layout.widget_stack_layout, StackWidgetService.class);
        firstLoad = Launcher.load(factory);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds a new view on each call, so it reflects the latest load.
     */
    private String title(int position) {
        return Launcher.text(Launcher.row(factory, position), R.id.widget_item);
    }

    private void tap(int position, int viewId) throws Exception {
        Launcher.tap(StackWidgetProvider.class, factory, Launcher.fillIn(factory.getViewAt(position), viewId));
    }

    /**
     * Outside mixed mode, each portal's card starts on its first item with the right arrow
     * visible.
     */
    @Test
    public void cardsPerPortalAndMixedCardsWithoutArrows() throws Exception {
        assertEquals(3, firstLoad);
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
        // Card 3 shows the same item as row 3 of the mixed list widget, and a mixed card shows
        // neither arrow.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.arrow_left).getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.arrow_right).getVisibility());

        // A portal that fails still counts, so the other portals' cards are sorted.
        ListWidgetTest.change(changes, "www.vecernji.hr/api/front.json", "x");
        Launcher.refresh(factory);
        // Eight is every item of the two portals left, fewer than the ten a mixed load keeps; the
        // newest items of those two portals lead.
        assertEquals(8, Launcher.load(factory));
        assertEquals(ListWidgetTest.FIRST_TITLES[1], title(0));
        assertEquals(ListWidgetTest.FIRST_TITLES[2], title(1));
    }

    @Test
    public void elevenPortalsGiveElevenCards() throws Exception {
        ListWidgetTest.eightMorePortals(changes);
        // As in the list test, eleven cards are expected only after the second refresh-and-load
        // round; card 10 belongs to the last added portal.
        Launcher.refresh(factory);
        Launcher.load(factory);
        Launcher.refresh(factory);
        assertEquals(11, Launcher.load(factory));
        assertEquals("Vijest 8", title(10));
    }

    @Test
    public void cardPictureOpensItsArticle() throws Exception {
        // Card 1 belongs to the second portal, so the fill-in on its picture opens that portal's
        // first article.
        tap(1, R.id.widget_image);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://www.24sata.hr/news/sajam-201"), opened.getData());

        // A link holding "left" or "right" is opened, not taken for an arrow.
        Launcher.broadcast(new Intent(app, StackWidgetProvider.class).setAction(StackWidgetProvider.TOAST_ACTION)
                .putExtra(StackWidgetProvider.EXTRA_ITEM, "url - http://www.24sata.hr/news/bright-1"));
        assertEquals(Uri.parse("http://www.24sata.hr/news/bright-1"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void refreshButtonAndWidgetUpdateReload() throws Exception {
        assertEquals(ListWidgetTest.FIRST_TITLES[0], title(0));
        ListWidgetTest.change(changes, "www.vecernji.hr/api/front.json", ListWidgetTest.CHANGED_VECERNJI);
        Launcher.refresh(factory);
        long start = System.currentTimeMillis();
        Launcher.load(factory);
        // The load ends once every portal has answered, not after a fixed five seconds.
        assertTrue(System.currentTimeMillis() - start < 4000);
        assertEquals("Nova vijest", title(0));

        // The title differs from the last change, so the check shows that this reload happened,
        // not the earlier one.
        ListWidgetTest.change(changes, "www.vecernji.hr/api/front.json", ListWidgetTest.CHANGED_VECERNJI.replace("Nova", "Druga"));
        // WIDGET_UPDATE without the refresh button still reloads.
        Launcher.broadcast(new Intent(app, StackWidgetProvider.class).setAction(StackWidgetProvider.WIDGET_UPDATE));
        Launcher.load(factory);
        assertEquals("Druga vijest", title(0));

        // A portal with no items shows no card; the others keep their order.
        ListWidgetTest.change(changes, "www.vecernji.hr/api/front.json", "{\"snake\": []}");
        Launcher.refresh(factory);
        // Two cards, with the second portal's card now first; refresh is used so the empty front
        // page is fetched.
        assertEquals(2, Launcher.load(factory));
        assertEquals(ListWidgetTest.FIRST_TITLES[1], title(0));
    }

    /**
     * Cards 0 and 1 belong to the first two portals; each arrow tap goes through the template and
     * is seen only after the next load.
     */
    @Test
    public void arrowsStepThroughThePortalsItemsWithinBounds() throws Exception {
        tap(0, R.id.arrow_right);
        Launcher.load(factory);
        // Right on card 0 moves the first portal to its second item; card 1 stays on its first
        // item.
        assertEquals("Snijeg zatvorio ceste u Lici", title(0));
        assertEquals(ListWidgetTest.FIRST_TITLES[1], title(1));

        // Left on card 1, already at its first item, changes nothing, and card 0 keeps its step.
        tap(1, R.id.arrow_left);
        Launcher.load(factory);
        assertEquals(ListWidgetTest.FIRST_TITLES[1], title(1));
        assertEquals("Snijeg zatvorio ceste u Lici", title(0));

        // Left on card 0 goes back to its first item.
        tap(0, R.id.arrow_left);
        Launcher.load(factory);
        assertEquals(ListWidgetTest.FIRST_TITLES[0], title(0));

        // With card 0 on its second item, the front page is cut to one item; the next fetch must
        // still show that item rather than stepping past the end.
        tap(0, R.id.arrow_right);
        Launcher.load(factory);
        ListWidgetTest.change(changes, "www.vecernji.hr/api/front.json", ListWidgetTest.CHANGED_VECERNJI);
        Launcher.refresh(factory);
        Launcher.load(factory);
        assertEquals("Nova vijest", title(0));
    }
}
