/*
 * Renders area ranking rows: rank, name, count and total, with no image. The rank comes from the
 * list position, so the list must already be ordered. Rows reuse their ViewHolder from the view
 * tag.
 */
package com.zalrevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrevex.bean.AreaRankingBean;
import com.zalrevex.qjb_master.R;

import java.util.List;

public class RankingTwoAdapter extends BeanAdapter<AreaRankingBean> {

    public RankingTwoAdapter(Context context, List<AreaRankingBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ranking_two_item, parent, false);
            holder = new ViewHolder();
            holder.rank = (TextView) convertView.findViewById(R.id.rank);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.total = (TextView) convertView.findViewById(R.id.total);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AreaRankingBean bean = list.get(position);
        // Ranks are 1-based: position 0 shows "1".
        holder.rank.setText(String.valueOf(position + 1));
        holder.name.setText(bean.getName());
        // count and total are Strings, so setText shows them as text, not as resource ids.
        holder.count.setText(bean.getCount());
        holder.total.setText(bean.getTotal());
        return convertView;
    }

    static class ViewHolder {
        TextView rank;
        TextView name;
        TextView count;
        TextView total;
    }
}
