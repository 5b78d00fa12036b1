/*
 * Adapts a list of PrePlan entries to a ListView, one row_plan row per entry showing amount,
 * description and validity. getView reuses the recycled row the list passes in, or inflates a new
 * one when there is none. It then refills all three TextViews, so a reused row never keeps an
 * earlier plan's text.
 */
package com.galtavel;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter {
    Context context;
    ArrayList<PrePlan> arrayList;

    public CustomAdapter(Context context, ArrayList<PrePlan> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a click identifies a plan only by its place in
        // arrayList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_plan, parent, false);
        }
        PrePlan plan = arrayList.get(position);
        TextView amount = (TextView) convertView.findViewById(R.id.planAmount);
        TextView desc = (TextView) convertView.findViewById(R.id.planDesc);
        TextView validity = (TextView) convertView.findViewById(R.id.planValidity);
        amount.setText(Html.fromHtml("&#8377;" + plan.planAmount));
        desc.setText(plan.desc);
        validity.setText("Validity : " + plan.valitity);
        return convertView;
    }
}
