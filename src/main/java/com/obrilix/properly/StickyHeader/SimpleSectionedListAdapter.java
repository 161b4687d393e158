package com.obrilix.properly.StickyHeader;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a row adapter and inserts one header row before the row each Section starts at. Header
 * rows are inflated from sectionResourceId with the title in the TextView textResourceId; they
 * are disabled and getItem returns their Section. List positions count headers as well as rows:
 * sections at rows 0 and 2 put headers at list positions 0 and 3.
 */
public class SimpleSectionedListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private BaseAdapter baseAdapter;
    private int sectionResourceId;
    private int textResourceId;
    private Section[] sections = new Section[0];
    /**
     * The list last passed to getView, used to measure rows in getTodayRowHeight.
     */
    private ViewGroup listParent;

    /**
     * firstPosition is the index in the wrapped adapter of the first row under this header.
     */
    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    public SimpleSectionedListAdapter(Context context, BaseAdapter baseAdapter, int sectionResourceId, int textResourceId) {
        this.inflater = LayoutInflater.from(context);
        this.baseAdapter = baseAdapter;
        this.sectionResourceId = sectionResourceId;
        this.textResourceId = textResourceId;

        // Changes of the wrapped adapter are passed on to the list.
        baseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Sorts the sections by firstPosition and works out the list position of each header.
     */
    public void setSections(Section[] sections) {
        this.sections = sections.clone();
        Arrays.sort(this.sections, new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                return a.firstPosition - b.firstPosition;
            }
        });
        for (int i = 0; i < this.sections.length; i++) {
            this.sections[i].sectionedPosition = this.sections[i].firstPosition + i;
        }
        notifyDataSetChanged();
    }

    /**
     * Total height in pixels of all rows, headers included, above the header of section
     * sectionIndex. The rows are built and measured at the list's width.
     */
    public int getTodayRowHeight(int sectionIndex) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (listParent != null && listParent.getWidth() > 0) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(listParent.getWidth(), View.MeasureSpec.EXACTLY);
        }
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int height = 0;
        for (int position = 0; position < sections[sectionIndex].sectionedPosition; position++) {
            View row = getView(position, null, listParent);
            row.measure(widthSpec, heightSpec);
            height += row.getMeasuredHeight();
        }
        return height;
    }

    /**
     * The section whose header sits at this list position, or null for a row of the wrapped
     * adapter.
     */
    private Section getSection(int position) {
        for (Section section : sections) {
            if (section.sectionedPosition == position) {
                return section;
            }
        }
        return null;
    }

    /**
     * Index in the wrapped adapter of a non-header list position.
     */
    private int toBasePosition(int position) {
        int headersBefore = 0;
        for (Section section : sections) {
            if (section.sectionedPosition < position) {
                headersBefore++;
            }
        }
        return position - headersBefore;
    }

    @Override
    public int getCount() {
        return baseAdapter.getCount() + sections.length;
    }

    @Override
    public Object getItem(int position) {
        Section section = getSection(position);
        return section != null ? section : baseAdapter.getItem(toBasePosition(position));
    }

    @Override
    public long getItemId(int position) {
        return getSection(position) != null ? -1 : baseAdapter.getItemId(toBasePosition(position));
    }

    /**
     * Header rows get their own type after the wrapped adapter's types, so a recycled header is
     * never handed to the wrapped adapter.
     */
    @Override
    public int getViewTypeCount() {
        return baseAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return getSection(position) != null ? baseAdapter.getViewTypeCount() : baseAdapter.getItemViewType(toBasePosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getSection(position) == null && baseAdapter.isEnabled(toBasePosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        listParent = parent;
        Section section = getSection(position);
        if (section == null) {
            return baseAdapter.getView(toBasePosition(position), convertView, parent);
        }

        View header = convertView;
        if (header == null) {
            header = inflater.inflate(sectionResourceId, parent, false);
        }
        ((TextView) header.findViewById(textResourceId)).setText(section.title);
        return header;
    }
}
