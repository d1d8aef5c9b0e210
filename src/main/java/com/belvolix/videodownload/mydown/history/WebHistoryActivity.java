/*
 * Shows either the history or the bookmarks from DBConnect and hands a tapped entry's url back to
 * the activity that started it for a result. Both lists reuse ListSuggestAdapter, though its
 * filter is not hooked to any input here. The list is loaded once in onCreate and not refreshed.
 */
package com.belvolix.videodownload.mydown.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvolix.videodownload.R;
import com.belvolix.videodownload.mydown.AppController;
import com.belvolix.videodownload.mydown.ListSuggestAdapter;
import com.belvolix.videodownload.mydown.download.DBConnect;
import com.belvolix.videodownload.mydown.model.WebDetail;

/* History (extra "type" 0) or Bookmark (1) list; a tapped entry returns its "url". */
public class WebHistoryActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        // getSupportActionBar is non-null here because setSupportActionBar ran just above.
        actionbar.setDisplayHomeAsUpEnabled(true);
        // A missing extra defaults to 0 and so shows history; any non-zero value shows bookmarks.
        boolean history = getIntent().getIntExtra("type", 0) == 0;
        actionbar.setTitle(history ? "History" : "Bookmark");
        DBConnect db = AppController.getInstance().getDBConnect();
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new ListSuggestAdapter(this, history ? db.getAllHistory() : db.getAllBookmark()));
        listView.setOnItemClickListener(new EntryClickListener());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving by Up sets no result, so the caller receives RESULT_CANCELED.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    class EntryClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter returns WebDetail from getItem, so this cast holds.
            WebDetail detail = (WebDetail) parent.getItemAtPosition(position);
            setResult(RESULT_OK, new Intent().putExtra("url", detail.getUrl()));
            finish();
        }
    }
}
