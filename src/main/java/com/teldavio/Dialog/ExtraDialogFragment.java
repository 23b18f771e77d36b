/*
 * Shows a full-screen dialog that lists an item's options, extras and spices as one sectioned
 * list, records what the user picks, and hands the picks to a callback. Callers fill the list with
 * setOptions, setExtras and setSpices; each adds a header row and then one row per entry. They
 * also call setmContext, setCurPos and setAddToCartListener before the view is built, because
 * onCreateView creates the adapter from mContext. Tapping an option row opens a MealDialog, and
 * its choice is written into options. The adapter's add and remove callbacks change extras
 * quantities and the single kept spice. The add-to-cart button passes mCurPos and the three pick
 * lists to the listener.
 */
package com.teldavio.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldavio.adapter.ExtrasAdapter;
import com.teldavio.contstant.Constant;
import com.teldavio.interface_classes.ExtraDialogCallbackListener;
import com.teldavio.interface_classes.OnExtraItemClickListener;
import com.teldavio.interface_classes.OptionSelect;
import com.teldavio.objects.Extra;
import com.teldavio.objects.ListData;
import com.teldavio.objects.ListSection;
import com.teldavio.objects.Option;
import com.teldavio.objects.OptionInfo;
import com.teldavio.objects.SectionItemExtra;
import com.teldavio.objects.Spice;
import com.naveeds.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExtraDialogFragment extends DialogFragment implements OnExtraItemClickListener {

	private List<Extra> extras = new ArrayList<Extra>();
	private List<Spice> spices = new ArrayList<Spice>();
	private List<OptionInfo> options = new ArrayList<OptionInfo>();
	/**
	 * Keyed by option row title, which setOptions takes from Option.getOpName; holds the choices a
	 * tapped option row offers, and setOptions replaces the whole map.
	 */
	private HashMap<String, List<OptionInfo>> optionsList = new HashMap<String, List<OptionInfo>>();
	/**
	 * One flat list of header and item rows, in the order the setters were called; its indexes are
	 * the positions the adapter reports to onExtraClick and onExtraRemove.
	 */
	private List<ListData> extrasItems = new ArrayList<ListData>();
	private Context mContext;
	/**
	 * Never read here except to pass back unchanged through addToCartFromDialog.
	 */
	private int mCurPos = 0;
	private ListView extrasListView;
	private ExtrasAdapter adapter;
	private ExtraDialogCallbackListener listener;
	private TextView addToCartBtn;

	public ExtraDialogFragment() {
		super();

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Placeholder content; DialogFragment later makes the view returned by onCreateView the
		// dialog's content.
		RelativeLayout root = new RelativeLayout(getActivity());
		root.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.transpart_bg);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_extra, container);
		extrasListView = (ListView) view.findViewById(R.id.extras_lists);
		addToCartBtn = (TextView) view.findViewById(R.id.addToCartBtn);
		// Passing this makes the adapter's row controls call onExtraClick and onExtraRemove;
		// mContext must already be set through setmContext.
		adapter = new ExtrasAdapter(mContext, extrasItems, this);
		extrasListView.setAdapter(adapter);
		extrasListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				try {
					// If the tapped row is not a SectionItemExtra, the cast throws, and the catch
					// below only prints the stack trace.
					final SectionItemExtra info = (SectionItemExtra) parent
							.getItemAtPosition(position);

					if (info.getSectionType().equals(Constant.OPTIONS)) {
						final TextView tv = (TextView) view
								.findViewById(R.id.option_name);
						List<OptionInfo> options = optionsList.get(info.getSectionTitle());
						final MealDialog obj = new MealDialog(getActivity(), options);
						obj.setOptionListener(new OptionSelect() {

							@Override
							public void optionSelected(String name, String price) {

								Log.d("Option selected", name);
								tv.setText(name);
								// An option row that already holds a choice has its options entry
								// overwritten, found by deal id plus the previous name; otherwise
								// a new entry is appended. Example: choosing "Large" and then
								// "Small" on row id 7 first appends (7, Large) and then overwrites
								// that index with (7, Small), so each row keeps one entry.
								if (info.getIsSelected()) {
									info.setSelected(true);
									addOptionsInList(name, price,
											info.getId(), getOptionsPosition(info.getId(), info.getSelectedOptionName()));
									info.setSelectedOptionName(name);
								} else {
									info.setSelected(true);
									addOptionsInList(name, price,
											info.getId());
									info.setSelectedOptionName(name);
								}
								extrasItems.set(position, info);
								tv.setTextColor(Color.RED);
								obj.dismiss();
							}
						});

						obj.show();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});

		addToCartBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the live lists rather than copies, so later taps or onDestroy change what
				// the listener holds.
				listener.addToCartFromDialog(mCurPos, extras, options, spices);
			}
		});

		return view;
	}

	public void setAddToCartListener(ExtraDialogCallbackListener listener) {
		this.listener = listener;
	}

	public void setCurPos(int pos) {
		this.mCurPos = pos;
	}

	/**
	 * Adds an OPTIONS header and one unselected row per Option, priced "0.00" and identified by
	 * its deal id, then keeps lis for lookups when a row is tapped.
	 */
	public void setOptions(List<Option> names,
			HashMap<String, List<OptionInfo>> lis) {

		ListSection listSection = new ListSection();
		listSection.setTitle(Constant.OPTIONS);
		optionsList = lis;
		extrasItems.add(listSection);
		for (Option option : names) {

			SectionItemExtra ex_info = new SectionItemExtra();
			ex_info.setSelected(false);
			ex_info.setSectionPrice("0.00");
			ex_info.setSectionTitle(option.getOpName());
			ex_info.setId(option.getDealId());
			ex_info.setSectionType(Constant.OPTIONS);
			extrasItems.add(ex_info);
		}
	}

	/**
	 * Adds an EXTRAS header and one unselected row per Extra, carrying its price, name and id.
	 */
	public void setExtras(List<Extra> extras) {
		ListSection listSection = new ListSection();
		listSection.setTitle(Constant.EXTRAS);
		extrasItems.add(listSection);
		for (Extra extra : extras) {

			SectionItemExtra ex_info = new SectionItemExtra();
			ex_info.setSelected(false);
			ex_info.setSectionPrice(extra.getExtraPrice());
			ex_info.setSectionTitle(extra.getExtraName());
			ex_info.setSectionType(Constant.EXTRAS);
			ex_info.setId(extra.getExtraId());
			extrasItems.add(ex_info);
		}
	}

	/**
	 * Adds a SPICE header and one row per Spice; every spice row gets id "1", so spice rows are
	 * told apart only by their position.
	 */
	public void setSpices(List<Spice> sp) {
		ListSection listSection = new ListSection();
		listSection.setTitle(Constant.SPICE);
		extrasItems.add(listSection);
		for (Spice spice : sp) {

			SectionItemExtra ex_info = new SectionItemExtra();
			ex_info.setSelected(false);
			ex_info.setSectionPrice(spice.getSpicePrice());
			ex_info.setSectionTitle(spice.getSpiceName());
			ex_info.setSectionType(Constant.SPICE);
			ex_info.setId("1");
			extrasItems.add(ex_info);
		}
	}

	public void setmContext(Context _cntx) {
		this.mContext = _cntx;
	}

	/**
	 * Empties every list, including the ones already handed to the listener, because they are the
	 * same objects.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (extrasItems != null) {
			extrasItems.clear();
		}
		extras.clear();
		options.clear();
		spices.clear();
	}

	/**
	 * On an extras row, the first tap appends an Extra with quantity 1; each later tap adds one to
	 * both the Extra and the row, so three taps give 1, 2, 3. On a spice row, tapping the selected
	 * spice clears it, and tapping another one deselects all spice rows and stores the new spice
	 * at index 0, so at most one spice is kept.
	 */
	@Override
	public void onExtraClick(int position) {

		Log.d("Position", Integer.toString(position));
		SectionItemExtra info = (SectionItemExtra) extrasItems.get(position);

		if (info.getSectionType() == Constant.EXTRAS) {
			if (info.getIsSelected()) {
				// Finds the Extra added on the first tap by its id, bumps its count, then writes
				// it back at its own index.
				Extra extra = getExtra(info.getId());
				int qtv = extra.getExtraQtv();
				extra.setExtraQtv(qtv + 1);
				info.setExtraQuantity(qtv + 1);
				int pos = getPosition(info.getId());
				addExtraInList(extra, pos);

			} else {
				Extra extra = new Extra();
				extra.setExtraQtv(1);
				extra.setExtraPrice(info.getSectionPrice());
				extra.setExtraId(info.getId());
				extra.setExtraName(info.getSectionTitle());
				addExtraInList(extra);
				info.setExtraQuantity(1);
				info.setSelected(true);
			}
			extrasItems.set(position, info);
		}

		if (info.getSectionType() == Constant.SPICE) {
			if (info.getIsSelected()) {
				info.setSelected(false);
				spices.clear();
			} else {
				// Clears the selected flag on every spice row before this row is marked, keeping a
				// single highlighted spice.
				updateSpicePosition();
				if (spices.size() > 0) {
					info.setSelected(true);
					Spice spice = new Spice();
					spice.setSpiceName(info.getSectionTitle());
					spice.setSpicePrice(info.getSectionPrice());
					spices.set(0, spice);
				} else {
					Spice spice = new Spice();
					spice.setSpiceName(info.getSectionTitle());
					spice.setSpicePrice(info.getSectionPrice());
					spices.add(0, spice);
					info.setSelected(true);
				}
			}
			extrasItems.set(position, info);
		}

		Log.d("Tag", info.getSectionTitle());
		adapter.notifyDataSetChanged();

	}

	/**
	 * Walks all rows, skipping headers, and deselects each SPICE row in place; a cast failure is
	 * printed and that row is skipped.
	 */
	public void updateSpicePosition() {
		for (int spj = 0; spj < extrasItems.size(); spj++) {
			ListData dd = extrasItems.get(spj);
			if (!(dd instanceof ListSection)) {
				try {
					SectionItemExtra extra = (SectionItemExtra) dd;
					if (extra.getSectionType().equals(Constant.SPICE)) {
						extra.setSelected(false);
						extrasItems.set(spj, extra);

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * For a selected extras row, lowers the row quantity by one and lets removeExtraItem lower or
	 * drop the matching Extra; at quantity 1 the row drops to 0 and is deselected. Example: a
	 * quantity of 2 becomes 1 in both places, and a second removal empties it.
	 */
	@Override
	public void onExtraRemove(int position) {
		SectionItemExtra info = (SectionItemExtra) extrasItems.get(position);
		if (info.getSectionType() == Constant.EXTRAS) {
			if (info.getIsSelected()) {

				if (info.getExtraQuantity() > 1) {
					info.setExtraQuantity(info.getExtraQuantity() - 1);
					removeExtraItem(info.getId());

				} else {
					info.setExtraQuantity(0);
					info.setSelected(false);
					removeExtraItem(info.getId());
				}

			}
			extrasItems.set(position, info);
		}
		adapter.notifyDataSetChanged();
	}

	private void addExtraInList(Extra extra) {
		extras.add(extra);
	}

	private void addExtraInList(Extra extra, int pos) {
		extras.set(pos, extra);
	}

	/**
	 * Returns the index of the first Extra with this id, or -1 when none matches.
	 */
	private int getPosition(String exId) {
		int pos = -1;
		for (int i = 0; i < extras.size(); i++) {
			Extra extra = extras.get(i);
			if (extra.getExtraId().equals(exId)) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	/**
	 * Returns the first Extra with this id, or null when none matches.
	 */
	private Extra getExtra(String exId) {
		for (int i = 0; i < extras.size(); i++) {
			Extra extra = extras.get(i);
			if (extra.getExtraId().equals(exId)) {
				return extra;
			}
		}
		return null;
	}

	/**
	 * Each Extra with this id whose count is above 1 loses one; one whose count is 1 or less is
	 * removed from the list.
	 */
	private void removeExtraItem(String exId) {

		for (int i = 0; i < extras.size(); i++) {
			Extra extra = extras.get(i);
			if (extra.getExtraId().equals(exId)) {
				if (extra.getExtraQtv() > 1) {
					extra.setExtraQtv(extra.getExtraQtv() - 1);
					extras.set(i, extra);
				} else
					extras.remove(i);
			}
		}
	}

	private void addOptionsInList(String name, String price, String opId) {
		OptionInfo info = new OptionInfo(name, price);
		info.setDealId(opId);
		options.add(info);
	}

	private void addOptionsInList(String name, String price, String opId,
			int pos) {
		OptionInfo info = new OptionInfo(name, price);
		info.setDealId(opId);
		options.set(pos, info);
	}

	/**
	 * Requires both the deal id and the name to match; returns -1 when no entry does.
	 */
	private int getOptionsPosition(String opId, String opName) {
		int pos = -1;
		for (int i = 0; i < options.size(); i++) {
			OptionInfo option = options.get(i);
			if (option.getDealId().equals(opId) && option.getOpName().equals(opName)) {
				pos = i;
				break;
			}
		}
		return pos;
	}

}
