package com.lorvilor.bollaverdeliveapp.elements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;

/**
 * Grid menu where each cell shows a label and an icon text taken from two parallel arrays.
 */
public class CharMenuAdapter extends BaseAdapter {
    private Context context;
    private final String[] icons;
    private final String[] labels;
    /**
     * icons must be at least as long as labels, or getView goes out of bounds.
     */
    public CharMenuAdapter(Context context, String[] labels, String[] icons) {

        this.context = context;
        this.icons = icons;
        this.labels = labels;
    }

    /**
     * The count comes from labels alone.
     */
    public int getCount() {
        // number of menu items
        return labels.length;
    }

    /**
     * No item objects or ids are exposed, so callers cannot look items up through the adapter.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new view for each item
    // referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {

            grid = new View(context);
            grid = inflater.inflate(R.layout.charmenu_items, null);

        } else {
            grid = convertView;
        }

        // A recycled cell is filled again for its new position.
        TextView textView = (TextView) grid.findViewById(R.id.charmenu_item_label);
        AwsomeTextView icon = (AwsomeTextView) grid.findViewById(R.id.charmenu_item_icon);
        LinearLayout container = (LinearLayout) grid.findViewById(R.id.charmenu_item_container);
        // Both arrays are read at the same position.
        textView.setText(labels[position]);
        icon.setText(icons[position]);

        return grid;
    }
}
