/*
 * Shows a sectioned customisation list: header rows from ListSection and item rows from
 * SectionItemExtra. Each item is drawn as an option line, a counted extra with plus and minus
 * buttons, or a spice radio, according to its section type. getItemViewType decides header or
 * item, and getView dispatches on it, so ListView only recycles headers into headers. Taps are
 * reported by position to OnExtraItemClickListener. The adapter only reads selection and quantity
 * from the items when binding.
 */
package com.teldavio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldavio.Utils.AndroidUtils;
import com.teldavio.contstant.Constant;
import com.teldavio.interface_classes.OnExtraItemClickListener;
import com.teldavio.objects.ListData;
import com.teldavio.objects.ListSection;
import com.teldavio.objects.SectionItemExtra;
import com.naveeds.R;

import java.util.List;

public class ExtrasAdapter extends BaseAdapter {
    /**
     * These values 0 to 2 must stay below getViewTypeCount, as ListView requires of every type
     * returned.
     */
    private static final int VIEW_TYPE_NONE = 0;
    private static final int VIEW_TYPE_SECTION = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    private List<ListData> dataList;
    private LayoutInflater layoutInflater;
    private OnExtraItemClickListener listener;
    /**
     * The pound_sign string, read once in the constructor and put in front of every price shown.
     */
    private String sign;

    public ExtrasAdapter(Context context, List<ListData> dataList, OnExtraItemClickListener listener) {
        this.dataList = dataList;
        this.layoutInflater = LayoutInflater.from(context);
        this.listener = listener;
        sign = context.getResources().getString(R.string.pound_sign);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (null != dataList) ? dataList.size() : 0;
    }

    @Override
    public ListData getItem(int position) {
        // Null is returned only for an empty list. A position out of range throws from List.get.
        return dataList.isEmpty() ? null : dataList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        if (getItemViewType(position) == VIEW_TYPE_SECTION) {
            return getSectionView(position, convertView, parent);
        }
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            return getItemView(position, convertView, parent);
        }
        // Reached only for elements that are neither ListSection nor SectionItemExtra, so the list
        // should hold just those two kinds.
        return null;
    }

    @NonNull
    private View getItemView(final int position, View convertView, final ViewGroup parent) {
        ItemViewHolder itemViewHolder;
        if (convertView == null) {
            // Inflating with the parent and false applies the parent's layout params without
            // attaching the row.
            convertView = layoutInflater.inflate(R.layout.adapter_extras, parent, false);
            itemViewHolder = new ItemViewHolder(convertView);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }
        // The cast holds because getView routes only VIEW_TYPE_ITEM positions here.
        SectionItemExtra item = (SectionItemExtra) getItem(position);
        if (item.getSectionType() == Constant.OPTIONS) {
            itemViewHolder.showOption();
            // A chosen option shows its selected name in red, otherwise the section title in
            // black. Both branches set text and colour, so a recycled row never keeps stale
            // values.
            if (item.getIsSelected()) {
                itemViewHolder.tvOptionView.setText(item.getSelectedOptionName());
                itemViewHolder.tvOptionView.setTextColor(Color.RED);
            } else {
                itemViewHolder.tvOptionView.setText(item.getSectionTitle());
                itemViewHolder.tvOptionView.setTextColor(Color.BLACK);
            }
        }
        if (item.getSectionType() == Constant.EXTRAS) {
            // showExtra first makes all counter views visible, so the unselected branch below can
            // hide some without a recycled row staying hidden later.
            itemViewHolder.showExtra();
            if (item.getIsSelected()) {
                itemViewHolder.extra_qtv.setText(Integer.toString(item.getExtraQuantity()));
                // The text reads "Total = ", then the sign, then AndroidUtils.extraTotal of the
                // quantity and unit price.
                itemViewHolder.extra_total.setText("Total = " + sign + AndroidUtils.extraTotal(item.getExtraQuantity(), item.getSectionPrice()));
            } else {
                itemViewHolder.extra_qtv.setVisibility(View.GONE);
                itemViewHolder.extra_total.setVisibility(View.GONE);
                itemViewHolder.extra_minus.setVisibility(View.GONE);
            }
            itemViewHolder.tvExtra_name.setText(item.getSectionTitle());
            itemViewHolder.tvExtra_price.setText(sign + item.getSectionPrice());
            // Both buttons carry the row position in their tag and report only that, so the
            // listener must look the item up in its own copy of the list.
            itemViewHolder.extra_add.setTag(position);
            itemViewHolder.extra_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onExtraClick((Integer) v.getTag());
                }
            });
            itemViewHolder.extra_minus.setTag(position);
            itemViewHolder.extra_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onExtraRemove((Integer) v.getTag());
                }
            });
        }
        // Spice rows show the name and a radio checked from isSelected. A tap goes to onExtraClick
        // just like the add button, so the listener tells them apart by the item at that position.
        if (item.getSectionType().equals(Constant.SPICE)) {
            itemViewHolder.showSpice();
            itemViewHolder.tvExtra_name.setText(item.getSectionTitle());
            itemViewHolder.extra_radio.setChecked(item.getIsSelected());
            itemViewHolder.extra_radio.setTag(position);
            itemViewHolder.extra_radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onExtraClick((Integer) v.getTag());
                }
            });
        }
        return convertView;
    }

    @NonNull
    private View getSectionView(final int position, View convertView, final ViewGroup parent) {
        SectionViewHolder sectionViewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adaper_header_extras, parent, false);
            sectionViewHolder = new SectionViewHolder(convertView);
            convertView.setTag(sectionViewHolder);
        } else {
            sectionViewHolder = (SectionViewHolder) convertView.getTag();
        }
        ListSection section = (ListSection) getItem(position);
        sectionViewHolder.setTitle(section.getTitle());
        // Section headers are not interactive
        convertView.setClickable(false);
        // Clearing the long-click listener as well keeps a recycled header from firing a handler
        // set elsewhere.
        convertView.setOnLongClickListener(null);
        convertView.setLongClickable(false);
        convertView.setEnabled(false);
        return convertView;
    }

    @Override
    public int getItemViewType(final int position) {
        // Stays VIEW_TYPE_NONE for an empty adapter or an element of another ListData type.
        int type = VIEW_TYPE_NONE;
        if (getCount() > 0) {
            ListData elem = getItem(position);
            if (elem instanceof ListSection) {
                type = VIEW_TYPE_SECTION;
            } else if (elem instanceof SectionItemExtra) {
                type = VIEW_TYPE_ITEM;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Counts all three type constants, including VIEW_TYPE_NONE.
        return 3;
    }

    class ItemViewHolder {
        TextView tvOptionView, tvExtra_name, tvExtra_price, extra_add, extra_minus, extra_qtv, extra_total;
        RelativeLayout optionLyt, extraLyt;
        RadioButton extra_radio;

        /**
         * Every item row uses one layout. The option and extra sections are toggled by the show
         * methods below rather than inflated separately.
         */
        public ItemViewHolder(View itemView) {
            tvOptionView = (TextView) itemView.findViewById(R.id.option_name);
            tvExtra_name = (TextView) itemView.findViewById(R.id.extra_name);
            tvExtra_price = (TextView) itemView.findViewById(R.id.extra_price);
            optionLyt = (RelativeLayout) itemView.findViewById(R.id.optionLyt);
            extraLyt = (RelativeLayout) itemView.findViewById(R.id.extraLyt);
            extra_add = (TextView) itemView.findViewById(R.id.extra_add);
            extra_minus = (TextView) itemView.findViewById(R.id.extra_minus);
            extra_radio = (RadioButton) itemView.findViewById(R.id.spice_radio);
            extra_qtv = (TextView) itemView.findViewById(R.id.extra_qtv);
            extra_total = (TextView) itemView.findViewById(R.id.extra_total);
        }

        public void showOption() {
            optionLyt.setVisibility(View.VISIBLE);
            extraLyt.setVisibility(View.GONE);
        }

        public void showExtra() {
            optionLyt.setVisibility(View.GONE);
            extraLyt.setVisibility(View.VISIBLE);
            extra_add.setVisibility(View.VISIBLE);
            extra_minus.setVisibility(View.VISIBLE);
            extra_qtv.setVisibility(View.VISIBLE);
            extra_total.setVisibility(View.VISIBLE);
            extra_radio.setVisibility(View.GONE);
            tvExtra_price.setVisibility(View.VISIBLE);
        }

        /**
         * Hides the price and counter controls, so a recycled extra row switched to spice shows
         * only the name and the radio.
         */
        public void showSpice() {
            optionLyt.setVisibility(View.GONE);
            extraLyt.setVisibility(View.VISIBLE);
            extra_radio.setVisibility(View.VISIBLE);
            tvExtra_price.setVisibility(View.GONE);
            extra_add.setVisibility(View.GONE);
            extra_minus.setVisibility(View.GONE);
            extra_qtv.setVisibility(View.GONE);
            extra_total.setVisibility(View.GONE);
        }
    }

    class SectionViewHolder {

        TextView tvTitle;

        public SectionViewHolder(View itemView) {
            tvTitle = (TextView) itemView.findViewById(R.id.text_view_title);
        }

        public void setTitle(String title) {
            tvTitle.setText(title);
        }

    }


}
