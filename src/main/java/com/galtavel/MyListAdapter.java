/*
 * Binds a list of OrderData entries to row_order rows showing title, the cDate value, amount and a
 * Paid or Pending status. Unlike a positional adapter, getItemId reports each order's orderId, so
 * an item click hands the listener the order's own id rather than its row number. getView reuses a
 * recycled row when one is offered and refills every field.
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

public class MyListAdapter extends BaseAdapter {
    Context context;
    ArrayList<OrderData> arrayList;

    public MyListAdapter(Context context, ArrayList<OrderData> arrayList) {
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
        // HomeTest passes getItemIdAtPosition(1), which is this orderId, as the click id when it
        // opens an order from the list.
        return arrayList.get(position).orderId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_order, parent, false);
        }
        OrderData order = arrayList.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.orderTitle);
        TextView mobile = (TextView) convertView.findViewById(R.id.orderMobile);
        TextView amount = (TextView) convertView.findViewById(R.id.orderAmount);
        TextView status = (TextView) convertView.findViewById(R.id.orderStatus);
        title.setText(order.title);
        mobile.setText(order.cDate);
        amount.setText(Html.fromHtml("&#8377;" + order.amount));
        // Only status 1 reads "Paid"; 0 or any other value shows "Pending".
        status.setText(order.status == 1 ? "Paid" : "Pending");
        return convertView;
    }
}
