/*
 * Fetches one fixed JSON document through the given Volley queue, maps it with Gson onto
 * WidgetRoot and hands it to GetFeedListHandler; a Volley error is passed on as its text instead.
 */
package hr.zalnoza.widget.vijesti.api;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import hr.zalnoza.widget.vijesti.model.all.WidgetRoot;

import org.json.JSONObject;

public class WidgetClient {
    /**
     * Returns at once; the handler is called later, when the queue delivers the response or the
     * final error after retries.
     */
    public static void getFeedList(final GetFeedListHandler handler, RequestQueue requestQueue){
        String url = "http://showcase.24sata.hr/styriamobile/styriawidget.json";
        Log.d("WidgetVijesti - req getFeedList", url);
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("WidgetVijesti - response getFeedList", "...");
                        WidgetRoot widgetRoot = new Gson().fromJson(response.toString(), WidgetRoot.class);
                        handler.onSuccessMain(widgetRoot);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.onFailureMain(error.toString());
                    }
                });
        // Uses the same policy as the portal requests: an 8000 ms first timeout, 3 retries and a
        // multiplier of 1.0.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 3, 1.0f));
        requestQueue.add(getRequest);
    }
    public interface GetFeedListHandler{
        void onSuccessMain(WidgetRoot widgetRoot);
        void onFailureMain(String message);
    }
}
