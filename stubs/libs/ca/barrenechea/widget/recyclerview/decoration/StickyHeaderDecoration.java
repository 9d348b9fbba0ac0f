// Stand-in for header-decor's StickyHeaderDecoration (ca.barrenechea), written anew for a vertical list: it leaves
// room above the first row of each group and draws the group's header there; the header of the group at the top
// stays pinned to the top until the next group's header pushes it up. Header views are made and bound once per
// header id and cached until clearHeaderCache().
package ca.barrenechea.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeaderAdapter<RecyclerView.ViewHolder> adapter;
    private final Map<Long, RecyclerView.ViewHolder> headerCache = new HashMap<>();

    @SuppressWarnings("unchecked")
    public StickyHeaderDecoration(StickyHeaderAdapter<? extends RecyclerView.ViewHolder> adapter) {
        this.adapter = (StickyHeaderAdapter<RecyclerView.ViewHolder>) adapter;
    }

    public void clearHeaderCache() {
        headerCache.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            outRect.set(0, header(parent, position).getHeight(), 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        long previousId = -1;
        for (int i = 0; i < count; i++) {
            View row = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(row);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            long id = adapter.getHeaderId(position);
            if (id < 0 || id == previousId) {
                continue;
            }
            previousId = id;
            View header = header(parent, position);
            int top = (int) row.getY() - header.getHeight();
            if (i == 0 || top < parent.getPaddingTop()) {
                // The top group: pinned, but pushed up by the next group's header.
                top = Math.max(top, parent.getPaddingTop());
                View next = nextGroupRow(parent, i, id);
                if (next != null) {
                    int nextHeaderTop = (int) next.getY() - header(parent, parent.getChildAdapterPosition(next)).getHeight();
                    top = Math.min(top, nextHeaderTop - header.getHeight());
                }
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private boolean startsGroup(int position) {
        long id = adapter.getHeaderId(position);
        return id >= 0 && (position == 0 || adapter.getHeaderId(position - 1) != id);
    }

    private View nextGroupRow(RecyclerView parent, int from, long id) {
        for (int i = from + 1; i < parent.getChildCount(); i++) {
            View row = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(row);
            if (position != RecyclerView.NO_POSITION && adapter.getHeaderId(position) >= 0
                    && adapter.getHeaderId(position) != id) {
                return row;
            }
        }
        return null;
    }

    /** The header view of the row's group, made and bound on first use, measured to the list's current width. */
    private View header(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headerCache.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            headerCache.put(id, holder);
        }
        View view = holder.itemView;
        int width = parent.getWidth() > 0 ? parent.getWidth() : parent.getMeasuredWidth();
        if (view.isLayoutRequested() || view.getWidth() != width - parent.getPaddingLeft() - parent.getPaddingRight()) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), params.width),
                    ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), params.height));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return view;
    }
}
