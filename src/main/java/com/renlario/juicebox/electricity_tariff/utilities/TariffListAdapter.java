/*
 * Feeds a ListView with UtilitiesItem rows, each showing the item's name and a selection marker
 * image. Rows are recycled through a ViewHolder stored in the view's tag, so findViewById runs
 * only when a row is first inflated. The adapter keeps the caller's list object and exposes it
 * through getItems. Selection flags changed on that list show up after notifyDataSetChanged is
 * called.
 */
package com.renlario.juicebox.electricity_tariff.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.juicebox.R;

import java.util.ArrayList;

public class TariffListAdapter extends BaseAdapter {

    private ArrayList<UtilitiesItem> items;
    private Context context;

    public TariffListAdapter(Context context, ArrayList<UtilitiesItem> items) {
        this.context = context;
        this.items = items;
    }

    public ArrayList<UtilitiesItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id names a slot in the list, not a particular
        // item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if(convertView == null){
            // Inflated with attachToRoot false so that the ListView, not the inflater, adds the
            // row to the parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.tariff_optimization_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else{
            // A recycled row carries the ViewHolder set when it was created, so this cast holds.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        UtilitiesItem item = (UtilitiesItem) getItem(position);
        viewHolder.nameText.setText(item.getName());

        // selected / unselected marker drawables
        if (item.isSelected()) {
            // The marker is set on every bind, because a recycled row may still show the previous
            // item's marker.
            viewHolder.selectedIcon.setImageDrawable(context.getResources().getDrawable(2131230937));
        } else {
            viewHolder.selectedIcon.setImageDrawable(context.getResources().getDrawable(2131230939));
        }

        return convertView;
    }

    private class ViewHolder {

        TextView nameText;
        ImageView selectedIcon;

        public ViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.item_name);
            selectedIcon = (ImageView) view.findViewById(R.id.item_selected);
        }
    }
}
