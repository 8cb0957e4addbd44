/*
 * Hands the widget host a StackRemoteViewsFactory, built on the application context and the
 * binding intent, for every intent it binds with.
 */
package hr.zalnoza.widget.vijesti;

import android.content.Intent;
import android.widget.RemoteViewsService;

//Service Class koji spaja kartice widgeta s StackRemoteViewsFactory.
public class StackWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new StackRemoteViewsFactory(this.getApplicationContext(), intent);
    }

}
