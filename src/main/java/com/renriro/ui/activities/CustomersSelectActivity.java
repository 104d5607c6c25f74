package com.renriro.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renriro.R;
import com.renriro.app.ZmActivity;
import com.brarinix.zoemob.api.customer.CustomerManager;
import com.brarinix.zoemob.api.customer.CustomerManagerFactory;
import com.brarinix.zoemob.api.db.CustomerProfile;
import com.brarinix.zoemob.api.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/****************************************************************************************************
 * CustomersSelectActivity
 * Lists the customers of userPortfolio (the user's portfolio: a JSON array of customer ids, as
 * AppUser.getPortfolio gives it). A pick is left in selectedCustomer and returns RESULT_OK.
 */
public class CustomersSelectActivity extends ZmActivity {
    public static String userPortfolio = null;
    public static CustomerProfile selectedCustomer = null;

    private List<CustomerProfile> customers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_select);
        setTitle(R.string.quiz_select_customer);

        CustomerManager customerManager = CustomerManagerFactory.getInstance(this);
        List<String> labels = new ArrayList<>();

        if (!TextUtils.isEmpty(userPortfolio)) {
            try {
                JSONArray ids = new JSONArray(userPortfolio);
                for (int i = 0; i < ids.length(); i++) {
                    CustomerProfile customer = customerManager.getCustomer(ids.getLong(i));
                    if (customer == null) {
                        continue;
                    }

                    // Example: code "C12" and name "Store" give "C12 - Store".
                    customers.add(customer);
                    labels.add((!TextUtils.isEmpty(customer.getCode()) ? customer.getCode() + " - " : "") + customer.getName());
                }
            } catch (JSONException e) {
                Logger.error(getClass().getSimpleName(), "Invalid portfolio: " + userPortfolio);
            }
        }

        ListView lvCustomers = findViewById(R.id.lvListItems);
        TextView empty = findViewById(R.id.tvListItemsEmpty);
        empty.setText(R.string.customers_select_empty);
        lvCustomers.setEmptyView(empty);
        lvCustomers.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        lvCustomers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCustomer = customers.get(position);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
