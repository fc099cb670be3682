/*
 * Maps the flat row positions a ListView uses to a section and a position inside that section, and
 * sends each row to the subclass's per-section methods. Every lookup walks the sections from the
 * first, adding each section's item count plus one for its header, so each lookup costs time
 * linear in the number of sections. A header row is marked by the in-section position -1, and
 * getItem, getItemId, getItemViewType and getView all branch on that.
 */
package com.cymetro.mondeerscale.view.pinnedheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Flattens sections into one list: each section is its header row followed by its item rows.
 */
public abstract class PinnedHeaderAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            // Each section takes its item count plus one header row. For example, sections holding
            // 2 and 3 items give 3 + 4 = 7 rows.
            count += getCountForSection(section) + 1;
        }
        return count;
    }

    /** The section that the flat list position belongs to. */
    public int getSectionForPosition(int position) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            // With counts [2, 3], section 0 ends before 3 and section 1 before 7, so position 4
            // falls in section 1.
            int end = start + getCountForSection(section) + 1;
            if (position < end) {
                return section;
            }
            start = end;
        }
        // A position past the last row maps to the last section. With no sections at all the
        // result is -1.
        return getSectionCount() - 1;
    }

    /** The position inside its section, or -1 for the section's header row. */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int end = start + getCountForSection(section) + 1;
            if (position < end) {
                // With counts [2, 3], position 3 gives 3 - 3 - 1 = -1, which is section 1's
                // header, and position 4 gives 0, its first item.
                return position - start - 1;
            }
            start = end;
        }
        // A position past the last row also gives -1, so isSectionHeader reports true for it.
        return -1;
    }

    public boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) == -1;
    }

    @Override
    public Object getItem(int position) {
        // Header rows have no item, so they give null here and -1 as their id.
        return isSectionHeader(position) ? null
                : getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isSectionHeader(position) ? -1
                : getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make ListView recycle header views only into header rows and item views
        // only into item rows, so each convertView passed on matches the kind of row asked for.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
    }
}
