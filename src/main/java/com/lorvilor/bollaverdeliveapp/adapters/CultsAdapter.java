/*
 * Lists Cult entries in a dialog-style RecyclerView, each row showing the cult's name and its
 * title. Taps on a row go to an optional OnItemClickListener along with the row's position. The
 * adapter position equals the index in the cults list, since there is no header row.
 */
package com.lorvilor.bollaverdeliveapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.model.Cult;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;

import java.util.List;

public class CultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Cult> cults;
    private int selectedPosition = RecyclerView.NO_POSITION;
    private Context context;
    private CultsAdapter.OnItemClickListener clickListener;

    private ParameterStore configStore;
    private Activity activity;

    /**
     * The list is held by reference, and null is accepted: getItemCount then reports 0 rows, so
     * onBindViewHolder is never reached.
     */
    public CultsAdapter(List<Cult> _cults, Context _context, Activity _activity) {
        cults = _cults;
        context = _context;
        activity = _activity;
        configStore = new ParameterStore(context);
    }

    /**
     * Can be called at any time; each click reads the field afresh, so a listener set after
     * binding still receives taps.
     */
    public void setOnItemClickListener(final CultsAdapter.OnItemClickListener listener) {
        this.clickListener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
// create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cults_dialog_list, parent, false);
        CultsAdapter.CultViewHolder vh = new CultViewHolder(v);

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // position indexes cults directly and stays below cults.size(), because getItemCount
        // reports exactly that many rows.
        final Cult cult = getCult(position);
        CultsAdapter.CultViewHolder cultHolder = (CultsAdapter.CultViewHolder) holder;
        // The name shown is getName, and the second line shows getTitle.
        String newName = cult.getName();
        String newBound = cult.getTitle();


        cultHolder.nameView.setText(ErrorDialogHelper.toSpanned(newName));
        cultHolder.boundView.setText(ErrorDialogHelper.toSpanned(newBound));

        // Each bind sets a new listener, replacing the one left from the row's previous content,
        // and captures the position at bind time. With no listener set, the tap is ignored.
        cultHolder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CultsAdapter.this.clickListener != null) {
                    CultsAdapter.this.clickListener.onItemClick(view, position);
                }
            }
        });
    }

    // Returns the size of the dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return cults == null ? 0 : cults.size();
    }

    // Returns the cult at the given list position
    private Cult getCult(int position) {
        return cults.get(position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    // Provide a reference to the type of views you're using

    public static class CultViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView boundView;
        LinearLayout containerView;

        public CultViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.cults_dialog_name);
            boundView = (TextView) itemView.findViewById(R.id.cults_dialog_bound);
            containerView = (LinearLayout) itemView.findViewById(R.id.cults_dialog_container);
        }
    }

    /**
     * position is the index into the cults list given to the constructor.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
