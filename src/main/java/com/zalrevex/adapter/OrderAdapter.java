/*
 * Renders OrderBean rows from each order's nested ServiceBean and its ServiceTypeBean. It also
 * holds statusName, which OrderDetailActivity calls too, so the list and the detail label a status
 * code the same way. Rows reuse their ViewHolder from the view tag, so findViewById runs only when
 * a row is first inflated.
 */
package com.zalrevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrevex.bean.OrderBean;
import com.zalrevex.bean.ServiceBean;
import com.zalrevex.qjb_master.R;

import java.util.List;

public class OrderAdapter extends BeanAdapter<OrderBean> {

    public OrderAdapter(Context context, List<OrderBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.order_item, parent, false);
            holder = new ViewHolder();
            holder.type_name = (TextView) convertView.findViewById(R.id.type_name);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.introduction = (TextView) convertView.findViewById(R.id.introduction);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderBean bean = list.get(position);
        ServiceBean service = bean.getServiceMain();
        // getServiceMain and getServiceTypeBean are used without null checks, so every bean in the
        // list needs both set.
        holder.type_name.setText(service.getServiceTypeBean().getName());
        holder.name.setText(service.getName());
        // The price string gets a ¥ prefix and no formatting, e.g. "80" shows as "¥80".
        holder.price.setText("¥" + service.getPrice());
        // The list row shows the service's introduction, while the detail screen shows the order's
        // remark instead.
        holder.introduction.setText(service.getIntroduction());
        holder.status.setText(statusName(bean.getStatus()));
        return convertView;
    }

    /** The order status as the lists and the detail show it. */
    public static String statusName(String status) {
        // Codes "2" to "5" map to labels. Any other value, null included, comes back unchanged
        // because the literal's equals is called, e.g. "9" shows "9".
        if ("2".equals(status)) {
            return "待抢单";
        } else if ("3".equals(status)) {
            return "服务中";
        } else if ("4".equals(status)) {
            return "已完成";
        } else if ("5".equals(status)) {
            return "已评价";
        }
        return status;
    }

    static class ViewHolder {
        TextView type_name;
        TextView name;
        TextView price;
        TextView introduction;
        TextView status;
    }
}
