/*
 * Shows a list of Cluster entries, one row each, with the cluster's name and a "count/threshold"
 * counter. A colour swatch and the counter text are both tinted with the cluster's hex colour.
 * Every row uses the cluster_list_item layout: position 0 reports a different view type, but
 * onCreateViewHolder ignores it, so position 0 is bound from clusters.get(0) like any other row.
 */
package com.lorvilor.bollaverdeliveapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.model.Cluster;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;

import java.util.List;

public class ClusterAdapter extends RecyclerView.Adapter {
    private int VIEW_TYPE_HEADER = 0;
    private int VIEW_TYPE_ITEM = 1;

    private List<Cluster> clusters;
    private Context context;

    // Provide a suitable constructor (depends on the kind of dataset)
    public ClusterAdapter(List<Cluster> _clusters, Context _context) {
        clusters = _clusters;
        context = _context;

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Cast to your custom ViewHolder
        ClusterViewHolder myHolder = (ClusterViewHolder) holder;
        bindClusterViewHolder(myHolder, position);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createClusterViewHolder(parent, viewType);
    }

    public ClusterViewHolder createClusterViewHolder(ViewGroup parent,
                                                        int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cluster_list_item, parent, false);

        ClusterViewHolder vh = new ClusterViewHolder(v);

        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM);
    }

    public void bindClusterViewHolder(ClusterViewHolder vh, int position) {

        vh.labelView.setText(ErrorDialogHelper.toSpanned(
                clusters.get(position).getName()
        ));

        // For a count of 3 and a threshold of 10, the counter reads "3/10".
        String pointsString = clusters.get(position).getCount()
                + "/" + clusters.get(position).getThreshold();

        vh.counterView.setText(pointsString);

        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and some colour names; any other string
        // makes it throw IllegalArgumentException, and the bind fails.
        vh.counterView.setTextColor(Color.parseColor(clusters.get(position).getHex()));
        vh.legendView.setBackgroundColor(Color.parseColor(clusters.get(position).getHex()));
    }

    // Returns the size of the dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The list must not be null, since size() is called on it directly.
        return clusters.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Cast to your custom ViewHolder
        ClusterViewHolder myHolder = (ClusterViewHolder) holder;
        recycleViewHolder(myHolder);
    }

    /**
     * Only passes the holder to the base class; the views keep their text and colours until the
     * next bind overwrites them.
     */
    public void recycleViewHolder(ClusterViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Caches the swatch, label and counter views of a cluster row so that binds do not look them
     * up again.
     */
    public static class ClusterViewHolder extends RecyclerView.ViewHolder {

        TextView labelView;
        TextView counterView;
        View legendView;

        public ClusterViewHolder(View itemView) {
            super(itemView);
            legendView = itemView.findViewById(R.id.cluster_item_legend);
            labelView = (TextView) itemView.findViewById(R.id.cluster_item_label);
            counterView = (TextView) itemView.findViewById(R.id.cluster_item_counter);
        }
    }

}
