// Stand-in for the searchable spinner library (not served by any registry here): a Spinner that,
// when tapped, opens a pick list with a search box; typing narrows the list, a tap selects the item.
package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class SearchableSpinner extends Spinner {
    private String title;
    private String positiveButton = "Close";
    private AlertDialog dialog;

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String text) {
        positiveButton = text;
    }

    @Override
    public boolean performClick() {
        if (getAdapter() == null) return false;
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < getAdapter().getCount(); i++) items.add(String.valueOf(getAdapter().getItem(i)));
        final List<String> shown = new ArrayList<>(items);
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, shown);
        EditText search = new EditText(getContext());
        search.setHint("Search");
        search.setSingleLine(true);
        ListView list = new ListView(getContext());
        list.setAdapter(listAdapter);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(search);
        content.addView(list);
        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                shown.clear();
                for (String item : items) {
                    // Any item containing the trimmed, case-folded query stays listed; the library
                    // filters through the ArrayAdapter filter, which keeps items whose text or one
                    // of its words starts with the query.
                    if (item.toLowerCase().contains(s.toString().trim().toLowerCase())) shown.add(item);
                }
                listAdapter.notifyDataSetChanged();
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            setSelection(items.indexOf(shown.get(position)));
            dialog.dismiss();
        });
        dialog = new AlertDialog.Builder(getContext()).setTitle(title).setView(content)
                .setPositiveButton(positiveButton, null).create();
        dialog.show();
        return true;
    }
}
