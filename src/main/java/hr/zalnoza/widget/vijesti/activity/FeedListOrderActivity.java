/*
 * Lets the user reorder the feed sources stored in Preferences and switch each one on or off.
 * onCreate loads the stored list, sorts it by order number and gives that same list to the
 * adapter. Dragging a row renumbers the entries in place and re-sorts them, and checking a box
 * sets an entry's show flag through onItemChacked. Nothing is written back until onPause stores
 * the edited list through Preferences.
 */
package hr.zalnoza.widget.vijesti.activity;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.view.MenuItem;

import com.mobeta.android.dslv.DragSortListView;

import hr.zalnoza.widget.vijesti.R;
import hr.zalnoza.widget.vijesti.adapter.SettingsOrderAdapter;
import hr.zalnoza.widget.vijesti.model.all.PortalList;
import hr.zalnoza.widget.vijesti.model.all.UrlTable;
import hr.zalnoza.widget.vijesti.util.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FeedListOrderActivity extends ListActivity implements SettingsOrderAdapter.OnItemCheckedHandler {
        private Preferences preferences;
        private SettingsOrderAdapter adapter;
        private ArrayList<UrlTable> feedArray;
        private PortalList feedList;
        private int[] idList;

        /**
         * Sorts entries by ascending order number; equal numbers compare as 0, so the stable
         * Collections.sort keeps their current relative order.
         */
        public class CustomComparator implements Comparator<UrlTable> {
            @Override
            public int compare(UrlTable o1, UrlTable o2) {
                return Integer.valueOf(o1.getOrderNumber()).compareTo(Integer.valueOf(o2.getOrderNumber()));
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_feedlistorder);

            idList = getIntent().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_ID);
            preferences = new Preferences(this);
            feedList = preferences.getUrlList();
            feedArray = feedList.getUrlTable();

            // After this sort, list position equals rank, which the drop handler relies on when it
            // compares order numbers with positions.
            Collections.sort(feedArray,new CustomComparator());

            adapter = new SettingsOrderAdapter(feedArray,this,this);
            setListAdapter(adapter);

            // getListView is overridden below to cast, so the layout's list must be a
            // DragSortListView or this throws ClassCastException.
            DragSortListView lv = getListView();
            lv.setDropListener(onDrop);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setTitle("Povratak");
            getActionBar().setDisplayShowHomeEnabled(false);
        }

        @Override
        protected void onPause() {
            // Runs on every pause, so the current order and show flags are stored each time the
            // screen is left.
            feedList.setUrlTable(feedArray);
            preferences.setUrlList(feedList);
            super.onPause();
        }
        @Override
        public void onItemChacked(int position, boolean state) {
            // position indexes feedArray, the same list the adapter draws row i from, so the flag
            // lands on the tapped entry.
            feedArray.get(position).setShow(state);
        }

        @Override
        public DragSortListView getListView() {
            return (DragSortListView) super.getListView();
        }

        /**
         * Moves one entry from rank from to rank to and shifts the entries in between by one,
         * assuming order numbers are exactly the positions 0..n-1. Example with A0 B1 C2 D3,
         * drop(1,3): B becomes 3, C and D drop to 1 and 2, and the sort gives A C D B.
         */
        private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                if (from != to) {
                    if(from < to) {
                        for (UrlTable tempUrlTable : feedArray) {
                            if (tempUrlTable.getOrderNumber() == from) {
                                tempUrlTable.setOrderNumber(to);
                            } else {
                                if (tempUrlTable.getOrderNumber() > from && tempUrlTable.getOrderNumber() <= to) {
                                    tempUrlTable.setOrderNumber(tempUrlTable.getOrderNumber() - 1);
                                }
                            }
                        }
                    }else{
                        // Moving up, e.g. drop(3,1) on A0 B1 C2 D3: D becomes 1, B and C rise to 2
                        // and 3, giving A D B C.
                        for (UrlTable tempUrlTable : feedArray) {
                            if (tempUrlTable.getOrderNumber() == from) {
                                tempUrlTable.setOrderNumber(to);
                            } else {
                                if (tempUrlTable.getOrderNumber() >= to && tempUrlTable.getOrderNumber() < from) {
                                    tempUrlTable.setOrderNumber(tempUrlTable.getOrderNumber() + 1);
                                }
                            }
                        }
                    }
                    // The re-sort puts feedArray back in rank order, so positions match order
                    // numbers again before the next drop.
                    Collections.sort(feedArray, new CustomComparator());
                    adapter.updateData(feedArray);
                    adapter.notifyDataSetChanged();
                }
            }
        };

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case android.R.id.home: {
                    this.finish();
                    return true;
                }
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
    }
