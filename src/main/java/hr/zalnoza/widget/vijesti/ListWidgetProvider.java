/*
 * Handles the widget's broadcasts and builds its layout. onUpdate wires each widget to
 * ListWidgetService for its rows, to the settings screen, to a per-widget refresh broadcast, and
 * to a TOAST_ACTION template that row taps fill in with an article link. onReceive opens http or
 * https links from those taps or from OPEN_ARTICLE_ACTION. On refresh or update broadcasts it
 * resets the static flags of ListRemoteViewsFactory and calls notifyAppWidgetViewDataChanged, so
 * the factory's onDataSetChanged fetches again. When the last widget is removed, the list service
 * is stopped.
 */
package hr.zalnoza.widget.vijesti;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import hr.zalnoza.widget.vijesti.activity.FeedListOrderActivity;
import hr.zalnoza.widget.vijesti.activity.SettingsActivity;
import hr.zalnoza.widget.vijesti.util.LogS;
import hr.zalnoza.widget.vijesti.util.WidgetApplication;

public class ListWidgetProvider extends AppWidgetProvider {
    public static final String WIDGET_UPDATE = "hr.zalnoza.widget.vijesti.WIDGET_UPDATE"; //akcije namjeru
    public static final String TOAST_ACTION = "hr.zalnoza.widget.vijesti.TOAST_ACTION";
    /**
     * Action of the per-widget refresh button broadcast built in onUpdate.
     */
    public static final String REFRESH_BUTTON = "hr.zalnoza.widget.vijesti.REFRESH_BUTTON";
    /**
     * Extra holding the tap text: "url - " followed by a link, or text containing "settings".
     */
    public static final String EXTRA_ITEM = "hr.zalnoza.widget.vijesti.EXTRA_ITEM"; //dodatne namjere
    public static final String POSITION_ITEM = "hr.zalnoza.widget.vijesti.POSITION_ITEM";
    /**
     * Action and extra for opening an article URL given as is, with no "url - " prefix.
     */
    public static final String OPEN_ARTICLE_ACTION = "hr.zalnoza.widget.vijesti.OPEN_ARTICLE_ACTION";
    public static final String OPEN_ARTICLE_URL_EXTRA = "hr.zalnoza.widget.vijesti.OPEN_ARTICLE_URL_EXTRA";
    public static final String REFRESH_ARTICLES_ACTION = "hr.zalnoza.widget.vijesti.REFRESH_ARTICLES_ACTION";
    /**
     * Holds the last toast intent built in onUpdate. When set, update broadcasts, and refresh
     * broadcasts that carry no widget id, take the widget id from it, so they address the most
     * recently updated widget. Being static, it is lost when the process ends.
     */
    private static Intent INTENT;

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        // When the last widget is removed, stop the service
        Intent serviceIntent = new Intent(context, ListWidgetService.class);
        context.stopService(serviceIntent);
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    //Glavna metoda koja obrađuje namjere
    @Override
    public void onReceive(Context context, Intent intent) {
        final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        LogS.e("ListWidgetProvider", "onReceive - " + intent.getAction());
        LogS.e("ListWidgetProvider", "jel update: " + WIDGET_UPDATE.equals(intent.getAction()));
        if (intent.getAction() != null) {
            if (intent.getAction().equals(TOAST_ACTION)) {
                final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
                final String clickEvent = intent.getStringExtra(EXTRA_ITEM);
                if (clickEvent == null) {
                    // nothing to open
                } else if(clickEvent.contains("url - ")) {
                    Uri articleUri = Uri.parse(clickEvent.substring(6,clickEvent.length()));
                    // Only http and https links are opened in a viewer; other schemes are ignored.
                    if (isWebUri(articleUri)) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(articleUri);
                        // NEW_TASK is needed to start an activity from a receiver context.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                } else if(clickEvent.contains("settings")) {
                    Intent i = new Intent(context, FeedListOrderActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            } else if (intent.getAction().equals(OPEN_ARTICLE_ACTION)) {
                String url = intent.getStringExtra(OPEN_ARTICLE_URL_EXTRA);
                if (url != null) {
                    Uri articleUri = Uri.parse(url);
                    if (isWebUri(articleUri)) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, articleUri);
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(browserIntent);
                    }
                }
            } else if (intent.getAction().equals(REFRESH_BUTTON)) {
                LogS.e("ListWidgetProvider", "REFRESH_BUTTON");
                // Makes the next onDataSetChanged fetch again and the next getViewAt drop the
                // cached rows.
                ListRemoteViewsFactory.LOADED = false;
                ListRemoteViewsFactory.CHANGE_LIST = true;
                // A broadcast with no widget id uses the id stored by the last onUpdate; the
                // refresh buttons built in onUpdate carry their own id.
                if (INTENT != null && !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                    int widgetId = INTENT.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                    LogS.e("ListWidgetProvider", "INTENT widgetId: " + widgetId);
                    mgr.notifyAppWidgetViewDataChanged(widgetId, R.id.list_view);
                } else {
                    int widgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                    LogS.e("ListWidgetProvider", "intent widgetId: " + widgetId);
                    mgr.notifyAppWidgetViewDataChanged(widgetId, R.id.list_view);
                }
            } else if (intent.getAction().contains("APPWIDGET_DELETED")) {
                WidgetApplication.getInstance().getPreferences().setFirstRun(true);
            } else if (intent.getAction().equals(WIDGET_UPDATE) || intent.getAction().contains("APPWIDGET_ENABLED") || intent.getAction().contains("APPWIDGET_UPDATE")) {
                LogS.e("ListWidgetProvider", "WIDGET_UPDATE");
                // Resets which portal row a later step applies to, then forces a fetch and a cache
                // drop as a refresh does.
                ListRemoteViewsFactory.TEMP_ARRAY_POSITION = 0;
                ListRemoteViewsFactory.LOADED = false;
                ListRemoteViewsFactory.CHANGE_LIST = true;
                // Here the stored id wins over the broadcast's own id, which is used only before
                // any onUpdate in this process.
                if (INTENT != null) {
                    int widgetId = INTENT.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                    LogS.e("ListWidgetProvider", "INTENT widgetId: " + widgetId);
                    mgr.notifyAppWidgetViewDataChanged(widgetId, R.id.list_view);
                } else if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                    int widgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                    LogS.e("ListWidgetProvider", "intent widgetId: " + widgetId);
                    mgr.notifyAppWidgetViewDataChanged(widgetId, R.id.list_view);
                }
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        LogS.e("ListWidgetProvider", "onUpdate");
        // Each widget gets its own service intent, buttons and tap template.
        for (int i = 0; i < appWidgetIds.length; ++i) {
            Intent intent = new Intent(context, ListWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Putting the intent's own URI in its data makes intents for different widget ids
            // unequal, so the host binds a separate factory per widget instead of reusing one.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            Intent intentSettings = new Intent(context, SettingsActivity.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Request code 0 with no flags, so every widget shares one settings PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentSettings, 0);
            RemoteViews rv = new RemoteViews(context.getPackageName(),
                    R.layout.widget_list_layout);
            rv.setOnClickPendingIntent(R.id.button_settings, pendingIntent);
            Intent fillInIntent = new Intent(REFRESH_BUTTON);
            fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // The widget id as request code gives each widget its own PendingIntent, holding its
            // own id.
            PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetIds[i], fillInIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.button_refresh, refreshPendingIntent);
            rv.setRemoteAdapter(appWidgetIds[i], R.id.list_view, intent);
            // empty_view is shown while the adapter reports no rows.
            rv.setEmptyView(R.id.list_view, R.id.empty_view);
            Intent toastIntent = new Intent(context, ListWidgetProvider.class);
            toastIntent.setAction(ListWidgetProvider.TOAST_ACTION);
            toastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent toastPendingIntent = PendingIntent.getBroadcast(context, appWidgetIds[i],
                    toastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The fill-in intents that getViewAt sets on rows are merged into this template,
            // adding the "url - " extra.
            rv.setPendingIntentTemplate(R.id.list_view, toastPendingIntent);
            // Overwritten for each widget, so after the loop it holds the id of the last widget
            // updated.
            INTENT = toastIntent;
            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * The scheme check ignores case; a URI with no scheme has a null scheme and is rejected.
     */
    private static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return scheme != null
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

}
