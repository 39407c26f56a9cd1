/*
 * Hosts the search text box and a SearchResultFragment. On start it reads the entry type, shows
 * the keyboard with a search action and places the result fragment in the si_prd_fl container.
 * Tapping the box puts the result screen back to its first state: best tab selected, keyword
 * cleared, and the bars and status views hidden. Pressing the keyboard's search action writes the
 * text into the fragment's SearchParams, gives that object to the fragment's presenter and
 * reloads. Analytics events are logged at each step.
 */
package com.norberel.eat.store.search.input;

import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.common.util.UiUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.store.search.SearchParams;
import com.norberel.eat.store.search.result.SearchResultFragment;

public class SearchInputActivity extends BaseActivity {

    EditText searchInput;
    SearchResultFragment searchResultFragment;

    /**
     * Comes from the "entry_type" intent extra and defaults to 0. Only the value 1 changes
     * behaviour, by suppressing the window transition.
     */
    private int entryType = 0;

    @Override
    protected final void releaseResources() {
    }

    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_search_input);
        entryType = getIntent().getIntExtra("entry_type", 0);
        // This must run after entryType is read, because disableTransition checks that field.
        disableTransition();

        searchInput = findViewById(R.id.search_input_et);
        // The editor action listener below only reacts to IME_ACTION_SEARCH, so the keyboard has
        // to offer that action.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        UiUtils.showKeyboard(searchInput);

        searchResultFragment = new SearchResultFragment();
        // The listeners below use searchResultFragment.presenter. The fragment assigns that field
        // in its onViewCreated, so it is only set once the fragment's view exists.
        replaceFragment(searchResultFragment, R.id.si_prd_fl);

        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Passing bestTab selects that tab and puts the price icon back to its default.
                searchResultFragment.updateSortUi(searchResultFragment.bestTab);
                if (searchResultFragment.searchParams != null) {
                    searchResultFragment.searchParams.reset();
                    searchResultFragment.searchParams.keyword = "";
                }
                searchResultFragment.hideFilterBar();
                searchResultFragment.hideFooter();
                searchResultFragment.hideLoading();
                searchResultFragment.hideNoResult();
                searchResultFragment.hideNetError();

                // If getText() returns null, the keyword becomes an empty string, so no click
                // event is logged.
                String keyword = searchInput.getText() != null ? searchInput.getText().toString() : "";
                if (!TextUtils.isEmpty(keyword)) {
                    trackEventWithAttrs("SearchResultClickInput", "", "Keyword", keyword);
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    Editable editable = searchInput.getText();
                    if (editable != null) {
                        String text = editable.toString();
                        // This event is logged for every search action, empty text included. Only
                        // non-empty text starts a reload.
                        trackEventWithAttrs("SearchWords", "", "SearchWords", text);
                        if (!TextUtils.isEmpty(text)) {
                            searchResultFragment.mKeyword = text;
                            if (searchResultFragment.searchParams == null) {
                                searchResultFragment.searchParams = new SearchParams();
                            }
                            if (searchResultFragment.searchParams != null) {
                                // reset runs before the keyword is assigned, so the new keyword is
                                // what gets sent. This same object goes to the presenter, so later
                                // sort taps in the fragment change the params the presenter reads.
                                searchResultFragment.searchParams.reset();
                                searchResultFragment.searchParams.keyword = searchResultFragment.mKeyword;
                                searchResultFragment.presenter.setParams(searchResultFragment.searchParams);
                                searchResultFragment.presenter.reload();
                            }
                        }
                    }
                    // The search action is reported as handled even when the text is empty, so
                    // empty input is consumed without a search.
                    handled = true;
                }
                return handled;
            }
        });
        trackEventWithLabel("SearchPage", "" + HostConfig.getCurrentStoreId());
    }

    private void disableTransition() {
        if (entryType == 1) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Logs SearchCancel after the superclass pops or finishes. It then applies disableTransition
     * again, so entry type 1 also leaves without an animation.
     */
    @Override
    public final void popBackStackOrFinish() {
        super.popBackStackOrFinish();
        trackEvent("SearchCancel");
        disableTransition();
    }
}
