/*
 * Supplies the cards of a stacked news widget. onDataSetChanged applies any pending arrow step,
 * and on the first call after LOADED is cleared it merges the service's feed list into the stored
 * portal list and requests every portal's RSS. getViewAt then turns the collected entries into
 * RemoteViews. The preferences flag isFeedMixed picks the mode: feedArray holds one entry list per
 * portal and positionList the entry shown for each, while mixedArray holds all entries merged and
 * sorted newest first. The static fields are set by StackWidgetProvider before it asks the host
 * for a data refresh. Methods touching the lists are synchronized on the factory because network
 * callbacks write to them.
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
import hr.zalnoza.widget.vijesti.util.LogS;
import hr.zalnoza.widget.vijesti.util.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import nl.matshofman.saxrssreader.ImageDownloader;

class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Step of -1 or +1 from the provider's arrow handler. onDataSetChanged adds it to the shown
     * entry index of portal TEMP_ARRAY_POSITION, then resets it to 0.
     */
    public static int TEMP_CHANGE_POSITION = 0;
    /**
     * Index into feedArray and positionList of the portal whose arrow was tapped. The provider's
     * update handler resets it to 0.
     */
    public static int TEMP_ARRAY_POSITION = 0;
    /**
     * The provider clears this on refresh or update. While it is false, the next onDataSetChanged
     * reloads all feeds and then sets it true, so later refreshes only apply arrow steps.
     */
    public static boolean LOADED = false;
    public static boolean CHANGE_NEWS_POSITION = false;
    /**
     * When set, the next getViewAt in the current mode empties only that mode's card cache and
     * clears the flag.
     */
    public static boolean CHANGE_LIST = false;

    private final ImageDownloader imageDownloader = new ImageDownloader();
    /**
     * For each received portal list, the index of the entry its card shows. A 0 is appended for
     * each per-portal response.
     */
    private ArrayList<Integer> positionList = new ArrayList<Integer>();
    /**
     * Mixed-mode count of portal responses received. Reaching the visible-portal count ends
     * loading.
     */
    private int numberOfCategorys = 0;
    private ArrayList<ArrayList<PortalContent>> feedArray = new ArrayList<ArrayList<PortalContent>>();
    private ArrayList<PortalContent> mixedArray = new ArrayList<PortalContent>();
    /**
     * Card caches for positions 0 to 9, one cache per mode.
     */
    private RemoteViews[] rvListFeed = new RemoteViews[10];
    private RemoteViews[] rvListMixed = new RemoteViews[10];
    /**
     * Set by the last expected RSS response. The wait loop in parseData polls it.
     */
    private boolean isLoaded = false;
    private Preferences preferences;
    private Context mContext;
    /**
     * Only the spinner's visibility is set on this view and pushed with partiallyUpdateAppWidget,
     * leaving the rest of the widget layout as it is.
     */
    private RemoteViews rvSpinner;
    private RequestQueue requestQueue;
    private AppWidgetManager appWidgetManager;
    private int mAppWidgetId;

    /**
     * Instantiates a new stack remote views factory.
     *
     * @param context the context
     * @param intent  the intent
     */
    public StackRemoteViewsFactory(Context context, Intent intent) {
        preferences = new Preferences(context);
        appWidgetManager = AppWidgetManager.getInstance(context);
        mContext = context;
        requestQueue = Volley.newRequestQueue(context);
        // Falls back to INVALID_APPWIDGET_ID when the service intent carries no widget id.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        rvSpinner = new RemoteViews(mContext.getPackageName(), R.layout.widget_stack_layout);
    }

    @Override
    public void onCreate() {
        BugSenseHandler.initAndStartSession(mContext, "YOUR_BUGSENSE_API_KEY");
    }

    @Override
    public void onDestroy() {
        feedArray.clear();
        // Stops the Volley dispatchers created in the constructor.
        requestQueue.stop();
    }

    @Override
    public synchronized int getCount() {
        // Mixed mode shows at most ten cards: 25 entries give 10 and 4 entries give 4. Per-portal
        // mode shows one card per received portal list, with no cap.
        int value = 10;
        if (preferences.isFeedMixed()){
            if (mixedArray.size() < 10) {
                value = mixedArray.size();
            }
        }else{
            value = feedArray.size();
        }
        return value;
    }

    @Override
    public synchronized RemoteViews getViewAt(int position) {
        LogS.e("WidgetVijesti", "getViewAt " + position);
        // Hides the spinner that onDataSetChanged showed, as soon as the host asks for a card.
        rvSpinner.setViewVisibility(R.id.loading_spinner, View.INVISIBLE);
        appWidgetManager.partiallyUpdateAppWidget(mAppWidgetId, rvSpinner);

        RemoteViews rv = null;

        // Per-portal card only when a non-empty list exists at this position. Otherwise, and in
        // mixed mode with no entries, the last branch returns a blank row.
        if ((!preferences.isFeedMixed()) && (feedArray != null) && (feedArray.size() > position) && (!feedArray.get(position).isEmpty())) {
            if (CHANGE_LIST) {
                for (int i = 0; i < rvListFeed.length; i++) {
                    rvListFeed[i] = null;
                }

                CHANGE_LIST = false;
            }

            if ((rvListFeed != null) && (rvListFeed.length > position) && (rvListFeed[position] != null)) {
                rv = rvListFeed[position];
            } else {
                rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_stack_item);

                // Entry chosen for this portal, 0 at first and moved by arrow taps. For example,
                // positionList [0, 2] shows the third entry of the second portal.
                int newsNumber = positionList.get(position);
                rv.setTextViewText(R.id.widget_item, feedArray.get(position).get(newsNumber).getTitle());

                if (feedArray.get(position).get(newsNumber).getImage() != null) {
                    // The image is downloaded before the card is returned, so this call takes as
                    // long as the download.
                    Bitmap picture = imageDownloader.downloadBitmap(feedArray.get(position).get(newsNumber).getImage());
                    rv.setImageViewBitmap(R.id.widget_image, picture);
                }

                if (feedArray.get(position).get(newsNumber).getLogo() != null) {
                    Bitmap picture = imageDownloader.downloadBitmap(feedArray.get(position).get(newsNumber).getLogo());
                    rv.setImageViewBitmap(R.id.logo_image, picture);
                }

                Bundle extras = new Bundle();
                Intent imageIntent = new Intent();
                // The "url - " prefix lets the provider's TOAST_ACTION handler tell link taps from
                // arrow and settings taps. The handler cuts the first six characters to get the
                // link back.
                extras.putString(StackWidgetProvider.EXTRA_ITEM, "url - " + feedArray.get(position).get(newsNumber).getLink());
                imageIntent.putExtras(extras);

                // Fill-in intents are merged into the pending intent template that the provider
                // sets on the stack view.
                rv.setOnClickFillInIntent(R.id.widget_image, imageIntent);

                // The arrows step through this portal's entries; POSITION_ITEM tells the provider
                // which portal.
                rv.setOnClickFillInIntent(R.id.arrow_left, new Intent().putExtra(StackWidgetProvider.EXTRA_ITEM, "left")
                        .putExtra(StackWidgetProvider.POSITION_ITEM, position));
                rv.setOnClickFillInIntent(R.id.arrow_right, new Intent().putExtra(StackWidgetProvider.EXTRA_ITEM, "right")
                        .putExtra(StackWidgetProvider.POSITION_ITEM, position));

                // Positions from 10 up are not cached and are built anew on every call.
                if (position < rvListFeed.length) {
                    rvListFeed[position] = rv;
                }
            }
        } else if ((preferences.isFeedMixed()) && (mixedArray != null) && (mixedArray.size() != 0) && (mixedArray.get(position) != null)) {
            if (CHANGE_LIST) {
                for (int i = 0; i < rvListMixed.length; i++) {
                    rvListMixed[i] = null;
                }

                CHANGE_LIST = false;
            }

            if ((rvListMixed != null) && (rvListMixed.length > position) && (rvListMixed[position] != null)) {
                rv = rvListMixed[position];
            } else {
                rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_stack_item);

                rv.setTextViewText(R.id.widget_item, mixedArray.get(position).getTitle());

                if (mixedArray.get(position).getImage() != null) {
                    Bitmap picture = imageDownloader.downloadBitmap(mixedArray.get(position).getImage());
                    rv.setImageViewBitmap(R.id.widget_image, picture);
                }

                if (mixedArray.get(position).getLogo() != null) {
                    Bitmap picture = imageDownloader.downloadBitmap(mixedArray.get(position).getLogo());
                    rv.setImageViewBitmap(R.id.logo_image, picture);
                }

                // Mixed cards have no per-portal stepping, so both arrows are hidden.
                rv.setViewVisibility(R.id.arrow_left, View.INVISIBLE);
                rv.setViewVisibility(R.id.arrow_right, View.INVISIBLE);

                Bundle extras = new Bundle();
                Intent imageIntent = new Intent();
                extras.putString(StackWidgetProvider.EXTRA_ITEM, "url - " + mixedArray.get(position).getLink());
                imageIntent.putExtras(extras);

                rv.setOnClickFillInIntent(R.id.widget_image, imageIntent);

                // Positions here stay below ten, the cache length, because getCount caps mixed
                // mode at ten.
                rvListMixed[position] = rv;
            }
        } else {
            // Placeholder row for positions with nothing to show, such as an empty portal list.
            rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_list_row);
        }

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions. With hasStableIds returning true, the host matches cards across
        // refreshes by position.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public synchronized void onDataSetChanged() {
        // Shows the spinner while data is refreshed; getViewAt hides it again.
        rvSpinner.setViewVisibility(R.id.loading_spinner, View.VISIBLE);
        appWidgetManager.partiallyUpdateAppWidget(mAppWidgetId, rvSpinner);

        // Arrow steps are applied only once some portal lists exist.
        if (positionList.size() != 0 && feedArray != null) {
            if (CHANGE_NEWS_POSITION) {
                // The step is kept only if the new index stays inside the portal's list. With 5
                // entries at index 4, a right step to 5 is ignored while a left step gives 3.
                // Either way the request is consumed.
                if (((positionList.get(TEMP_ARRAY_POSITION) + TEMP_CHANGE_POSITION) >= 0)
                        && ((positionList.get(TEMP_ARRAY_POSITION) + TEMP_CHANGE_POSITION) < feedArray.get(TEMP_ARRAY_POSITION).size())) {
                    positionList.set(TEMP_ARRAY_POSITION, positionList.get(TEMP_ARRAY_POSITION) + TEMP_CHANGE_POSITION);
                }
                TEMP_CHANGE_POSITION = 0;
                CHANGE_NEWS_POSITION = false;
            }
        }

        // checkIsThereNewFeed only starts a request, so parseData here reads whatever portal list
        // is already stored.
        if (LOADED == false) {
            checkIsThereNewFeed();
            parseData();
            LogS.d("WidgetVijesti", "calling parseData from onDataSetChanged");
            LOADED = true;
        }
    }

    /**
     * Fetches the service's feed URL list and merges it into the stored portal list. With no list
     * stored, it builds one shown entry per URL, titled by host and numbered in service order,
     * saves it and loads feeds. Otherwise each service URL is matched to a stored entry by host
     * title. A matching entry takes the new URL if it changed, and an unmatched host is appended
     * with the next order number.
     */
    private void checkIsThereNewFeed() {
        WidgetClient.getFeedList(new WidgetClient.GetFeedListHandler() {
            @Override
            public void onSuccessMain(WidgetRoot servisFeedList) {
                PortalList portalList = preferences.getUrlList();
                if (portalList == null) {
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

                    // This branch runs only when no list was stored, so the feeds are loaded now
                    // that one exists.
                    parseData();
                    LogS.d("WidgetVijesti", "calling parseData from checkIsThereNewFeed - onSuccessMain");
                } else {
                    ArrayList<UrlCollection> newUrlCollection = servisFeedList.getUrlCollection();

                    for (int i = 0; i < newUrlCollection.size(); i++) {
                        String portalName = Uri.parse(newUrlCollection.get(i).getUrl()).getHost();
                        portalName = portalName.substring(portalName.startsWith("www.") ? 4 : 0);
                        // j counts the entries compared, so the append below runs only after the
                        // last stored entry was checked without a title match. With no stored
                        // entries the loop body does not run and nothing is appended.
                        int j = 0;
                        for (UrlTable tempUrlTable : portalList.getUrlTable()) {
                            j++;

                            // Same host but a different URL: only the URL changes, and the entry
                            // keeps its order number and show flag.
                            if ((portalName.equals(tempUrlTable.getTitle())) && (!newUrlCollection.get(i).getUrl().equals(tempUrlTable.getUrl()))) {
                                tempUrlTable.setUrl(newUrlCollection.get(i).getUrl());
                                preferences.setUrlList(portalList);
                                break;
                            } else if (portalName.equals(tempUrlTable.getTitle())) {
                                break;
                            }

                            // With 3 stored entries and no match, reaching j == 3 appends the host
                            // with order number 3.
                            if (j >= portalList.getUrlTable().size()) {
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

            @Override
            public void onFailureMain(String error) {
                // On failure the stored list stays unchanged.
                LogS.d("WidgetVijesti", "getFeedList - onFailureMain: " + error);
            }
        }, requestQueue);
    }

    /**
     * Counts the visible portals, starts fresh result lists and requests every portal's RSS.
     * Loading is complete once responses from all visible portals have arrived; a failed portal
     * counts as a response with no entries.
     */
    private synchronized void parseData() {
        final PortalList portalList = preferences.getUrlList();

        if (portalList != null) {
            int numberOfVisiblePortals = 0;
            for (UrlTable tempUrlTable : portalList.getUrlTable()) {
                if (tempUrlTable.getShow()) {
                    numberOfVisiblePortals++;
                }
            }

            // New lists and counts are set before the requests so that the callbacks only add to
            // the fresh ones.
            mixedArray = new ArrayList<PortalContent>();
            feedArray = new ArrayList<ArrayList<PortalContent>>();
            positionList = new ArrayList<Integer>();
            numberOfCategorys = 0;
            isLoaded = false;

            final int finalNumberOfVisiblePortals = numberOfVisiblePortals;
            RssPortalClient.getRssPortal(portalList.getUrlTable(), new RssPortalClient.GetRssPortalHandler() {
                @Override
                public void onSuccessMain(ArrayList<PortalContent> rssPortalContent, String portalName) {
                    // Responses come on the main thread and on RSS worker threads, while the host
                    // reads the lists on its own thread.
                    synchronized (StackRemoteViewsFactory.this) {
                        if (preferences.isFeedMixed()) {
                            mixedArray.addAll(rssPortalContent);
                            numberOfCategorys++;

                            // With 3 visible portals, the third response sorts the merged entries
                            // newest first and marks loading done. The counter is reset for the
                            // next load.
                            if (finalNumberOfVisiblePortals == numberOfCategorys) {
                                Collections.sort(mixedArray, new DateComparator());
                                numberOfCategorys = 0;
                                isLoaded = true;
                            }

                        } else {
                            feedArray.add(rssPortalContent);

                            // Lists are ordered only once all visible portals have answered.
                            // sortList also drops empty lists, so feedArray can shrink at this
                            // point.
                            if (finalNumberOfVisiblePortals == feedArray.size()) {
                                feedArray = sortList(feedArray);
                                isLoaded = true;
                            }

                            // One 0 per response, appended after any sort above.
                            positionList.add(0);
                        }
                    }
                }

                @Override
                public void onFailureMain(String error) {
                    onSuccessMain(new ArrayList<PortalContent>(), null);
                }
            }, requestQueue);
        }

        // Off the main thread, give the asynchronous feed requests up to five seconds to complete
        // before the widget is redrawn. On the main thread, which delivers their responses, there
        // is no wait.
        try {
            // wait releases this object's monitor, so the synchronized callbacks can add results
            // during each 100 ms pause. Fifty pauses make the five seconds.
            for (int i = 0; i < 50 && !isLoaded && Looper.myLooper() != Looper.getMainLooper(); i++) {
                wait(100);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sorts in descending getTime order by negating the natural comparison, entries without a
     * time last.
     */
    public class DateComparator implements Comparator<PortalContent> {

        @Override
        public int compare(PortalContent lhs, PortalContent rhs) {
            // Entries without a time go last.
            if (lhs.getTime() == null || rhs.getTime() == null) {
                // Lhs without a time and rhs with one gives 1 - 0 = 1, so lhs sorts after. Two
                // entries without times compare equal.
                return (lhs.getTime() == null ? 1 : 0) - (rhs.getTime() == null ? 1 : 0);
            }
            // Negated so that a later time sorts first.
            return 0 - lhs.getTime().compareTo(rhs.getTime());
        }

    }

    /**
     * Orders portal lists by the order number of their first entry, from 0 to the stored list size
     * minus one. A list whose number matches none of these is dropped, and so is an empty list.
     */
    private ArrayList<ArrayList<PortalContent>> sortList(ArrayList<ArrayList<PortalContent>> arrayList) {
        ArrayList<ArrayList<PortalContent>> sortedArrayList = new ArrayList<ArrayList<PortalContent>>();

        // The stored list is read only for its size.
        PortalList portalList = preferences.getUrlList();

        // The outer loop runs over order numbers 0 to n-1, so first-entry numbers [2, 0, 1] come
        // out as [0, 1, 2]. Two lists with the same number are both kept, in input order.
        for (int i = 0; i < portalList.getUrlTable().size(); i++) {
            for (ArrayList<PortalContent> tempUrlTableList : arrayList) {
                if (!tempUrlTableList.isEmpty() && tempUrlTableList.get(0).getOrderNumber() == i) {
                    sortedArrayList.add(tempUrlTableList);
                }
            }
        }

        return sortedArrayList;
    }

}
