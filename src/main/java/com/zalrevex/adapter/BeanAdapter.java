package com.zalrevex.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/** What the list adapters share: the beans they show, and the context that inflates their rows. */
abstract class BeanAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> list;

    BeanAdapter(Context context, List<T> list) {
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
}
