/*
 * Shows a dialog listing OptionInfo choices, and tapping a row sends that choice's name and price
 * to optionListener. The constructor casts ctx to Activity, so a non-Activity context throws.
 * setOptionListener must be called before any tap. The dialog does not close itself; dismissing it
 * is left to the listener.
 */
package com.teldavio.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.teldavio.adapter.DealsAdapter;
import com.teldavio.interface_classes.OptionSelect;
import com.teldavio.objects.OptionInfo;
import com.naveeds.R;

import java.util.List;

public class MealDialog extends Dialog {

	private ListView mealList;
	Context _ctx;
	List<OptionInfo> list;
	DealsAdapter adapter;
	OptionSelect optionListener;

	public MealDialog(Context ctx, List<OptionInfo> options) {
		super((Activity) ctx);
		this._ctx = ctx;
		this.list = options;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView adds content, or Android
		// throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_meals_deals);
		mealList = (ListView) findViewById(R.id.mList);
		adapter = new DealsAdapter(_ctx, list);
		mealList.setAdapter(adapter);
		mealList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				OptionInfo i = list.get(position);
				optionListener.optionSelected(i.getOpName(), i.getOpPrice());
			}
		});
	}

	public void setOptionListener(OptionSelect optionListener) {
		this.optionListener = optionListener;
	}

}
