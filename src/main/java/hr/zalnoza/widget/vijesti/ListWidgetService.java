package hr.zalnoza.widget.vijesti;

import android.content.Intent;
import android.widget.RemoteViewsService;

//Service Class koji spaja elemente liste s pobližim djelom koda.
public class ListWidgetService extends RemoteViewsService {
    //instanciranje RemoteViewFactory koji će UPDATE-ati widget
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Creates a new factory for each request, which reads the widget id from the intent.
        return new ListRemoteViewsFactory(this.getApplicationContext(), intent);
    }

}
