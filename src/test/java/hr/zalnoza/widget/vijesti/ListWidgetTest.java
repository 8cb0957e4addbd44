/*
 * Runs the list widget from end to end against a FeedSiteServer that serves a fresh temporary
 * folder ahead of stubs/sites, so a test changes what a site returns by writing the same path into
 * that folder with change. Each test starts from cleared preferences, places and loads the widget,
 * then alters served files or stored settings and triggers a reload, with the refresh button or a
 * WIDGET_UPDATE broadcast, before loading again. FIRST_TITLES, CHANGED_VECERNJI, change and
 * eightMorePortals are shared with StackWidgetTest, so both widgets are checked against the same
 * served data.
 */
package hr.zalnoza.widget.vijesti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViewsService;

import feedsite.FeedSiteServer;

import hr.zalnoza.widget.vijesti.activity.FeedListOrderActivity;
import hr.zalnoza.widget.vijesti.model.all.PortalList;
import hr.zalnoza.widget.vijesti.model.all.UrlTable;
import hr.zalnoza.widget.vijesti.util.Preferences;
import hr.zalnoza.widget.vijesti.util.WidgetApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListWidgetTest {

    /**
     * The first item of each of the three served portals, in their first stored order, which is
     * also the row order after a first load.
     */
    static final String[] FIRST_TITLES = {"Vlada predstavila proračun za 2027.",
            "Božićni sajam otvoren na Jelačić placu", "Zimska prehrana: juhe od povrća"};

    /**
     * A new empty folder for each test, so files that one test changes are gone before the next
     * one starts.
     */
    @Rule
    public TemporaryFolder changes = new TemporaryFolder();
    private FeedSiteServer server;
    private Application app;
    private Preferences preferences;

    @Before
    public void serve() throws Exception {
        server = new FeedSiteServer(changes.getRoot(), new File("stubs/sites"));
        app = RuntimeEnvironment.getApplication();
        // Clearing first means every test's first load is a first run with no stored portal list.
        Launcher.clearPreferences();
        preferences = new Preferences(app);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Writes a file into the folder that the feed-site stand-in serves first. */
    public static void change(TemporaryFolder changes, String path, String text) throws Exception {
        // path is the host followed by the URL path, matching the addresses in the feed lists; an
        // existing file is overwritten.
        File file = new File(changes.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves a feed list of eight more RSS portals, one item each: eleven are stored after a load. */
    static void eightMorePortals(TemporaryFolder changes) throws Exception {
        StringBuilder list = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            list.append(i > 1 ? ", " : "").append("{\"url\": \"http://www.portal").append(i).append(".hr/feed.xml\"}");
            change(changes, "www.portal" + i + ".hr/feed.xml", "<rss><channel><item><title>Vijest " + i + "</title></item></channel></rss>");
        }
        // The new list names none of the three first portals and gives no image, so the eleven
        // stored rows can only come from merging it into the stored list.
        change(changes, "showcase.24sata.hr/styriamobile/styriawidget.json", "{\"urlCollection\": [" + list + "]}");
    }

    /**
     * Same shape as the first portal's front page, a snake array holding ArticleDetails fields,
     * but with a single item titled Nova vijest.
     */
    static final String CHANGED_VECERNJI = "{\"snake\": [{\"image\": \"101\", \"title\": \"Nova vijest\", "
            + "\"url\": \"/vijesti/nova-105\", \"publish_date\": 1797235200}]}";

    private RemoteViewsService.RemoteViewsFactory placeAndLoad() throws Exception {
        RemoteViewsService.RemoteViewsFactory factory =
                Launcher.place(ListWidgetProvider.class, R.layout.widget_list_layout, ListWidgetService.class);
        Launcher.load(factory);
        return factory;
    }

    /**
     * A first run gives three rows, one per portal, and a stored list with order numbers 0 to 2
     * and every portal shown; each row has a title, a relative time starting with prije, and both
     * pictures.
     */
    @Test
    public void firstRunStoresFeedListAndShowsOneRowPerPortalInStoredOrder() throws Exception {
        RemoteViewsService.RemoteViewsFactory factory =
                Launcher.place(ListWidgetProvider.class, R.layout.widget_list_layout, ListWidgetService.class);
        assertEquals(3, Launcher.load(factory));

        ArrayList<UrlTable> stored = preferences.getUrlList().getUrlTable();
        String[] portals = {"vecernji.hr", "24sata.hr", "zdravakrava.hr"};
        assertEquals(3, stored.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(portals[i], stored.get(i).getTitle());
            assertEquals(i, stored.get(i).getOrderNumber());
            assertTrue(stored.get(i).getShow());
            View row = Launcher.row(factory, i);
            assertEquals(FIRST_TITLES[i], Launcher.text(row, R.id.widget_item));
            assertTrue(Launcher.text(row, R.id.widget_time).startsWith("prije "));
            assertTrue(Launcher.hasPicture(row, R.id.widget_image));
            assertTrue(Launcher.hasPicture(row, R.id.logo_image));
        }

        // Rows follow the stored order, not the server's.
        PortalList list = preferences.getUrlList();
        for (UrlTable table : list.getUrlTable()) {
            // 2 - n reverses the order: 0 becomes 2, 1 stays 1 and 2 becomes 0, so rows 0 and 2
            // swap.
            table.setOrderNumber(2 - table.getOrderNumber());
        }
        preferences.setUrlList(list);
        // The edited list is stored first; the broadcast and the next load then bring it into the
        // rows.
        Launcher.broadcast(new Intent(app, ListWidgetProvider.class).setAction(ListWidgetProvider.WIDGET_UPDATE));
        Launcher.load(factory);
        assertEquals(FIRST_TITLES[2], Launcher.text(Launcher.row(factory, 0), R.id.widget_item));
        assertEquals(FIRST_TITLES[0], Launcher.text(Launcher.row(factory, 2), R.id.widget_item));
    }

    /**
     * setFeedMixed is called before the widget is placed, so even the first load mixes all
     * portals' items and keeps the ten newest.
     */
    @Test
    public void mixedModeShowsTheTenNewestItemsNewestFirst() throws Exception {
        preferences.setFeedMixed(true);
        RemoteViewsService.RemoteViewsFactory factory = placeAndLoad();

        assertEquals(10, factory.getCount());
        assertEquals("Vlada predstavila proračun za 2027.", Launcher.text(Launcher.row(factory, 0), R.id.widget_item));
        assertEquals("Zimska prehrana: juhe od povrća", Launcher.text(Launcher.row(factory, 2), R.id.widget_item));
        assertEquals("Koliko vode piti zimi", Launcher.text(Launcher.row(factory, 3), R.id.widget_item));
        assertEquals("Cijene goriva ostaju iste", Launcher.text(Launcher.row(factory, 9), R.id.widget_item));

        // A portal that fails still counts, so the rest is sorted; an item without a time goes last.
        change(changes, "www.vecernji.hr/api/front.json", "x");
        change(changes, "www.zdravakrava.hr/feed.xml", "<rss><channel><item><title>Bez datuma</title></item><item>"
                + "<title>Juha</title><pubDate>Mon, 14 Dec 2026 08:00:00 +0000</pubDate></item></channel></rss>");
        // The refresh button, not WIDGET_UPDATE, is used so that the next load fetches the changed
        // files.
        Launcher.refresh(factory);
        // Six rows: the second portal's items plus the two items of the rewritten feed, fewer than
        // ten; the dated item sorts first and the undated one last, with Nema informacije as its
        // time.
        assertEquals(6, Launcher.load(factory));
        assertEquals("Juha", Launcher.text(Launcher.row(factory, 0), R.id.widget_item));
        View last = Launcher.row(factory, 5);
        assertEquals("Bez datuma", Launcher.text(last, R.id.widget_item));
        assertEquals("Nema informacije", Launcher.text(last, R.id.widget_time));
    }

    /**
     * Eleven rows are expected only after a second refresh-and-load round. Row 10 holding Vijest 8
     * shows that the added portals follow the first three in the list's order.
     */
    @Test
    public void elevenPortalsGiveElevenRows() throws Exception {
        RemoteViewsService.RemoteViewsFactory factory = placeAndLoad();
        eightMorePortals(changes);
        Launcher.refresh(factory);
        Launcher.load(factory);
        Launcher.refresh(factory);
        assertEquals(11, Launcher.load(factory));
        assertEquals("Vijest 8", Launcher.text(Launcher.row(factory, 10), R.id.widget_item));
    }

    @Test
    public void rowPictureOpensItsArticleAndOtherClicksOpenTheirScreens() throws Exception {
        RemoteViewsService.RemoteViewsFactory factory = placeAndLoad();
        // The fill-in set on row 0's picture goes through the provider's row template, as a tap
        // does, and must start a VIEW activity for that item's article address.
        Launcher.tap(ListWidgetProvider.class, factory, Launcher.fillIn(factory.getViewAt(0), R.id.widget_image));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://vecernji.hr/vijesti/proracun-101"), opened.getData());

        // The same Intent is reused: each putExtra replaces EXTRA_ITEM, and getNextStartedActivity
        // takes one started intent off the queue, so each check sees only the latest broadcast.
        Intent toast = new Intent(app, ListWidgetProvider.class).setAction(ListWidgetProvider.TOAST_ACTION);
        // An item string in the "url - " form whose link is not http starts nothing.
        Launcher.broadcast(toast.putExtra(ListWidgetProvider.EXTRA_ITEM, "url - javascript:alert(1)"));
        assertNull(shadowOf(app).getNextStartedActivity());
        Launcher.broadcast(toast.putExtra(ListWidgetProvider.EXTRA_ITEM, "settings"));
        assertEquals(FeedListOrderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Launcher.broadcast(new Intent(app, ListWidgetProvider.class).setAction(ListWidgetProvider.OPEN_ARTICLE_ACTION)
                .putExtra(ListWidgetProvider.OPEN_ARTICLE_URL_EXTRA, "https://www.24sata.hr/news/sajam-201"));
        assertEquals(Uri.parse("https://www.24sata.hr/news/sajam-201"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void refreshButtonMakesTheNextLoadFetchAnew() throws Exception {
        RemoteViewsService.RemoteViewsFactory factory = placeAndLoad();
        assertEquals(FIRST_TITLES[0], Launcher.text(Launcher.row(factory, 0), R.id.widget_item));
        // Changed only after the first load, so row 0's new title can come only from a fresh
        // fetch.
        change(changes, "www.vecernji.hr/api/front.json", CHANGED_VECERNJI);

        Launcher.refresh(factory);
        Launcher.load(factory);
        assertEquals("Nova vijest", Launcher.text(Launcher.row(factory, 0), R.id.widget_item));
    }

    @Test
    public void laterLoadsMergeTheServersFeedList() throws Exception {
        RemoteViewsService.RemoteViewsFactory factory = placeAndLoad();
        // The new list gives a changed url for the first portal, the second portal's url, and a
        // new portal, and it leaves out the third portal.
        change(changes, "showcase.24sata.hr/styriamobile/styriawidget.json", "{\"urlCollection\": ["
                + "{\"url\": \"http://www.vecernji.hr/api/v2/front.json\", \"image\": \"http://www.vecernji.hr/logo.png\"},"
                + "{\"url\": \"http://www.24sata.hr/api/front.json\", \"image\": \"http://www.24sata.hr/logo.png\"},"
                + "{\"url\": \"http://www.novi.hr/feed.xml\", \"image\": \"http://www.novi.hr/logo.png\"}]}");

        Launcher.broadcast(new Intent(app, ListWidgetProvider.class).setAction(ListWidgetProvider.WIDGET_UPDATE));
        Launcher.load(factory);
        ArrayList<UrlTable> stored = preferences.getUrlList().getUrlTable();
        // Four rows: the first two keep their places with the server's urls, the third stays
        // although the list left it out, and the new portal is appended with its host without www
        // as title, image as logo, orderNumber 3 after the existing 0 to 2, and shown.
        assertEquals(4, stored.size());
        assertEquals("http://www.vecernji.hr/api/v2/front.json", stored.get(0).getUrl());
        assertEquals("http://www.24sata.hr/api/front.json", stored.get(1).getUrl());
        assertEquals("http://www.zdravakrava.hr/feed.xml", stored.get(2).getUrl());
        assertEquals("novi.hr", stored.get(3).getTitle());
        assertEquals("http://www.novi.hr/logo.png", stored.get(3).getLogo());
        assertEquals(3, stored.get(3).getOrderNumber());
        assertTrue(stored.get(3).getShow());
    }

    @Test
    public void widgetUpdateReloadsAndDeletingAWidgetSetsFirstRunBack() throws Exception {
        RemoteViewsService.RemoteViewsFactory factory = placeAndLoad();
        change(changes, "www.vecernji.hr/api/front.json", CHANGED_VECERNJI);
        // WIDGET_UPDATE alone, without the refresh button, must make this load show the changed
        // front page.
        Launcher.broadcast(new Intent(app, ListWidgetProvider.class).setAction(ListWidgetProvider.WIDGET_UPDATE));
        Launcher.load(factory);
        assertEquals("Nova vijest", Launcher.text(Launcher.row(factory, 0), R.id.widget_item));

        Preferences appPreferences = WidgetApplication.getInstance().getPreferences();
        // Set to false first, on WidgetApplication's own Preferences, so that the check after the
        // delete shows the broadcast setting it back.
        appPreferences.setFirstRun(false);
        Launcher.broadcast(new Intent(app, ListWidgetProvider.class).setAction(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        assertTrue(appPreferences.isFirstRun());
    }
}
