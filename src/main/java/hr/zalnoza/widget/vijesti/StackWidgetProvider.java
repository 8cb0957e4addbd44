/*
 * Receives the widget's broadcasts and turns them into work for the stack's data factory. onUpdate
 * builds each widget's layout: a remote adapter bound to StackWidgetService, a settings button, a
 * per-widget refresh broadcast, and a click template that routes card taps back here as
 * TOAST_ACTION. onReceive dispatches by action. Arrow taps and refresh or update events set
 * StackRemoteViewsFactory's static flags and then call notifyAppWidgetViewDataChanged, which makes
 * the factory's onDataSetChanged read them. Link taps open the article in a viewing activity.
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

public class StackWidgetProvider extends AppWidgetProvider {
    public static final String WIDGET_UPDATE = "hr.zalnoza.widget.vijesti.WIDGET_UPDATE";
    public static final String REFRESH_BUTTON = "hr.zalnoza.widget.vijesti.REFRESH_BUTTON";
    public static final String OPEN_ARTICLE_ACTION = "hr.zalnoza.widget.vijesti.OPEN_ARTICLE_ACTION";
    public static final String OPEN_ARTICLE_URL_EXTRA = "hr.zalnoza.widget.vijesti.OPEN_ARTICLE_URL_EXTRA";
    public static final String REFRESH_ARTICLES_ACTION = "hr.zalnoza.widget.vijesti.REFRESH_ARTICLES_ACTION";
    public static final String TOAST_ACTION = "hr.zalnoza.widget.vijesti.TOAST_ACTION";
    public static final String EXTRA_ITEM = "hr.zalnoza.widget.vijesti.EXTRA_ITEM";
    public static final String POSITION_ITEM = "hr.zalnoza.widget.vijesti.POSITION_ITEM";
    /**
     * Template intent of the last widget set up in onUpdate; the update handler takes the widget id
     * from its extras first, and the refresh handler when the broadcast carries no id.
     */
    public static Intent INTENT;

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        // Stops the service behind the stack when the last widget instance is removed.
        Intent intent = new Intent(context, StackWidgetService.class);
        context.stopService(intent);
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);

        LogS.e("Stack widget", "received " + intent.getAction());

        if (intent.getAction() != null) {
            if (intent.getAction().equals(TOAST_ACTION)) {
                // Defaults to 0 when the tap carries no widget id.
                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

                String clickEvent = intent.getStringExtra(EXTRA_ITEM);

                // The fill-in extra decides the tap: "left" or "right" from an arrow, "url - "
                // plus a link from the image, or text containing "settings".
                if (clickEvent.equals("left") || clickEvent.equals("right")) {
                    // Card position of the tapped arrow, which the factory uses as the portal
                    // index.
                    int viewId = intent.getIntExtra(POSITION_ITEM, 0);
                    // The card's portal steps to its previous or next item; the cached card is rebuilt.
                    StackRemoteViewsFactory.TEMP_ARRAY_POSITION = viewId;
                    // The factory ignores a step that would move outside the portal's list.
                    StackRemoteViewsFactory.TEMP_CHANGE_POSITION = clickEvent.equals("left") ? -1 : 1;
                    StackRemoteViewsFactory.CHANGE_NEWS_POSITION = true;
                    StackRemoteViewsFactory.CHANGE_LIST = true;
                    // Triggers the factory's onDataSetChanged, where the flags set above are
                    // consumed.
                    mgr.notifyAppWidgetViewDataChanged(appWidgetId, R.id.stack_view);
                } else if (clickEvent.contains("url - ")) {
                    Uri newsUri = Uri.parse(clickEvent.substring(6, clickEvent.length()));    //strip "url - " prefix
                    // Only http and https links are opened; a link with any other scheme is
                    // dropped without notice.
                    if (isWebUri(newsUri)) {
                        Intent newsIntent = new Intent(Intent.ACTION_VIEW);
                        newsIntent.setData(newsUri);
                        // A receiver has no activity task of its own, so the started activity
                        // needs FLAG_ACTIVITY_NEW_TASK.
                        newsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Start the activity
                        context.startActivity(newsIntent);
                    }
                } else if (clickEvent.contains("settings")) {
                    Intent settingsIntent = new Intent(context, FeedListOrderActivity.class);

                    // In widget we are not allowing to use intents as usually. We have to force the intent to be a new task. (Android creates a new empty task and immediately launches the activity within the new task)
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Start the activity
                    context.startActivity(settingsIntent);
                }
            } else if (intent.getAction().equals(OPEN_ARTICLE_ACTION)) {
                // Separate open path that takes the link from its own extra, with a null check and
                // the same scheme check.
                final String articleUrl = intent.getStringExtra(OPEN_ARTICLE_URL_EXTRA);
                if (articleUrl != null && isWebUri(Uri.parse(articleUrl))) {
                    final Intent openArticleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(articleUrl));
                    openArticleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(openArticleIntent);
                }

            } else if(intent.getAction().equals(REFRESH_BUTTON)){
                LogS.e("StackWidgetProvider", "REFRESH_BUTTON");


                // Clearing LOADED makes the next onDataSetChanged reload every feed, and
                // CHANGE_LIST drops the cached cards.
                StackRemoteViewsFactory.LOADED = false;
                StackRemoteViewsFactory.CHANGE_LIST = true;

                // The stored template's id is used only when the broadcast has none. A refresh
                // button click carries its own widget's id, set in onUpdate.
                if (INTENT != null && !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                    mgr.notifyAppWidgetViewDataChanged(INTENT.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID), R.id.stack_view);
                    LogS.e("StackWidgetProvider", "intent widgetId: " + INTENT.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));
                } else {
                    int widgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                    LogS.e("StackWidgetProvider", "intent widgetId: " + widgetId);
                    mgr.notifyAppWidgetViewDataChanged(widgetId, R.id.stack_view);
                }
            }else if(intent.getAction().contains("APPWIDGET_DELETED")){
                // A deleted widget sets the first-run preference back to true.
                WidgetApplication.getInstance().getPreferences().setFirstRun(true);
            } else if (intent.getAction().equals(WIDGET_UPDATE) || intent.getAction().contains("APPWIDGET_ENABLED") || intent.getAction().contains("APPWIDGET_UPDATE_OPTIONS")) {
                // Update events reset the arrow target, drop cached cards and force a full reload.
                StackRemoteViewsFactory.TEMP_ARRAY_POSITION = 0;
                StackRemoteViewsFactory.CHANGE_LIST = true;
                StackRemoteViewsFactory.LOADED = false;

                // When INTENT is set, its id wins over the broadcast's, so with several widgets
                // the last one set up is refreshed.
                if (INTENT != null) {
                    mgr.notifyAppWidgetViewDataChanged(INTENT.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID), R.id.stack_view);
                    LogS.e("StackWidgetProvider", "INTENT widgetId: " + INTENT.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));
                } else if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                    int widgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                    LogS.e("StackWidgetProvider", "intent widgetId: " + widgetId);
                    mgr.notifyAppWidgetViewDataChanged(widgetId, R.id.stack_view);
                }
            }
        }

        // Passing every broadcast to the base class lets it dispatch the standard widget actions
        // to onUpdate, onDeleted, onEnabled and onDisabled.
        super.onReceive(context, intent);
    }

    /**
     * The scheme check ignores case, and a URI without a scheme is rejected.
     */
    private static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget id gets its own layout, intents and remote adapter.
        for (int i = 0; i < appWidgetIds.length; i++) {
            LogS.e("StackWidgetProvider", "onUpdate - widgetId: " + appWidgetIds[i]);

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_stack_layout);

            Intent intent = new Intent(context, StackWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Encoding the intent into its own data makes the intents for different widget ids
            // unequal, so the host binds a separate factory per widget.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            Intent intentSettings = new Intent(context, SettingsActivity.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // The settings button opens SettingsActivity directly, without a broadcast.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentSettings, 0);
            rv.setOnClickPendingIntent(R.id.button_settings, pendingIntent);

            Intent refreshIntent = new Intent(REFRESH_BUTTON);
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // The widget id as request code keeps one pending intent per widget, each carrying its
            // own widget's id.
            PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetIds[i], refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.button_refresh, refreshPendingIntent);

            rv.setRemoteAdapter(appWidgetIds[i], R.id.stack_view, intent);
            // empty_view is shown while the adapter reports zero items.
            rv.setEmptyView(R.id.stack_view, R.id.empty_view);

            final Intent toastIntent = new Intent(context, StackWidgetProvider.class);
            toastIntent.setAction(StackWidgetProvider.TOAST_ACTION);
            toastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            // The widget id as request code keeps one template per widget. Card fill-in intents
            // are merged into it, so taps arrive as TOAST_ACTION with this widget's id.
            final PendingIntent toastPendingIntent = PendingIntent.getBroadcast(context, appWidgetIds[i], toastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setPendingIntentTemplate(R.id.stack_view, toastPendingIntent);

            // Overwritten on each pass, so after the loop INTENT holds the last id in
            // appWidgetIds.
            INTENT = toastIntent;
            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
