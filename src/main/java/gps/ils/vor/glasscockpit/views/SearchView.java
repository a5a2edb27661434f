/*
 * Wraps a search text field and a search button and forwards queries to the one SearchListener set
 * by setCallbacks. The keyboard search action, submitQuery and, when enabled, a long press on the
 * button send the text as a final query with haptic feedback. A plain tap sends it as non-final,
 * and the field's delete button sends an empty final query. The field's hint comes from the
 * queryHint XML attribute.
 */
package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public class SearchView extends LinearLayoutCompat {
    private EditTextWithDelete editText;
    private SearchListener listener;
    public static final int INITIAL_VALUE = 0;
    private boolean longClickEnabled = false;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating first makes searchEdit available to findViewById below.
        LayoutInflater.from(getContext()).inflate(R.layout.view_search, this, true);

        String hint = "";
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SearchView, 0, 0);
            try {
                // getString() gives null when the hint is absent.
                hint = a.getString(R.styleable.SearchView_queryHint);
            } finally {
                a.recycle();
            }
        }

        editText = (EditTextWithDelete) findViewById(R.id.searchEdit);
        editText.setHint(hint);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other editor actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (listener != null) {
                        AppUtils.playLongTapFeedback(getContext(), 100);
                        listener.onSearch(v.getText().toString(), true);
                    }
                    return true;
                }

                return false;
            }
        });
        // Only onSearchCleared is used here: pressing delete in the field reaches the listener as
        // an empty final query.
        editText.setOnDeletePressedListener(new SearchListener() {
            @Override
            public void onSearch(String query, boolean isFinal) {
            }

            @Override
            public void onSearchCleared() {
                if (listener != null) {
                    listener.onSearch("", true);
                }
            }
        });
        editText.disableOpenKeyboardOnDeleteClick();
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (onFocusListener != null) {
                    onFocusListener.hide();
                }
            }
        });

        final ImageButton btn = (ImageButton) findViewById(R.id.searchButton);
        // A tap sends the current text with isFinal false.
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearch(editText.getText().toString(), false);
                }
            }
        });
        btn.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickEnabled) {
                    submitQuery();
                }
                // Returning true consumes the long press even when submitting is disabled, so no
                // tap is delivered after it.
                return true;
            }
        });
    }

    /**
     * Clears the focus of the search field.
     */
    public final void clearSearchFocus() {
        editText.clearFocus();
    }

    /**
     * longClickEnabled decides whether a long press on the search button submits the query.
     */
    public final void setCallbacks(SearchListener searchListener, boolean longClickEnabled) {
        this.listener = searchListener;
        this.longClickEnabled = longClickEnabled;
    }

    public final SearchListener getListener() {
        return listener;
    }

    public final boolean isLongClickEnabled() {
        return longClickEnabled;
    }

    private ChartMarkerListener onFocusListener = null;

    public void setFocusListener(ChartMarkerListener listener) {
    }

    /**
     * Reads the same searchEdit view that editText holds and sends its text as final; setCallbacks
     * must have supplied a listener first.
     */
    public final void submitQuery() {
        AppUtils.playLongTapFeedback(getContext(), 100);
        EditTextWithDelete searchEdit = (EditTextWithDelete) findViewById(R.id.searchEdit);
        listener.onSearch(searchEdit.getText().toString(), true);
    }

    public void setQuery(String query) {
        editText.setText(query);
    }

}
