/*
 * Supplies the rows of a home-screen widget list of news items fetched from RSS portals. While the
 * static LOADED flag is false, onDataSetChanged asks WidgetClient for the feed list, which is
 * merged into the stored portal table, and then calls parseData. parseData fetches each portal's
 * RSS through RssPortalClient. In per-portal mode it fills feedArray, one list and one row per
 * portal, with positionList holding which item of that portal is shown. In mixed mode it fills
 * mixedArray with all items sorted newest first. getCount and getViewAt read those lists, building
 * RemoteViews rows and caching the first ten per mode, while the static fields, shared by every
 * instance, are set from ListWidgetProvider broadcasts.
 */
package hr.zalnoza.widget.vijesti;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bugsense.trace.BugSenseHandler;

import hr.zalnoza.widget.vijesti.api.RssPortalClient;
import hr.zalnoza.widget.vijesti.api.WidgetClient;
import hr.zalnoza.widget.vijesti.model.all.PortalContent;
import hr.zalnoza.widget.vijesti.model.all.PortalList;
import hr.zalnoza.widget.vijesti.model.all.UrlCollection;
import hr.zalnoza.widget.vijesti.model.all.UrlTable;
import hr.zalnoza.widget.vijesti.model.all.WidgetRoot;
import hr.zalnoza.widget.vijesti.util.CustomDateFormat;
import hr.zalnoza.widget.vijesti.util.LogS;
import hr.zalnoza.widget.vijesti.util.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import nl.matshofman.saxrssreader.ImageDownloader;

class ListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Step added to the shown item index of the portal row at TEMP_ARRAY_POSITION when
     * CHANGE_NEWS_POSITION is set; onDataSetChanged resets it to 0 after use.
     */
    public static int TEMP_CHANGE_POSITION = 0;
    /**
     * Index of the portal row whose shown item is stepped; ListWidgetProvider resets it to 0 on
     * update broadcasts.
     */
    public static int TEMP_ARRAY_POSITION = 0;
    /**
     * While true, onDataSetChanged skips fetching and only applies a pending step; the provider
     * clears it on refresh and update broadcasts.
     */
    public static boolean LOADED = false;
    public static boolean CHANGE_NEWS_POSITION = false;
    /**
     * Set by the provider so the next getViewAt drops the cached rows of the current mode before
     * building one.
     */
    public static boolean CHANGE_LIST = false;
    private final ImageDownloader imageDownloader;
    /**
     * In per-portal mode, one item list per portal, each index a row; sortList reorders it once
     * every shown portal has answered.
     */
    private ArrayList<ArrayList<PortalContent>> feedArray;
    private ArrayList<PortalContent> mixedArray;
    /**
     * One entry per per-portal response, each starting at 0; getViewAt reads entry position as the
     * item index inside feedArray row position.
     */
    private ArrayList<Integer> positionList;
    /**
     * Responses counted in mixed mode, compared with the number of shown portals to know when
     * mixedArray is complete.
     */
    private int numberOfCategorys = 0;
    private RequestQueue requestQueue;
    /**
     * Whole-widget layout, updated only partially to show or hide the loading spinner.
     */
    private RemoteViews rvSpinner;
    /**
     * Caches of built rows by position, for per-portal and mixed mode; positions from 10 up are
     * never cached.
     */
    private RemoteViews[] rvListFeed;
    private RemoteViews[] rvListMixed;
    private int mAppWidgetId;
    private Context mContext;
    /**
     * Set by the parseData callbacks once the last expected response arrives; ends the wait loop
     * in parseData.
     */
    private boolean isLoaded = false;
    private Preferences preferences;
    private AppWidgetManager appWidgetManager;

    //Konstruktor službi za listu
    public ListRemoteViewsFactory(Context context, Intent intent) {
        imageDownloader = new ImageDownloader();
        positionList = new ArrayList<Integer>();
        feedArray = new ArrayList<ArrayList<PortalContent>>();
        mixedArray = new ArrayList<PortalContent>();
        rvListFeed = new RemoteViews[10];
        rvListMixed = new RemoteViews[10];
        preferences = new Preferences(context);
        appWidgetManager = AppWidgetManager.getInstance(context);
        mContext = context;
        // One Volley queue per factory, used by the feed-list and RSS requests and stopped in
        // onDestroy.
        requestQueue = Volley.newRequestQueue(context);
        // Widget id used for the partial spinner updates; INVALID_APPWIDGET_ID when the service
        // intent carries none.
        mAppWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        rvSpinner = new RemoteViews(mContext.getPackageName(),
                R.layout.widget_list_layout);
    }

    public void onCreate() {
        BugSenseHandler.initAndStartSession(mContext, "YOUR_BUGSENSE_API_KEY");
    }

    public void onDestroy() {
        feedArray.clear();
        requestQueue.stop();
    }

    //broj redova koji će utjecati na metodu getViewAt
    public synchronized int getCount() {
        // Mixed mode shows at most ten rows, e.g. 37 items give 10 and 4 items give 4; per-portal
        // mode shows one row per portal list.
        if (preferences.isFeedMixed()) {
            return mixedArray.size() < 10 ? mixedArray.size() : 10;
        } else {
            return feedArray.size();
        }
    }

    //inicijalizacija kreiranja layouta
    public synchronized RemoteViews getViewAt(int position) {
        LogS.e("WidgetVijesti", "getViewAt " + position);
        // Building row 0 is taken as the sign that data is ready, so the spinner that
        // onDataSetChanged made visible is hidden here.
        if (position == 0) {
            rvSpinner.setViewVisibility(R.id.loading_spinner, View.INVISIBLE);
            appWidgetManager.partiallyUpdateAppWidget(mAppWidgetId, rvSpinner);
        }
        final RemoteViews rv;
        // Per-portal branch, taken only when the row exists and its portal list has items;
        // otherwise the call falls through to the blank row at the end.
        if (!preferences.isFeedMixed() &&
                feedArray != null && feedArray.size() > position && !feedArray.get(position).isEmpty()) {
            //Ako je lista promijenjena, obriši spremljene redove
            if (CHANGE_LIST) {
                for (int i = 0; i < rvListFeed.length; i++) {
                    rvListFeed[i] = null;
                }
                CHANGE_LIST = false;
            }
            // Positions past the cache length of 10 are built anew on every call and not stored.
            if (rvListFeed == null || rvListFeed.length <= position || rvListFeed[position] == null) {
                LogS.e("WidgetVijesti", "kreiram novi na " + position);
                rv = new RemoteViews(mContext.getPackageName(),
                        R.layout.widget_list_row);
                //Napokon setanje naslova i slike
                int newsNumber = positionList.get(position);
                rv.setTextViewText(R.id.widget_item, feedArray.get(position).get(newsNumber).getTitle());
                rv.setTextViewText(R.id.widget_time, CustomDateFormat.formatTimeAgo(feedArray.get(position).get(newsNumber).getTime()));
                if (feedArray.get(position).get(newsNumber).getImage() != null) {
                    // downloadBitmap returns the bitmap directly, so building an uncached row
                    // waits on its image and logo downloads.
                    Bitmap picture = imageDownloader.downloadBitmap(feedArray.get(position).get(newsNumber).getImage());
                    rv.setImageViewBitmap(R.id.widget_image, picture);
                }
                if (feedArray.get(position).get(newsNumber).getLogo() != null) {
                    Bitmap picture = imageDownloader.downloadBitmap(feedArray.get(position).get(newsNumber).getLogo());
                    rv.setImageViewBitmap(R.id.logo_image, picture);
                }
                Bundle extras = new Bundle();
                Intent fillInIntent = new Intent();
                // The "url - " prefix is what the TOAST_ACTION branch of ListWidgetProvider looks
                // for; it cuts the first six characters to get the link.
                extras.putString(
                        ListWidgetProvider.EXTRA_ITEM,
                        "url - " + feedArray.get(position).get(newsNumber).getLink()
                );
                fillInIntent.putExtras(extras);
                // Only the image view gets a fill-in intent, which is merged with the template
                // from ListWidgetProvider.onUpdate into a TOAST_ACTION broadcast carrying the
                // link.
                rv.setOnClickFillInIntent(R.id.widget_image, fillInIntent);
                if (position < rvListFeed.length) {
                    rvListFeed[position] = rv;
                }
            } else {
                rv = rvListFeed[position];
            }
        } else if (preferences.isFeedMixed() &&
                mixedArray != null && mixedArray.size() > position && mixedArray.get(position) != null) {
            //Ako je lista promijenjena, obriši spremljene redove
            if (CHANGE_LIST) {
                for (int i = 0; i < rvListMixed.length; i++) {
                    rvListMixed[i] = null;
                }
                CHANGE_LIST = false;
            }
            if (rvListMixed == null || rvListMixed.length <= position || rvListMixed[position] == null) {
                LogS.e("WidgetVijesti", "kreiram novi na " + position);
                rv = new RemoteViews(mContext.getPackageName(),
                        R.layout.widget_list_row);
                //Napokon setanje naslova i slike
                rv.setTextViewText(R.id.widget_item, mixedArray.get(position).getTitle());
                rv.setTextViewText(R.id.widget_time, CustomDateFormat.formatTimeAgo(mixedArray.get(position).getTime()));
                if (mixedArray.get(position).getImage() != null) {
                    Bitmap picture = imageDownloader.downloadBitmap(mixedArray.get(position).getImage());
                    rv.setImageViewBitmap(R.id.widget_image, picture);
                }
                if (mixedArray.get(position).getLogo() != null) {
                    Bitmap picture = imageDownloader.downloadBitmap(mixedArray.get(position).getLogo());
                    rv.setImageViewBitmap(R.id.logo_image, picture);
                }
                Bundle extras = new Bundle();
                Intent fillInIntent = new Intent();
                extras.putString(
                        ListWidgetProvider.EXTRA_ITEM,
                        "url - " + mixedArray.get(position).getLink()
                );
                fillInIntent.putExtras(extras);
                rv.setOnClickFillInIntent(R.id.widget_image, fillInIntent);
                rvListMixed[position] = rv;
            } else {
                rv = rvListMixed[position];
            }
        } else {
            // Blank row for a position whose data is missing, e.g. while loading or after the
            // lists were replaced.
            rv = new RemoteViews(mContext.getPackageName(),
                    R.layout.widget_list_row);
        }
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    //dodaje ukupno viewType-a u widget list
    public int getViewTypeCount() {
        // Every row uses the single widget_list_row layout.
        return 1;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Ids equal positions and are declared stable, so an id names a position rather than an
     * article.
     */
    public boolean hasStableIds() {
        return true;
    }

    //metoda će povući nove podatke sa web servisa i pozvati parseData
    public synchronized void onDataSetChanged() {
        // The spinner is shown before any work; getViewAt(0) hides it again.
        rvSpinner.setViewVisibility(R.id.loading_spinner, View.VISIBLE);
        appWidgetManager.partiallyUpdateAppWidget(mAppWidgetId, rvSpinner);
        LogS.e("onDataSetChanged", "()");
        // Applies a pending step to one portal row, e.g. entry 3 with step -1 gives 2; a result
        // outside 0 to size-1 is dropped, but the step and flag are reset either way.
        if (positionList.size() != 0 && feedArray != null && CHANGE_NEWS_POSITION) {
            int newPosition = positionList.get(TEMP_ARRAY_POSITION) + TEMP_CHANGE_POSITION;
            if (newPosition >= 0 && newPosition < feedArray.get(TEMP_ARRAY_POSITION).size()) {
                positionList.set(TEMP_ARRAY_POSITION, positionList.get(TEMP_ARRAY_POSITION) + TEMP_CHANGE_POSITION);
            }
            TEMP_CHANGE_POSITION = 0;
            CHANGE_NEWS_POSITION = false;
        }
        LogS.e("onDataSetChanged", "LOADED: " + LOADED);
        // Fetching runs once per LOADED cycle; a plain step of the shown item reuses the lists
        // already loaded.
        if (LOADED == false) {
            checkIsThereNewFeed();
            // parseData runs right after, reading whatever portal table is stored at that moment.
            parseData();
            LogS.e("ListRemoteViewsFactory", "parseData - onDataSetChanged");
            LOADED = true;
        }
    }

    //Provjeri ako je korisnik dobavio novi url, ako je dodaj novi u listu i napuni podatke
    private void checkIsThereNewFeed() {
        LogS.e("ListRemoteViewsFactory", "checkIsThereNewFeed called");
        WidgetClient.getFeedList(new WidgetClient.GetFeedListHandler() {
            @Override
            public void onSuccessMain(WidgetRoot servisFeedList) {
                LogS.e("ListRemoteViewsFactory", "onSuccessMain");
                // With no stored table, one is built from the service list with every portal shown
                // and ordered as received, then it is loaded at once.
                PortalList portalList = preferences.getUrlList();
                if (portalList == null) {
                    LogS.e("ListRemoteViewsFactory", "portalList == null");
                    portalList = new PortalList();
                    ArrayList<UrlTable> urlTable = new ArrayList<UrlTable>();
                    for (int i = 0; i < servisFeedList.getUrlCollection().size(); i++) {
                        UrlTable tempUrlTable = new UrlTable();
                        tempUrlTable.setUrl(servisFeedList.getUrlCollection().get(i).getUrl());
                        String portalName = Uri.parse(servisFeedList.getUrlCollection().get(i).getUrl()).getHost();
                        portalName = portalName.substring(portalName.startsWith("www.") ? 4 : 0);
                        tempUrlTable.setTitle(portalName);
                        tempUrlTable.setLogo(servisFeedList.getUrlCollection().get(i).getImage());
                        tempUrlTable.setOrderNumber(i);
                        tempUrlTable.setShow(true);
                        urlTable.add(tempUrlTable);
                    }
                    portalList.setUrlTable(urlTable);
                    preferences.setUrlList(portalList);
                    parseData();
                    LogS.e("ListRemoteViewsFactory", "parseData called from portalList == null");
                } else {
                    // With a stored table, each service entry is matched by title: a changed URL
                    // replaces the stored one, an equal URL is left alone, and an unknown title is
                    // appended as shown with the next order number. Changes here are only stored
                    // and are fetched on a later load.
                    ArrayList<UrlCollection> newUrlCollection = servisFeedList.getUrlCollection();
                    for (int i = 0; i < newUrlCollection.size(); i++) {
                        String portalName = Uri.parse(newUrlCollection.get(i).getUrl()).getHost();
                        portalName = portalName.substring(portalName.startsWith("www.") ? 4 : 0);
                        int j = 0;
                        for (UrlTable tempUrlTable : portalList.getUrlTable()) {
                            // j counts stored entries seen, so a new entry is appended only after
                            // the last one failed to match, e.g. with three stored entries only
                            // when j reaches 3; an empty stored table adds nothing.
                            j++;
                            if (portalName.equals(tempUrlTable.getTitle()) &&
                                    !newUrlCollection.get(i).getUrl().equals(tempUrlTable.getUrl())) {
                                tempUrlTable.setUrl(newUrlCollection.get(i).getUrl());
                                preferences.setUrlList(portalList);
                                break;
                            } else {
                                if (portalName.equals(tempUrlTable.getTitle())) {
                                    break;
                                } else {
                                    if (j < portalList.getUrlTable().size()) {
                                        continue;
                                    }
                                    UrlTable newUrlTable = new UrlTable();
                                    newUrlTable.setUrl(newUrlCollection.get(i).getUrl());
                                    newUrlTable.setTitle(portalName);
                                    newUrlTable.setLogo(newUrlCollection.get(i).getImage());
                                    newUrlTable.setOrderNumber(portalList.getUrlTable().size());
                                    newUrlTable.setShow(true);
                                    portalList.getUrlTable().add(newUrlTable);
                                    preferences.setUrlList(portalList);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // A failed feed-list request leaves the stored table as it is.
            @Override
            public void onFailureMain(final String error) {
            }
        }, requestQueue);
    }

    //Učita portale iz postavki i dohvaća njihov RSS sadržaj
    private synchronized void parseData() {
        // With no stored table nothing is requested here.
        PortalList portalList = preferences.getUrlList();
        if (portalList != null) {
            // Loading counts as complete once as many responses have arrived as there are shown
            // portals. A failed portal counts as a response with no items.
            int countVisiblePort = 0;
            for (UrlTable tempUrlTable : portalList.getUrlTable()) {
                if (tempUrlTable.getShow()) {
                    countVisiblePort++;
                }
            }
            final int numberOfVisiblePortals = countVisiblePort;
            // Each load starts with fresh lists and counts, so the callbacks from this load fill
            // them from empty.
            mixedArray = new ArrayList<PortalContent>();
            feedArray = new ArrayList<ArrayList<PortalContent>>();
            positionList = new ArrayList<Integer>();
            numberOfCategorys = 0;
            isLoaded = false;
            RssPortalClient.getRssPortal(portalList.getUrlTable(), new RssPortalClient.GetRssPortalHandler() {
                @Override
                public void onSuccessMain(ArrayList<PortalContent> rssPortalContent, String portalName) {
                    // Responses come on the main thread and on RSS worker threads, while the host
                    // reads the lists on its own thread.
                    synchronized (ListRemoteViewsFactory.this) {
                        if (preferences.isFeedMixed()) {
                            mixedArray.addAll(rssPortalContent);
                            numberOfCategorys++;
                            if (numberOfVisiblePortals == numberOfCategorys) {
                                // Sorted newest first with timeless items last, and the counter is
                                // reset for the next load.
                                Collections.sort(mixedArray, new DateComparator());
                                numberOfCategorys = 0;
                                isLoaded = true;
                            }
                        } else {
                            feedArray.add(rssPortalContent);
                            // Per-portal loading is complete when the list count equals the
                            // shown-portal count; sortList then replaces feedArray with the
                            // ordered lists.
                            if (numberOfVisiblePortals == feedArray.size()) {
                                feedArray = sortList(feedArray);
                                isLoaded = true;
                            }
                            // Each response adds a 0, so its row starts on the first item of its
                            // portal.
                            positionList.add(0);
                        }
                    }
                }

                @Override
                public void onFailureMain(String error) {
                    // A failure is handled as an empty success, so the completion count still
                    // advances; sortList later drops the empty list, and in mixed mode it adds no
                    // items.
                    onSuccessMain(new ArrayList<PortalContent>(), null);
                }
            }, requestQueue);
        }
        try {
            // Off the main thread, waits until the last expected response has arrived, for at most
            // five seconds, so the host calls getCount and getViewAt on complete lists. Whatever
            // has arrived by then is what gets shown. When no portal list is stored, the load
            // that the feed list starts ends the wait. On the main thread, which delivers the
            // responses, it does not wait.
            for (int i = 0; i < 50 && !isLoaded && Looper.myLooper() != Looper.getMainLooper(); i++) {
                // wait releases the factory lock that the response handlers synchronize on;
                // nothing here calls notify, so each check waits the full 100 ms, at most 50 of
                // them.
                wait(100);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders the portal lists by the orderNumber of their first item, from 0 up to the stored
     * table size. A list whose first orderNumber is outside that range is left out, and so is an
     * empty list.
     */
    private ArrayList<ArrayList<PortalContent>> sortList(ArrayList<ArrayList<PortalContent>> feedArray) {
        ArrayList<ArrayList<PortalContent>> mFeedArray = new ArrayList<ArrayList<PortalContent>>();
        PortalList portalList = preferences.getUrlList();
        // E.g. with stored order numbers 0 to 2 and responses arriving as 2, 0, 1, the result is
        // ordered 0, 1, 2.
        for (int i = 0; i < portalList.getUrlTable().size(); i++) {
            for (ArrayList<PortalContent> tempUrlTableList : feedArray) {
                if (!tempUrlTableList.isEmpty() && tempUrlTableList.get(0).getOrderNumber() == i) {
                    mFeedArray.add(tempUrlTableList);
                }
            }
        }
        return mFeedArray;
    }

    public class DateComparator implements Comparator<PortalContent> {
        @Override
        public int compare(PortalContent o1, PortalContent o2) {
            // Items without a time go last.
            if (o1.getTime() == null || o2.getTime() == null) {
                // E.g. a missing time against a present one gives 1, putting the missing one
                // after; two missing times give 0.
                return (o1.getTime() == null ? 1 : 0) - (o2.getTime() == null ? 1 : 0);
            }
            // Negated so a later time orders before an earlier one.
            return 0 - o1.getTime().compareTo(o2.getTime());
        }
    }


}
