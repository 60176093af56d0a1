package com.zalrevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrevex.bean.SkillBean;
import com.zalrevex.qjb_master.R;

import java.util.List;

public class SkillAdapter extends BaseAdapter {
    private Context context;
    private List<SkillBean> list;

    public SkillAdapter(Context context, List<SkillBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.skill_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SkillBean bean = list.get(position);
        holder.name.setText(bean.getName());
        holder.description.setText(bean.getDescription());
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView description;
    }
}
