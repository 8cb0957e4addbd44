/*
 * Runs RssPortalClient.getRssPortal against files served by FeedSiteServer, which acts as the
 * JVM's HTTP proxy. The portal URLs are therefore kept as written, while the answers come from a
 * per-test temporary folder and then from stubs/sites. Each test builds UrlTable rows and collects
 * the client's callbacks through load(), keyed by portal name. It then checks the parsed links,
 * pictures, dates and order numbers, the skipping of hidden portals, the rewriting of picture size
 * tokens, and the treatment of 24sata items that lack a picture or a valid date.
 */
package hr.zalnoza.widget.vijesti.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import feedsite.FeedSiteServer;

import hr.zalnoza.widget.vijesti.ListWidgetTest;
import hr.zalnoza.widget.vijesti.model.all.PortalContent;
import hr.zalnoza.widget.vijesti.model.all.UrlTable;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RssPortalClientTest {

    /**
     * The server looks in this folder before stubs/sites, so a feed written here replaces a sample
     * file with the same host and path.
     */
    @Rule
    public TemporaryFolder sites = new TemporaryFolder();
    private FeedSiteServer server;

    @Before
    public void serve() throws Exception {
        // The constructor points http.proxyHost/http.proxyPort at the new server; stop() clears
        // them again so later tests are not routed to a closed port.
        server = new FeedSiteServer(sites.getRoot(), new File("stubs/sites"));
    }

    @After
    public void stop() {
        server.stop();
    }

    private static UrlTable portal(String url, boolean show, int orderNumber) {
        UrlTable table = new UrlTable();
        table.setUrl(url);
        table.setLogo("http://logo/" + orderNumber);
        table.setOrderNumber(orderNumber);
        table.setShow(show);
        return table;
    }

    /** Loads the portals and waits for `expected` answers, then a little longer for strays. */
    private static Map<String, ArrayList<PortalContent>> load(int expected, UrlTable... portals) throws Exception {
        // Writes synchronize on the map because the thread the callback runs on is chosen by
        // RssPortalClient, not by this test.
        final Map<String, ArrayList<PortalContent>> loaded = new HashMap<String, ArrayList<PortalContent>>();
        ArrayList<UrlTable> list = new ArrayList<UrlTable>();
        for (UrlTable portal : portals) {
            list.add(portal);
        }
        // A fresh Volley queue for each call keeps one test's requests out of another test's map.
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        // Each portal that succeeds adds one entry under the name the client reports; the tests
        // expect the host without www, such as vecernji.hr. Failures are ignored, so a failed
        // portal shows up only as a missing key.
        RssPortalClient.getRssPortal(list, new RssPortalClient.GetRssPortalHandler() {
            @Override
            public void onSuccessMain(ArrayList<PortalContent> rssPortalContents, String portalName) {
                synchronized (loaded) {
                    loaded.put(portalName, rssPortalContents);
                }
            }

            @Override
            public void onFailureMain(String message) {
            }
        }, queue);
        // Polls for up to 20 s and idles the main looper every 50 ms so that callbacks posted to
        // it run; the loop ends early once `expected` portals have answered.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && loaded.size() < expected; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra half second and final idle let an unwanted further answer arrive, so a size
        // check catches a portal that should have been skipped.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        return loaded;
    }

    @Test
    public void sampleFeedsGiveLinksPicturesAndDatesAndHiddenPortalIsSkipped() throws Exception {
        // The 24sata row has show = false. Waiting for 2 answers and then asserting exactly 2
        // proves that only the shown rows were fetched.
        Map<String, ArrayList<PortalContent>> loaded = load(2,
                portal("http://www.vecernji.hr/api/front.json", true, 0),
                portal("http://www.24sata.hr/api/front.json", false, 1),
                portal("http://www.zdravakrava.hr/feed.xml", true, 2));
        assertEquals(2, loaded.size());

        // The expected link and picture come from the sample file under stubs/sites; the logo and
        // order number must be copied from row 0.
        PortalContent vecernji = loaded.get("vecernji.hr").get(0);
        assertEquals(new Date(1797235200000L), vecernji.getTime());
        assertEquals("http://vecernji.hr/vijesti/proracun-101", vecernji.getLink());
        assertEquals("http://vecernji.hr/api/public/image-variation/101/540x270", vecernji.getImage());
        assertEquals("http://logo/0", vecernji.getLogo());
        assertEquals(0, vecernji.getOrderNumber());

        // Four items are expected from the RSS sample; every item keeps its row's orderNumber, 2,
        // and not its position in the feed.
        ArrayList<PortalContent> rss = loaded.get("zdravakrava.hr");
        assertEquals(4, rss.size());
        assertEquals(new Date(1797228000000L), rss.get(0).getTime());
        assertEquals("http://www.zdravakrava.hr/prehrana/juhe-301", rss.get(0).getLink());
        assertEquals("http://www.zdravakrava.hr/images/301-450x300.png", rss.get(0).getImage());
        // Only in the description's <img src>.
        assertEquals("http://www.zdravakrava.hr/images/302-450x300.png", rss.get(1).getImage());
        assertEquals(2, rss.get(1).getOrderNumber());
    }

    @Test
    public void rssPicturesGetTheirSizeTokensRewritten() throws Exception {
        // Each URL exercises one size-token case. By the assertions below, ?flag=14 becomes
        // ?flag=2, _thumb becomes _heroa, -150x100 becomes -405x270 and -185x123 becomes -469x313,
        // while -72x72 matches no rule and is left as it is.
        String[] pictures = {"http://gastro.hr/a.jpg?flag=14", "http://goal.com/b_thumb.jpg",
                "http://budi.in/c-150x100.jpg", "http://klokanica.hr/d-185x123.jpg", "http://other.hr/e-72x72.jpg"};
        StringBuilder feed = new StringBuilder("<rss version=\"2.0\"><channel>");
        for (String picture : pictures) {
            feed.append("<item><title>t</title><link>http://l</link><description>d</description>")
                    .append("<pubDate>Mon, 14 Dec 2026 06:00:00 +0000</pubDate><enclosure url=\"")
                    .append(picture).append("\" type=\"image/jpeg\"/></item>");
        }
        // The last item has no link, date or enclosure, so its picture must stay null rather than
        // carry over from the item before it.
        feed.append("<item><title>t</title><description>bez slike</description></item></channel></rss>");
        // Written into the temporary folder, which the server checks before stubs/sites.
        ListWidgetTest.change(sites, "pravila.hr/feed.xml", feed.toString());

        ArrayList<PortalContent> items = load(1, portal("http://pravila.hr/feed.xml", true, 0)).get("pravila.hr");
        assertEquals("http://gastro.hr/a.jpg?flag=2", items.get(0).getImage());
        assertEquals("http://goal.com/b_heroa.jpg", items.get(1).getImage());
        assertEquals("http://budi.in/c-405x270.jpg", items.get(2).getImage());
        assertEquals("http://klokanica.hr/d-469x313.jpg", items.get(3).getImage());
        assertEquals("http://other.hr/e-72x72.jpg", items.get(4).getImage());
        assertNull(items.get(5).getImage());
    }

    @Test
    public void twentyFourSataDatesAndItemsWithoutPicture() throws Exception {
        String image = "\"image\": {\"landscape\": {\"medium\": \"http://www.24sata.hr/images/1.png\"}}";
        // Three items under the key snake. The first has a valid date and a picture, the second
        // has an unparsable date and a picture, and the third has a valid date and no image
        // object.
        ListWidgetTest.change(sites, "www.24sata.hr/api/test.json", "{\"snake\": ["
                + "{\"title\": \"a\", \"url\": \"/a\", \"publish_date\": \"2026-12-14 07:30:00\", " + image + "},"
                + "{\"title\": \"b\", \"url\": \"/b\", \"publish_date\": \"jučer\", " + image + "},"
                + "{\"title\": \"c\", \"url\": \"/c\", \"publish_date\": \"2026-12-14 07:30:00\"}]}");

        ArrayList<PortalContent> items = load(1, portal("http://www.24sata.hr/api/test.json", true, 0)).get("24sata.hr");
        // Only two remain: the item without a picture is dropped, while the item with the bad date
        // is kept with a null time.
        assertEquals(2, items.size());
        assertEquals(new Date(1797233400000L), items.get(0).getTime());
        assertEquals("http://www.24sata.hr/a", items.get(0).getLink());
        assertEquals("http://www.24sata.hr/images/1.png", items.get(0).getImage());
        assertEquals("b", items.get(1).getTitle());
        assertNull(items.get(1).getTime());
    }
}
