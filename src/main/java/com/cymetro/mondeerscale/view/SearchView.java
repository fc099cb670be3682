/*
 * Inserts itself as the first child of the given root, which must be a ViewGroup, and wraps one
 * single-line EditText. Each text change runs search, which reports the trimmed query to the
 * listener. It then either signals a cleared search or filters the current item list with a
 * case-insensitive substring match on each item's name. The first focus opens the search and close
 * ends it. The callback sits between the view and the listener, so its subclasses can change what
 * is forwarded.
 */
package com.cymetro.mondeerscale.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cymetro.mondeerscale.model.ActivityInfo;
import com.cymetro.mondeerscale.model.CircleInfo;
import com.cymetro.mondeerscale.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A search bar put at the top of a list screen's root view. It filters the given items by name as
 * the user types (circles by group name, users by nickname, activities by title) and reports to its
 * SearchCallback, which by default passes the news on to an OnSearchListener.
 */
public class SearchView<T> extends LinearLayout {

    public interface OnSearchListener {
        void onSearchOpened(SearchView view);

        void onSearchClosed(SearchView view);

        void onSearchResults(List results, String query);

        void onQueryChanged(String query);
    }

    /**
     * By default, cancel becomes onSearchClosed and results become onSearchResults, while cleared
     * and end do nothing unless overridden; a null listener is tolerated.
     */
    public static class SearchCallback<T> {
        private final OnSearchListener listener;

        public SearchCallback(OnSearchListener listener) {
            this.listener = listener;
        }

        public void onSearchCancel(SearchView searchView) {
            if (listener != null) {
                listener.onSearchClosed(searchView);
            }
        }

        public void onSearchCleared(SearchView searchView) {
        }

        public void onSearchResult(List<T> searchResult, String keyword) {
            if (listener != null) {
                listener.onSearchResults(searchResult, keyword);
            }
        }

        public void onSearchEnd(SearchView searchView) {
        }
    }

    private final EditText editText;
    private final SearchCallback<T> callback;
    private List<T> items;
    /**
     * Set on the first focus gain and reset by close, so onSearchOpened fires once per open.
     */
    private boolean opened;

    private SearchView(View root, List<T> items, SearchCallback<T> callback) {
        super(root.getContext());
        this.items = items;
        this.callback = callback;
        Context context = root.getContext();
        editText = new EditText(context);
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ((ViewGroup) root).addView(this, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !opened) {
                    opened = true;
                    // Goes straight to the listener, bypassing the callback.
                    if (SearchView.this.callback.listener != null) {
                        SearchView.this.callback.listener.onSearchOpened(SearchView.this);
                    }
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the one made by close when it empties the text.
                search(s.toString().trim());
            }
        });
    }

    public static <T> SearchView<T> create(View root, List<T> items, SearchCallback<T> callback) {
        return new SearchView<>(root, items, callback);
    }

    public static <T> SearchView<T> attach(View root, List<T> items, SearchCallback<T> callback) {
        // Same as create.
        return create(root, items, callback);
    }

    private void search(String keyword) {
        if (callback.listener != null) {
            // Every query change is reported first, even an empty one.
            callback.listener.onQueryChanged(keyword);
        }
        // An empty query does no filtering and, with the default callback, sends no results to the
        // listener.
        if (keyword.isEmpty()) {
            callback.onSearchCleared(this);
            return;
        }
        ArrayList<T> results = new ArrayList<>();
        // A null item list gives an empty result list.
        if (items != null) {
            for (T item : items) {
                String name = nameOf(item);
                // Case-insensitive substring match: the keyword "run" matches the name "Morning
                // Run".
                if (name != null && name.toLowerCase().contains(keyword.toLowerCase())) {
                    results.add(item);
                }
            }
        }
        callback.onSearchResult(results, keyword);
    }

    private static String nameOf(Object item) {
        if (item instanceof CircleInfo) {
            return ((CircleInfo) item).getGroupName();
        } else if (item instanceof UserInfo) {
            return ((UserInfo) item).getNickname();
        } else if (item instanceof ActivityInfo) {
            return ((ActivityInfo) item).getTitle();
        }
        // Items of any other type are matched on their String.valueOf form.
        return String.valueOf(item);
    }

    /** true while a keyword is typed */
    public boolean isSearching() {
        // Uses the trimmed text, so spaces alone do not count.
        return getText().length() > 0;
    }

    public boolean isOpened() {
        return opened;
    }

    public String getText() {
        return editText.getText().toString().trim();
    }

    public void setItems(List<T> items) {
        // Later searches filter the new list; results already reported are not redone.
        this.items = items;
    }

    public void setSearchHint(String hint) {
        editText.setHint(hint);
    }

    /** Clears the keyword, hides the keyboard and ends the search. */
    public void close() {
        opened = false;
        // Emptying the text triggers search(""), so the listener gets onQueryChanged with an empty
        // query before onSearchClosed.
        editText.setText("");
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        callback.onSearchCancel(this);
        callback.onSearchEnd(this);
    }
}
