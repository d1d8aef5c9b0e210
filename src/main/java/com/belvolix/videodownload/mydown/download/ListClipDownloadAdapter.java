/*
 * Shows the downloads of one mode (0 public, 1 private) as rows; changeData swaps both mode and
 * list, and getItemByID maps a broadcast's index to its row. Rows read ItemDownload progress: 0
 * and 1 name a state, and 2 shows the size instead.
 */
package com.belvolix.videodownload.mydown.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvolix.videodownload.R;
import com.belvolix.videodownload.mydown.model.ItemDownload;

import java.util.ArrayList;

/* The Downloads list of one mode: name, state (or size once done) and progress of each download. */
public class ListClipDownloadAdapter extends BaseAdapter {
    /**
     * Indexed by progress, so only 0 and 1 may reach it; done items bypass it.
     */
    private static final String[] STATES = {"Waiting", "Downloading"};
    private final Context context;
    private ArrayList<ItemDownload> data;
    private int mode;

    public ListClipDownloadAdapter(Context context, ArrayList<ItemDownload> data, int mode) {
        this.context = context;
        this.data = data;
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public ArrayList<ItemDownload> getData() {
        return data;
    }

    /**
     * Linear search by database id; returns null when the id is not in the current list, for
     * example for a download of the other mode.
     */
    public ItemDownload getItemByID(int id) {
        for (ItemDownload item : data) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    public void changeData(int mode, ArrayList<ItemDownload> data) {
        this.mode = mode;
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ItemDownload getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the database id, unlike ListSuggestAdapter, which uses the position.
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_download, parent, false);
        }
        ItemDownload item = getItem(position);
        // Example: size 12.34 shows as 12.3MB; the format uses the default locale, so the decimal
        // mark may be a comma. The bar is only ever full or empty.
        boolean done = item.getProgress() == 2;
        ((TextView) view.findViewById(R.id.item_clip_local_title)).setText(item.getName());
        ((TextView) view.findViewById(R.id.item_clip_local_progress_title))
                .setText(done ? String.format("%.1fMB", item.getSize()) : STATES[item.getProgress()]);
        ((ProgressBar) view.findViewById(R.id.item_clip_local_downloadprogress)).setProgress(done ? 100 : 0);
        return view;
    }
}
