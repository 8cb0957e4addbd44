/*
 * Starts one fetch for each feed entry whose show flag is set and turns each result into a list of
 * PortalContent stamped with that entry's logo and order number. URLs with one of two markers are
 * fetched as JSON through the given Volley queue and mapped from Gson models, and any other URL is
 * read as RSS on a new thread. Each feed reports separately through GetRssPortalHandler. Requests
 * run in parallel, so results arrive in no fixed order, and the order number is what lets callers
 * sort them.
 */
package hr.zalnoza.widget.vijesti.api;

import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import hr.zalnoza.widget.vijesti.model.all.PortalContent;
import hr.zalnoza.widget.vijesti.model.all.UrlTable;
import hr.zalnoza.widget.vijesti.model.dvadesetcetirisata.FrontPage;
import hr.zalnoza.widget.vijesti.model.dvadesetcetirisata.Snake;
import hr.zalnoza.widget.vijesti.model.vecernji.ArticleDetails;
import hr.zalnoza.widget.vijesti.model.vecernji.FrontPageHolder;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import nl.matshofman.saxrssreader.RssFeed;
import nl.matshofman.saxrssreader.RssItem;
import nl.matshofman.saxrssreader.RssReader;

import org.json.JSONObject;

public class RssPortalClient {
    /**
     * Returns at once. Hidden entries start no request and produce no callback, so callers get
     * callbacks per shown entry, not per list entry.
     */
    public static void getRssPortal(final ArrayList<UrlTable> rssUrls, final GetRssPortalHandler handler, RequestQueue requestQueue){
        for(int i=0; i<rssUrls.size();i++) {
            // A final copy of i, because the anonymous listeners and the thread read the entry
            // long after the loop has moved on.
            final int position = i;
            String url = "";
            JsonObjectRequest getRequest;
            Log.d("WidgetVijesti - req getRssPortal", rssUrls.get(position).getUrl());
            // The marker test is a substring match anywhere in the URL, and this branch is tried
            // first, so a URL that contains both markers goes here.
            if(rssUrls.get(position).getUrl().contains("vecernji")&&  rssUrls.get(position).getShow()){
                url = rssUrls.get(position).getUrl();
                getRequest = new JsonObjectRequest(Request.Method.GET,url,null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("WidgetVijesti - response getRssPortal", "...");
                                // The response object is turned back into a string so Gson can map
                                // it onto the model classes.
                                FrontPageHolder frontPageholder= new Gson().fromJson(response.toString(), FrontPageHolder.class);
                                ArrayList<PortalContent> vecernjiPortal = new ArrayList<PortalContent>();
                                for(int i = 0; i<frontPageholder.getArticles().size();i++) {
                                    PortalContent content = new PortalContent();
                                    // The image address and the link are built by joining a fixed
                                    // base to the article's image key and its relative path.
                                    content.setImage("http://vecernji.hr/api/public/image-variation/" + frontPageholder.getArticles().get(i).getImage() + "/540x270");
                                    content.setTitle(frontPageholder.getArticles().get(i).getTitle());
                                    content.setPortal("vecernji.hr");
                                    content.setLink("http://vecernji.hr" + frontPageholder.getArticles().get(i).getUrl());
                                    content.setLogo(rssUrls.get(position).getLogo());
                                    content.setOrderNumber(rssUrls.get(position).getOrderNumber());
                                    // publish_date is in seconds and Date takes milliseconds, so a
                                    // value of 5 becomes 5000 ms.
                                    content.setTime(new Date(frontPageholder.getArticles().get(i).getPublish_date()*1000L));
                                    vecernjiPortal.add(content);
                                }
                                handler.onSuccessMain(vecernjiPortal,"vecernji.hr");
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Only the error text is passed on, and no items are delivered for
                                // this feed.
                                handler.onFailureMain(error.toString());
                            }
                        });

                // The first attempt times out after 8000 ms, with up to 3 retries. With a
                // multiplier of 1.0, Volley adds the current timeout to itself on each retry, so
                // the attempts wait 8, 16, 32 and 64 seconds.
                getRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 3, 1.0f));
                requestQueue.add(getRequest);
            }else if(rssUrls.get(position).getUrl().contains("24sata")&&  rssUrls.get(position).getShow()){
                url = rssUrls.get(position).getUrl();
                getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                FrontPage frontPage = new Gson().fromJson(response.toString(), FrontPage.class);
                                ArrayList<PortalContent> dvadesetcetiriPortal = new ArrayList<PortalContent>();
                                for(int i = 0; i<frontPage.getSnake().size(); i++){
                                    PortalContent content = new PortalContent();
                                    // Each item is built inside its own try, so an item that
                                    // throws, such as one with no image object, is left out while
                                    // the rest of the feed still arrives.
                                    try {
                                        content.setImage(frontPage.getSnake().get(i).getImage().getMedium());
                                        content.setTitle(frontPage.getSnake().get(i).getTitle());
                                        content.setPortal("24sata.hr");
                                        content.setOrderNumber(rssUrls.get(position).getOrderNumber());
                                        content.setLink("http://www.24sata.hr" + frontPage.getSnake().get(i).getUrl());
                                        content.setLogo(rssUrls.get(position).getLogo());
                                        // A date that fails to parse leaves time null, but the
                                        // item is still kept.
                                        Date date = null;
                                        try {
                                            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(frontPage.getSnake().get(i).getPublish_date());
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        content.setTime(date);
                                        dvadesetcetiriPortal.add(content);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                // The portal name passed here is a fixed label, the same one set
                                // on every item.
                                handler.onSuccessMain(dvadesetcetiriPortal,"24sata.hr");
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                handler.onFailureMain(error.toString());
                            }
                        });
                getRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 3, 1.0f));
                requestQueue.add(getRequest);
            }else if(rssUrls.get(position).getShow()){
                // The RSS read is a blocking network call, so it runs on its own thread, and the
                // handler is then called from that thread rather than the main one.
                Thread thread = new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try
                        {
                            // A bad URL, a network error or a parse error lands in the outer catch
                            // and fails the whole feed.
                            RssFeed feed = RssReader.read(new URL(rssUrls.get(position).getUrl()));
                            ArrayList<RssItem> rssItems = feed.getRssItems();
                            ArrayList<PortalContent> rssPortalContent = new ArrayList<PortalContent>();
                            String portalName = null;
                            for (int i = 0; i < rssItems.size(); i++) {
                                PortalContent content = new PortalContent();
                                content.setTitle(rssItems.get(i).getTitle());
                                content.setLogo(rssUrls.get(position).getLogo());
                                content.setLink(rssItems.get(i).getLink());
                                content.setOrderNumber(rssUrls.get(position).getOrderNumber());
                                content.setTime(rssItems.get(i).getPubDate());
                                // Without an image element, the first img src in the description
                                // is used: <img src="a.jpg"> gives a.jpg. Without one, or on an
                                // exception, the image stays null.
                                if(rssItems.get(i).getImage() != null){
                                    content.setImage(rssItems.get(i).getImage());
                                }else{
                                    try{
                                        String description = rssItems.get(i).getDescription();
                                        if(description.contains("img src=\"")){
                                            // 9 is the length of the text img src=" itself, so the
                                            // substring starts at the first character of the
                                            // address.
                                            description = description.substring(description.indexOf("img src=\"")+9);
                                            description = description.substring(0,description.indexOf("\""));
                                            content.setImage(description);
                                        }
                                    }catch (Exception e){
                                        //todo nadji image
                                    }
                                }
                                // For a few image hosts, a size or flag token in the image URL is
                                // swapped for another; the chain is else-if, so at most one swap
                                // applies.
                                if(content.getImage() != null && content.getImage().contains("gastro") && content.getImage().contains("flag=14")){
                                    content.setImage(content.getImage().replace("flag=14","flag=2"));
                                }else if(content.getImage() != null && content.getImage().contains("goal.com") && content.getImage().contains("thumb")){
                                    content.setImage(content.getImage().replace("thumb","heroa"));
                                }else if(content.getImage() != null && content.getImage().contains("zdravakrava.hr") && content.getImage().contains("72x72")){
                                    content.setImage(content.getImage().replace("72x72","450x300"));
                                }else if(content.getImage() != null && content.getImage().contains("budi.in") && content.getImage().contains("150x100")){
                                    content.setImage(content.getImage().replace("150x100","405x270"));
                                }else if(content.getImage() != null && content.getImage().contains("klokanica.hr") && content.getImage().contains("185x123")){
                                    content.setImage(content.getImage().replace("185x123","469x313"));
                                }

                                portalName = Uri.parse(rssUrls.get(position).getUrl()).getHost();
                                portalName = portalName.substring(portalName.startsWith("www.") ? 4 : 0);
                                content.setPortal(portalName);
                                rssPortalContent.add(content);
                            }
                            // With an empty feed the loop never runs, so the handler gets an empty
                            // list and a null portal name.
                            handler.onSuccessMain(rssPortalContent,portalName);
                        }catch (Exception e)
                        {
                            // Errors here are logged and reported through onFailureMain.
                            e.printStackTrace();
                            Log.e("ispis",""+e.toString());
                            handler.onFailureMain(e.toString());
                        }
                    }
                });
                thread.start();
            }
        }
    }
    /**
     * Implementations get one call for each shown feed, and the name is the same portal label that
     * is set on each item.
     */
    public interface GetRssPortalHandler{
        void onSuccessMain(ArrayList<PortalContent> rssPortalContents, String portalName);
        void onFailureMain(String message);
    }
}
