package com.teldavio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldavio.adapter.CategoryAdapter;
import com.teldavio.objects.CategoryObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the sub-categories passed in the "sub_cat_item" extra (a JSON array of categories). A tap
 * opens the next level the way Category_Fragment does.
 */
public class Sub_Item_Activity extends AppCompatActivity {

    private ListView recList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_item);
        Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Menu");
        recList = (ListView) findViewById(R.id.recList);

        ArrayList<CategoryObject> results = new ArrayList<CategoryObject>();
        try {
            JSONArray catArr = new JSONArray(getIntent().getStringExtra("sub_cat_item"));
            for (int i = 0; i < catArr.length(); i++) {
                JSONObject obj = catArr.getJSONObject(i);
                results.add(new CategoryObject(obj.getString("item_id"), obj.getString("item_name"), obj.getString("description"),
                        obj.getString("image"), obj.getString("thumb"), obj.getJSONArray("sub_cats")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        recList.setAdapter(new CategoryAdapter(this, results));
        recList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryObject obj = (CategoryObject) recList.getItemAtPosition(position);
                Intent i;
                if (obj.getArrSize() > 0) {
                    i = new Intent(Sub_Item_Activity.this, Sub_Item_Activity.class);
                    i.putExtra("sub_cat_item", obj.getSub_cat().toString());
                } else {
                    i = new Intent(Sub_Item_Activity.this, Sub_Cat_Activity.class);
                    i.putExtra("menuid", obj.getCat_id());
                }
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
