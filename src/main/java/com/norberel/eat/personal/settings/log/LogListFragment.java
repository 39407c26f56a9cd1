/*
 * Shows one of the two LogFiles lists in a vertical RecyclerView, or an empty-state message in its
 * place. The "logType" argument picks the list through LogFiles.isFlagOn: sortedLogFiles, which
 * LogListActivity fills with "log_" files, when it reports true, and logFiles, holding "error_"
 * files, otherwise. The list is read once in onViewCreated, so it must be filled before the view
 * is created.
 */
package com.norberel.eat.personal.settings.log;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.base.BaseFragment;
import com.norberel.eat.R;
import com.norberel.eat.global.log.LogFiles;

import java.io.File;
import java.util.List;

public class LogListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TextView emptyText;
    private LogListAdapter logAdapter;
    private List<File> logFiles;
    /**
     * Stays 0 when no arguments were set, which picks the crash-log empty text.
     */
    private int logType = 0;

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_log_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.log_list);
        emptyText = view.findViewById(R.id.log_empty);
        Bundle bundle = getArguments();
        if (bundle != null) {
            logType = bundle.getInt("logType", 0);
            logFiles = LogFiles.isFlagOn(logType) ? LogFiles.sortedLogFiles : LogFiles.logFiles;
            // A null or empty list shows the empty text instead of an adapter.
            if (logFiles == null || logFiles.size() == 0) {
                showEmptyState(logType);
                return;
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            // The adapter gets the shared list itself, not a copy.
            logAdapter = new LogListAdapter(getActivity(), logFiles, logType);
            recyclerView.setAdapter(logAdapter);
        } else {
            showEmptyState(logType);
        }
    }

    /**
     * Hides the list and chooses the message with the same isFlagOn check used to choose the list.
     */
    private void showEmptyState(int type) {
        recyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        if (LogFiles.isFlagOn(type)) {
            emptyText.setText(R.string.log_interface_empty);
        } else {
            emptyText.setText(R.string.log_crash_empty);
        }
    }

    @Override
    protected final void releaseViews() {

    }
}
