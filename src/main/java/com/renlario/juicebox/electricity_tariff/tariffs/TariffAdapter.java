/*
 * Adapts a list of Tariff entries to list rows, each showing the tariff name and a filled or empty
 * circle for its selected flag. The constructor keeps the list by reference and getTariffs returns
 * that same list. The presenter therefore edits the selected flags in place and then asks for
 * notifyDataSetChanged to redraw.
 */
package com.renlario.juicebox.electricity_tariff.tariffs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.juicebox.R;

import java.util.ArrayList;

public class TariffAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Tariff> tariffs;

    public ArrayList<Tariff> getTariffs() {
        return tariffs;
    }

    public TariffAdapter(Context context, ArrayList<Tariff> tariffs) {
        this.context = context;
        this.tariffs = tariffs;
    }

    @Override

    public int getCount() {
        return tariffs.size();
    }

    @Override
    public Object getItem(int i) {
        return tariffs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so an id only stays tied to one entry while the list order
        // is unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Rows are recycled. A new row is inflated and its ViewHolder stored as the tag only when
        // no old view is passed in; otherwise the stored holder is reused and findViewById is
        // skipped.
        if (view == null) {

            view = LayoutInflater.from(context).inflate(R.layout.tariff_optimization_list_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();

        }

        Tariff item = (Tariff) getItem(i);
        holder.name.setText(item.getName());
        // Both branches set the icon, because a recycled row may still show the previous item's
        // state.
        if (item.isSelected()) {
            holder.selectedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.selected_circle));
        } else {
            holder.selectedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.non_selected_circle));
        }

        return view;
    }

    private class ViewHolder {
        TextView name;
        ImageView selectedIcon;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.item_name);
            selectedIcon = (ImageView) view.findViewById(R.id.item_selected);
        }
    }
}
