/*
 * The helpers run in a set order: place gives a factory, load fills it, and only then do row, text
 * and hasPicture read its views. refresh and tap look up pending intents that the provider
 * registered under the widget's id, which widgetId reads back from the factory, so both need a
 * placed widget. Every helper that sends something idles the main looper afterwards, so receivers
 * have run before the caller checks any result.
 */
package hr.zalnoza.widget.vijesti;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import hr.zalnoza.widget.vijesti.util.WidgetApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Does the launcher's part, for the tests and the start: places a widget, binds its service with
 * the widget's id, runs the factory and shows its rows.
 */
class Launcher {

    /** The app's stored settings outlive a test, as its instance does: each test starts from none. */
    static void clearPreferences() {
        // commit writes before it returns, so the cleared settings are in place before a test
        // builds its own Preferences.
        WidgetApplication.getInstance().getApplicationContext()
                .getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Registers a widget of the given provider and layout with the shadow AppWidgetManager, then
     * builds the service with an intent that carries that widget's id and asks it for a factory.
     * onCreate is called as a host calls it before the first load; the factory has no rows until
     * load runs.
     */
    static RemoteViewsService.RemoteViewsFactory place(Class<? extends AppWidgetProvider> provider, int layout,
                                                      Class<? extends RemoteViewsService> service) {
        Context context = RuntimeEnvironment.getApplication();
        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(provider, layout);
        Intent intent = new Intent(context, service).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(service, intent).create().get().onGetViewFactory(intent);
        factory.onCreate();
        return factory;
    }

    /**
     * Runs onDataSetChanged and then getCount on a thread of their own, as the host's binder thread
     * does, while this thread runs the main looper; returns the count that the host reads.
     */
    static int load(final RemoteViewsService.RemoteViewsFactory factory) throws InterruptedException {
        // Stays -1 if the host thread throws before getCount returns, so a failed load shows up as
        // a count of -1.
        final int[] count = {-1};
        Thread host = new Thread(() -> {
            factory.onDataSetChanged();
            count[0] = factory.getCount();
        });
        host.start();
        // Idling between short joins lets work that the loader posts to the main looper run; a
        // single join would hang whenever the loader waits on such work.
        while (host.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            host.join(20);
        }
        return count[0];
    }

    /**
     * Inflates the factory's RemoteViews for the position into a new View under a throwaway
     * parent; each call builds a fresh view that reflects the latest load.
     */
    static View row(RemoteViewsService.RemoteViewsFactory factory, int position) {
        Context context = RuntimeEnvironment.getApplication();
        return factory.getViewAt(position).apply(context, new FrameLayout(context));
    }

    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // null when the row has no such view, so callers can ask for an optional field.
        return view == null ? null : view.getText().toString();
    }

    static boolean hasPicture(View row, int id) {
        // The id must name an ImageView in the row; a non-null drawable means a picture was set on
        // it.
        return ((ImageView) row.findViewById(id)).getDrawable() != null;
    }

    /** Delivers a broadcast and runs its receiver on the main looper. */
    static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int widgetId(RemoteViewsService.RemoteViewsFactory factory) {
        // Reads the factory's private field by name, so renaming mAppWidgetId breaks refresh and
        // tap.
        return ReflectionHelpers.getField(factory, "mAppWidgetId");
    }

    /** Presses a widget's refresh button: sends the pending intent that its layout holds. */
    static void refresh(RemoteViewsService.RemoteViewsFactory factory) throws PendingIntent.CanceledException {
        // With FLAG_NO_CREATE this returns null, and send then throws, unless the provider already
        // made a broadcast with this request code and an equal REFRESH_BUTTON intent.
        PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), widgetId(factory),
                new Intent(ListWidgetProvider.REFRESH_BUTTON), PendingIntent.FLAG_NO_CREATE).send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a row's fill-in intent through the widget's row template, as a tap on that view does. */
    static void tap(Class<? extends AppWidgetProvider> provider, RemoteViewsService.RemoteViewsFactory factory, Intent fillIn)
            throws PendingIntent.CanceledException {
        Context context = RuntimeEnvironment.getApplication();
        PendingIntent template = PendingIntent.getBroadcast(context, widgetId(factory),
                new Intent(context, provider).setAction(ListWidgetProvider.TOAST_ACTION), PendingIntent.FLAG_NO_CREATE);
        // send merges the fill-in's extras into the template, as the host does on a click.
        template.send(context, 0, fillIn);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fill-in intent that a click on the view merges into the widget's template. */
    static Intent fillIn(RemoteViews row, int id) {
        // Walks the RemoteViews' private action list for the click response set on this view id;
        // the field and class names are the framework's own, so this ties the helper to the
        // framework the tests run on.
        for (Object action : (List<?>) ReflectionHelpers.getField(row, "mActions")) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")
                    && (int) ReflectionHelpers.getField(action, "mViewId") == id) {
                return ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
            }
        }
        return null;
    }
}
