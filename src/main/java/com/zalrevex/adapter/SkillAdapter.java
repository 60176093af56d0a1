/*
 * Renders SkillBean rows as a name and a description. skill_item is inflated once per new row, and
 * recycled rows are rebound through the ViewHolder kept in the row's tag.
 */
package com.zalrevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrevex.bean.SkillBean;
import com.zalrevex.qjb_master.R;

import java.util.List;

public class SkillAdapter extends BeanAdapter<SkillBean> {

    public SkillAdapter(Context context, List<SkillBean> list) {
        super(context, list);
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
        // Both fields are set on every call, so a recycled row never keeps the previous skill's
        // text.
        holder.name.setText(bean.getName());
        holder.description.setText(bean.getDescription());
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView description;
    }
}
