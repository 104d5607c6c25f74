package com.renriro.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renriro.R;
import com.renriro.app.ZmActivity;
import com.brarinix.zoemob.api.db.ListItem;
import com.brarinix.zoemob.api.db.ListItemDao;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/****************************************************************************************************
 * ListSelectActivity
 * Lists the stored items of list "listId"; "showValue" adds each item's unit value to its row,
 * "selectedListId" marks the item picked before, and without "returnDesc" the item comes back
 * without its description. A pick returns the ListItem under "selectedItem" with result code 12.
 */
public class ListSelectActivity extends ZmActivity {
    public static final int RESULT_ITEM_SELECTED = 12;

    private List<ListItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_select);
        setTitle(R.string.quiz_select_item);

        Intent intent = getIntent();
        long listId = intent.getLongExtra("listId", -1);
        boolean showValue = intent.getBooleanExtra("showValue", false);
        final boolean returnDesc = intent.getBooleanExtra("returnDesc", true);
        long selectedListId = intent.getLongExtra("selectedListId", -1);

        ListItemDao listItemDao = new ListItemDao(this);
        listItemDao.open();
        items = listItemDao.getByListId(listId);

        NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
        List<String> labels = new ArrayList<>();
        for (ListItem item : items) {
            // Example: code "A1", title "Box" and value 2.5 give "A1 - Box (2.5)".
            String label = "";
            if (!TextUtils.isEmpty(item.getCode())) {
                label += item.getCode();
            }

            if (!TextUtils.isEmpty(item.getTitle())) {
                label += !TextUtils.isEmpty(label) ? " - " + item.getTitle() : item.getTitle();
            }

            if (!TextUtils.isEmpty(item.getDescription())) {
                label += !TextUtils.isEmpty(label) ? " - " + item.getDescription() : item.getDescription();
            }

            if (showValue) {
                label += " (" + numberFormat.format(item.getValue()) + ")";
            }

            labels.add(label);
        }

        ListView lvItems = findViewById(R.id.lvListItems);
        lvItems.setEmptyView(findViewById(R.id.tvListItemsEmpty));
        lvItems.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvItems.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels));

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == selectedListId) {
                lvItems.setItemChecked(i, true);
                lvItems.setSelection(i);
            }
        }

        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem item = items.get(position);
                if (!returnDesc) {
                    item.setDescription(null);
                }

                Intent data = new Intent();
                data.putExtra("selectedItem", item);
                setResult(RESULT_ITEM_SELECTED, data);
                finish();
            }
        });
    }
}
