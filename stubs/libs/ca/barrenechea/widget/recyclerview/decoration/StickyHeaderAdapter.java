// Stand-in for header-decor's StickyHeaderAdapter (ca.barrenechea): what StickyHeaderDecoration asks of an adapter.
package ca.barrenechea.widget.recyclerview.decoration;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
    /** Rows with the same id form one group under one header; a negative id means the row has no header. */
    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T viewholder, int position);
}
