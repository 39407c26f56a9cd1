/*
 * Manages the search-history section of a location search screen. Saved history is loaded through
 * LocationUtils and its keywords are shown in a list. The section is hidden whenever searchResults
 * holds entries. Tapping a row reloads the history from storage and hands the entry at that
 * position to the listener. The clear button empties the "history" value in the "search_history"
 * preferences and hides the section. Callers own the public fields: they set listener after
 * construction, and they fill searchResults before calling refreshHistory.
 */
package com.norberel.eat.location.select.search;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.location.domain.LocationCheckMsg;
import com.norberel.eat.location.domain.SearchHistory;
import com.norberel.eat.location.locate.LocationUtils;
import com.norberel.eat.personal.dialog.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SearchHistoryPanel implements AdapterView.OnItemClickListener {
    public View rootView;
    public ListView searchResultList;
    public SearchResultAdapter resultAdapter;
    public BaseActivity activity;
    private ListView historyList;
    private View clearButton;
    public View historyLayout;
    private BaseAdapter historyAdapter;
    /**
     * Each row map holds only the "keyword" key, which the SimpleAdapter binds to the row's text
     * view.
     */
    private List<HashMap<String, Object>> historyData = new ArrayList();
    public SearchHistoryListener listener;
    public int sourceType;
    /**
     * An empty list lets refreshHistory show history; a non-empty one keeps the section hidden.
     */
    public List<LocationCheckMsg> searchResults = new ArrayList();

    public interface SearchHistoryListener {
        void onLocationSelected(LocationCheckMsg locationCheckMsg, int i);

        void onHistorySelected(SearchHistory searchHistory);
    }

    public SearchHistoryPanel(BaseActivity activity, View rootView, ListView listView, int sourceType) {
        this.activity = activity;
        this.sourceType = sourceType;
        this.rootView = rootView;
        this.searchResultList = listView;
        this.historyLayout = this.rootView.findViewById(R.id.history_records_ll);
        this.clearButton = this.rootView.findViewById(R.id.history_clear);
        this.historyList = this.rootView.findViewById(R.id.history_list);
        this.historyList.setOnItemClickListener(this);
        // A clickable root consumes touches, so taps on empty space do not fall through to views
        // behind the panel.
        this.rootView.setClickable(true);
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsUtils.putValue(PrefsUtils.getPreferences(SearchHistoryPanel.this.activity, "search_history"), "history", "");
                // 8 is View.GONE; the list adapter is left unchanged until the next
                // refreshHistory.
                historyLayout.setVisibility(8);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.listener != null) {
            // Reading storage again keeps positions in the same order as the rows built by
            // refreshHistory. The bounds check skips taps that fall outside a history changed
            // since then.
            List<SearchHistory> historyList = LocationUtils.loadSearchHistory(activity);
            if (historyList != null && position < historyList.size() && position >= 0) {
                this.listener.onHistorySelected(historyList.get(position));
            }
        }
    }

    public final void refreshHistory() {
        // Hiding first means the section stays hidden unless both conditions below hold.
        this.historyLayout.setVisibility(8);
        boolean hasHistory = false;
        List<SearchHistory> history = LocationUtils.loadSearchHistory(this.activity);
        if (history != null && !history.isEmpty()) {
            hasHistory = true;
        }
        // Example: three saved entries and an empty searchResults show three keyword rows; with
        // any search result present, nothing is shown.
        if (hasHistory && (this.searchResults == null || this.searchResults.isEmpty())) {
            // Cleared so that repeated refreshes do not append duplicate rows.
            this.historyData.clear();
            List<SearchHistory> historyList = LocationUtils.loadSearchHistory(this.activity);
            if (historyList != null && !historyList.isEmpty()) {
                for (SearchHistory searchHistory : historyList) {
                    HashMap<String, Object> map = new HashMap();
                    map.put("keyword", searchHistory.getKeyword());
                    this.historyData.add(map);
                }
            }
            this.historyAdapter = new SimpleAdapter(this.activity, this.historyData, R.layout.view_search_history_list_item, new String[]{"keyword"}, new int[]{R.id.search_item_address});
            this.historyList.setAdapter(this.historyAdapter);
            this.historyLayout.setVisibility(View.VISIBLE);
        }
    }
}
