/*
 * Draws the header of the section holding the first visible row over the top of the list, after
 * the rows themselves have been drawn. That header view is not a child of the list: it is asked
 * from the adapter, cached together with its section, and measured, laid out and drawn by hand on
 * every frame. When the following row is the next section's header, the pinned header is shifted
 * up by the overlap. SectionClickListener uses the same adapter lookups to split clicks into
 * header clicks and item clicks.
 */
package com.cymetro.mondeerscale.view.pinnedheader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A sectioned list that keeps the header of the top section drawn at its top edge; the next
 * header pushes it up as it arrives.
 */
public class PinnedHeaderListView extends ListView {

    private PinnedHeaderAdapter sectionAdapter;
    private View pinnedHeader;
    /**
     * -1 means no header is cached yet.
     */
    private int pinnedSection = -1;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // An adapter that is not a PinnedHeaderAdapter turns pinning off, and the rows are drawn
        // as a plain list.
        sectionAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
        // Clearing the cache keeps a header built by the previous adapter from being drawn over
        // the new rows.
        pinnedHeader = null;
        pinnedSection = -1;
        super.setAdapter(adapter);
    }

    public PinnedHeaderAdapter getSectionAdapter() {
        return sectionAdapter;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rows are drawn first so the pinned header lands on top of them.
        super.dispatchDraw(canvas);
        // List header views added with addHeaderView come before the adapter's rows. While one of
        // them is still the first visible row, the result is negative and nothing is pinned.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (sectionAdapter == null || first < 0 || first >= sectionAdapter.getCount() || getChildCount() == 0) {
            return;
        }
        int section = sectionAdapter.getSectionForPosition(first);
        if (section != pinnedSection || pinnedHeader == null) {
            // The convert view passed here is null in both cases of the condition, so the adapter
            // builds a new header view whenever the section changes.
            pinnedHeader = sectionAdapter.getSectionHeaderView(section, section == pinnedSection ? pinnedHeader : null, this);
            pinnedSection = section;
        }
        // Width is set exactly to the list's width, and the height is left unspecified, so the
        // header takes its own natural height.
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedHeader.layout(0, 0, getWidth(), pinnedHeader.getMeasuredHeight());
        int offset = 0;
        // the next section's header row pushes the pinned one up
        if (getChildCount() > 1 && sectionAdapter.isSectionHeader(first + 1)) {
            int nextTop = getChildAt(1).getTop();
            // The pinned header is pushed up by how far the next header row overlaps it. For
            // example, with a 40 px header and the next header's top at 25 px, the offset is -15,
            // and at 60 px it is 0.
            offset = Math.min(0, nextTop - pinnedHeader.getMeasuredHeight());
        }
        // Saving and restoring the canvas keeps the translation from shifting anything drawn after
        // the header.
        canvas.save();
        canvas.translate(0, offset);
        pinnedHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * Tells a click on a header row apart from a click on an item row, with the item's section and
     * its position inside that section.
     */
    public static abstract class SectionClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
            // The listener must be set on a PinnedHeaderListView; on any other AdapterView this
            // cast throws ClassCastException.
            PinnedHeaderAdapter adapter = ((PinnedHeaderListView) parent).getSectionAdapter();
            int position = rawPosition - ((PinnedHeaderListView) parent).getHeaderViewsCount();
            // Clicks on list header or footer views fall outside the adapter's range and are
            // dropped.
            if (adapter == null || position < 0 || position >= adapter.getCount()) {
                return;
            }
            int section = adapter.getSectionForPosition(position);
            int inSection = adapter.getPositionInSectionForPosition(position);
            // -1 marks the section's header row.
            if (inSection == -1) {
                onSectionClick(parent, view, section, id);
            } else {
                onItemClick(parent, view, section, inSection, id);
            }
        }

        public abstract void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> parent, View view, int section, long id);
    }
}
