/*
 * Lists WebDetail entries as two-line rows and, through its filter, replaces them with database
 * matches for typed text. The filter's performFiltering runs off the main thread and queries
 * DBConnect.getListSuggest; publishResults then swaps the list and redraws. Picking a suggestion
 * yields its url as the text, via convertResultToString.
 */
package com.belvolix.videodownload.mydown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.belvolix.videodownload.mydown.model.WebDetail;

import java.util.ArrayList;

/* Rows of title and url; its filter asks the database for the entries that match the typed text. */
public class ListSuggestAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    /**
     * Not final: publishResults replaces it with each filter result, so getCount and getItem
     * always read the latest list.
     */
    private ArrayList<WebDetail> data;

    public ListSuggestAdapter(Context context, ArrayList<WebDetail> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public WebDetail getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, since WebDetail carries no id of its own.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getUrl());
        return view;
    }

    @Override
    public Filter getFilter() {
        // A new filter per call; each holds no state, so nothing is shared between them.
        return new SuggestFilter();
    }

    class SuggestFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<WebDetail> list = AppController.getInstance().getDBConnect()
                    .getListSuggest(constraint == null ? "" : constraint.toString());
            results.values = list;
            results.count = list.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            data = (ArrayList<WebDetail>) results.values;
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((WebDetail) resultValue).getUrl();
        }
    }
}
