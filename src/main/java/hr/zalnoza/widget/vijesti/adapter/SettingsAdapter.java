/*
 * Supplies the two rows of the settings list. Row 0 picks the feed mode with two radio buttons
 * that write Preferences.setFeedMixed, and row 1 is a button that opens FeedListOrderActivity.
 * isPortalDisabled mirrors the stored mode, and a mode change calls notifyDataSetChanged so row 1
 * is rebuilt enabled or disabled to match.
 */
package hr.zalnoza.widget.vijesti.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import hr.zalnoza.widget.vijesti.R;
import hr.zalnoza.widget.vijesti.activity.FeedListOrderActivity;
import hr.zalnoza.widget.vijesti.util.Preferences;

public class SettingsAdapter extends BaseAdapter{

    LayoutInflater inflater;
    Context context;
    Preferences preferences;
    /**
     * True exactly when the mixed-feed setting is on, and in that case the ordering button is
     * drawn disabled.
     */
    private boolean isPortalDisabled;
    public SettingsAdapter(Context context, Preferences preferences){
        this.context = context;
        this.preferences = preferences;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (preferences.isFeedMixed()) {
            isPortalDisabled = true;
        } else {
            isPortalDisabled = false;
        }
    }

    @Override
    public int getCount() {
        // Always two rows, matching the two cases handled in getView.
        return 2;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, because the rows have no data objects behind them.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // Both rows are inflated fresh on every call and convertView is ignored, so each refresh
        // builds the row from the current state.
        if(i==0){
            view = inflater.inflate(R.layout.list_item_onoff, parent, false);
            RadioGroup radioOnnOff = (RadioGroup)view.findViewById(R.id.radioGroup);
            RadioButton radioPortal = (RadioButton)view.findViewById(R.id.radioButton_portal);
            RadioButton radioVrijeme = (RadioButton)view.findViewById(R.id.radioButton_vrijeme);
            // The radio state is read from Preferences rather than isPortalDisabled; the two agree
            // because every click updates both.
            if(preferences.isFeedMixed()){
                radioPortal.setChecked(true);
            }else {
                radioVrijeme.setChecked(true);
            }
            View.OnClickListener radiolistener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioButton rb = (RadioButton) v;
                    switch (rb.getId()) {
                        case R.id.radioButton_portal: {
                            // Stores the setting, updates the flag, then refreshes so row 1 picks
                            // up its new enabled state.
                            preferences.setFeedMixed(true);
                            isPortalDisabled = true;
                            doListRefresh();

                            break;
                        }
                        case R.id.radioButton_vrijeme: {
                            preferences.setFeedMixed(false);
                            isPortalDisabled = false;
                            doListRefresh();
                            break;
                        }
                    }
                }
            };
            radioPortal.setOnClickListener(radiolistener);
            radioVrijeme.setOnClickListener(radiolistener);
        }
        else if(i==1) {
            view = inflater.inflate(R.layout.list_item_button, parent, false);
            TextView button = (TextView) view.findViewById(R.id.textView1);

            // A disabled button gets no click listener at all, and setClickable(false) keeps it
            // from reacting to taps.
            if(isPortalDisabled){
                button.setEnabled(false);
                button.setClickable(false);
            }
            else{
                button.setEnabled(true);
                button.setClickable(true);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Started from the adapter's context with no extras, so
                        // FeedListOrderActivity receives no widget ids.
                        Intent intent = new Intent(context, FeedListOrderActivity.class);
                        context.startActivity(intent);
                    }
                });
            }
        }
        return view;
    }

    private void doListRefresh() {
        notifyDataSetChanged();
    }
}
