/*
 * Draws each feed entry as a row with a drag handle, a title and a check box bound to the entry's
 * show flag. It keeps the list reference it is given, so reordering done by the owner appears
 * after notifyDataSetChanged. Check changes go back to the owner through OnItemCheckedHandler with
 * the row position.
 */
package hr.zalnoza.widget.vijesti.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;

import hr.zalnoza.widget.vijesti.R;
import hr.zalnoza.widget.vijesti.model.all.UrlTable;

import java.util.ArrayList;

public class SettingsOrderAdapter extends BaseAdapter {
    ArrayList<UrlTable> feedArray;
    LayoutInflater inflater;
    OnItemCheckedHandler handler;
    public SettingsOrderAdapter(ArrayList<UrlTable> feedArray,Context activity,OnItemCheckedHandler onItemCheckedHandler) {
        this.feedArray = feedArray;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        handler = onItemCheckedHandler;
    }
    @Override
    public int getCount() {
        return feedArray.size();
    }
    @Override
    public Object getItem(int i) {
        feedArray.get(i);
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The id is the entry's order number, not its position; after each drop the ordering
        // screen re-sorts so that order numbers equal positions again.
        return feedArray.get(i).getOrderNumber();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled view is reused only when it carries a ViewHolder tag; otherwise a new row is
        // inflated and its child views are looked up once.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.list_item_checkable, viewGroup, false);

            holder = new ViewHolder();
            holder.dragImage = (ImageView)convertView.findViewById(R.id.drag_handle);
            holder.title = (CheckedTextView)convertView.findViewById(R.id.text);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
            convertView.setTag(holder);
        }
        holder.title.setText(feedArray.get(position).getTitle());
        // A recycled view's old listener is removed first, so setting the box can't report this
        // row's state for the row that view last showed.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(feedArray.get(position).getShow());
        // The listener captures this call's position and is replaced each time the view is
        // rebound, so it reports the row currently shown.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                handler.onItemChacked(position,b);
            }
        });
        return convertView;
    }

    /**
     * Replaces only the list reference; callers still need notifyDataSetChanged to redraw.
     */
    public void updateData(ArrayList<UrlTable> feedList) {
        this.feedArray = feedList;
    }


    private class ViewHolder {
        ImageView dragImage;
        CheckedTextView title;
        CheckBox checkBox;
    }

    public interface OnItemCheckedHandler{
        void onItemChacked(int position, boolean state);
    }
}
