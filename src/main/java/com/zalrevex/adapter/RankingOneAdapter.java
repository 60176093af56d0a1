/*
 * Renders month ranking rows with avatars loaded by Fresco. The rank comes only from the list
 * position, so the list must already be in ranking order. Rows reuse their ViewHolder from the
 * view tag.
 */
package com.zalrevex.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrevex.bean.MonthRankingBean;
import com.zalrevex.qjb_master.R;

import java.util.List;

public class RankingOneAdapter extends BeanAdapter<MonthRankingBean> {

    public RankingOneAdapter(Context context, List<MonthRankingBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ranking_one_item, parent, false);
            holder = new ViewHolder();
            holder.rank = (TextView) convertView.findViewById(R.id.rank);
            holder.img = (SimpleDraweeView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.total = (TextView) convertView.findViewById(R.id.total);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MonthRankingBean bean = list.get(position);
        // Ranks are 1-based: position 0 shows "1".
        holder.rank.setText(String.valueOf(position + 1));
        // Only a non-null, non-empty img is parsed as a Uri and loaded.
        if (bean.getImg() != null && !bean.getImg().equals("")) {
            holder.img.setImageURI(Uri.parse(bean.getImg()));
        }
        // A null or empty realName falls back to username.
        boolean noName = bean.getRealName() == null || bean.getRealName().equals("");
        holder.name.setText(noName ? bean.getUsername() : bean.getRealName());
        // count and total are Strings, so setText shows them as text; an int here would be taken
        // as a string resource id.
        holder.count.setText(bean.getCount());
        holder.total.setText(bean.getTotal());
        return convertView;
    }

    static class ViewHolder {
        TextView rank;
        SimpleDraweeView img;
        TextView name;
        TextView count;
        TextView total;
    }
}
