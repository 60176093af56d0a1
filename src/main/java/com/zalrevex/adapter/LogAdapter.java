/*
 * Renders LogBean rows into log_item views. The three TextViews are looked up only when a row is
 * first inflated; recycled rows get them back from the ViewHolder kept in their tag.
 */
package com.zalrevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrevex.bean.LogBean;
import com.zalrevex.qjb_master.R;

import java.util.List;

public class LogAdapter extends BeanAdapter<LogBean> {

    public LogAdapter(Context context, List<LogBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the returned row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.log_item, parent, false);
            holder = new ViewHolder();
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LogBean bean = list.get(position);
        // Only type codes "1" and "2" get labels; any other code shows as it came, e.g. "7" shows
        // "7".
        holder.type.setText("1".equals(bean.getType()) ? "订单收入" : "2".equals(bean.getType()) ? "提现" : bean.getType());
        holder.time.setText(bean.getCreatedAt());
        // Only inOut "1" gets "+"; every other value, null included, gets "-". E.g. inOut "2" with
        // money "50.00" shows "-50.00".
        holder.money.setText(("1".equals(bean.getInOut()) ? "+" : "-") + bean.getMoney());
        return convertView;
    }

    static class ViewHolder {
        TextView type;
        TextView time;
        TextView money;
    }
}
