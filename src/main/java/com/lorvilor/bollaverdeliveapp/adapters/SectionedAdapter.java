/*
 * Wraps another RecyclerView adapter and shows header rows between its items, translating each
 * outer position to the inner adapter's position. addSections takes the headers' inner indices and
 * turns them into outer positions stored in a SparseArray. Every bind, view type and id lookup
 * then goes through isHeaderPosition and toInnerPosition against that array. Inner change
 * notifications are relayed through a data observer registered in the constructor.
 */
package com.lorvilor.bollaverdeliveapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

public class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * index is the inner position the header goes before; position, its outer position, is only
     * set by addSections.
     */
    public static class SectionItem {
        int position;
        int index;
        CharSequence title;

        public SectionItem(int pos, CharSequence title) {
            this.index = pos;
            this.title = title;
        }
    }


    /**
     * Starts true and is recomputed only when the inner adapter notifies a change, so headers
     * still count before that, even for an empty inner adapter.
     */
    private boolean hasItems = true;
    private RecyclerView.Adapter innerAdapter;
    private LayoutInflater inflater;
    private SparseArray< SectionItem > sections = new SparseArray<SectionItem>();
    private int layoutRes;
    private int headerTextId;
    private final Context context;


    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView headerText;

        public HeaderViewHolder(View itemView, int headerTextResId) {
            super(itemView);
            headerText = (TextView)itemView.findViewById(headerTextResId);
        }
    }


    public SectionedAdapter(Context context, int layoutResId, int headerTextResId, RecyclerView.Adapter innerAdapter) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutRes = layoutResId;
        this.headerTextId = headerTextResId;
        this.innerAdapter = innerAdapter;
        this.context = context;
        this.innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                hasItems = innerAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                hasItems = innerAdapter.getItemCount() > 0;
                // forward the range change to this adapter's observers, each inner position moved
                // down by the headers at or before it
                for (int inner = positionStart; inner < positionStart + itemCount; inner++) {
                    int outer = inner;
                    // Counts the headers whose index is at or before the inner position. Example:
                    // with headers at indices 0 and 3, inner 3 moves past both and becomes outer
                    // 5.
                    for (int i = 0; i < sections.size() && sections.valueAt(i).index <= inner; i++) outer++;
                    SectionedAdapter.this.notifyItemChanged(outer);
                }
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Header holders are built from layoutRes with the TextView headerTextId; all other
        // holders come from the inner adapter.
        if(viewType == 0) {
            View v = LayoutInflater.from(context).inflate(layoutRes, viewGroup, false);
            return new HeaderViewHolder(v, headerTextId);
        }
        else return innerAdapter.onCreateViewHolder(viewGroup, viewType - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder sectionViewHolder, int position) {
        if(isHeaderPosition(position)) {
            HeaderViewHolder sectionHV = (HeaderViewHolder)sectionViewHolder;

            sectionHV.headerText.setText(sections.get(position).title);

        } else innerAdapter.onBindViewHolder(sectionViewHolder, toInnerPosition(position));
    }

    // view type 0 is reserved for section headers, inner types are shifted by one
    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? 0 : innerAdapter.getItemViewType(toInnerPosition(position)) + 1;
    }



    public void addSections(SectionItem[] sectCollection) {

        sections.clear();

        // Sorting by index lets offset equal the number of headers already placed. Example:
        // indices 3 and 0 sort to 0 and 3 and get positions 0 and 4, so the outer rows read
        // header, inner 0 to 2, header, then inner 3 onward.
        Arrays.sort(sectCollection, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                return compareIndex((SectionItem) o, (SectionItem) o2);
            }

            public int compareIndex(SectionItem o, SectionItem o2) {
                return o.index == o2.index ? 0 : o.index < o2.index ? -1 : 1;
            }
        });

        int offset = 0;
        for (SectionItem section : sectCollection) {
            section.position = section.index + offset;
            // Positions rise with each header, so append always adds after the SparseArray's
            // largest key.
            sections.append(section.position, section);
            offset++;
        }

        notifyDataSetChanged();
    }


    public int toInnerPosition(int outerPos) {
        if(isHeaderPosition(outerPos)) return -1;

        int innerIndex = 0;
        // The loop body is empty: it steps innerIndex down once for each header at or before
        // outerPos, relying on SparseArray keeping its keys in ascending order. With headers at 0
        // and 4, outer 5 gives 5 - 2 = 3.
        for(int i = 0; i < sections.size() && sections.valueAt(i).position <= outerPos; ++i, --innerIndex);

        return outerPos + innerIndex;
    }

    public boolean isHeaderPosition(int outerPosition) {
        return sections.get(outerPosition) != null;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE in header order, so the second header gets
        // MAX_VALUE - 1 and each header id differs.
        return isHeaderPosition(position) ? Integer.MAX_VALUE - sections.indexOfKey(position) : innerAdapter.getItemId(toInnerPosition(position));
    }


    @Override
    public int getItemCount() {
        return hasItems ? innerAdapter.getItemCount() + sections.size() : 0;
    }

}
