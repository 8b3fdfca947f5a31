package com.android.xinghua.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one list of rows, each drawn from itemLayoutId by convert. The list given
 * to the constructor is the one the adapter shows, so callers may change it and notify.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
	protected Context mContext;
	private List<T> mDatas;
	private int itemLayoutId;

	public MyBaseAdapter(Context context) {
		this(context, new ArrayList<T>(), 0);
	}

	public MyBaseAdapter(Context context, List<T> datas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.itemLayoutId = itemLayoutId;
	}

	public void setitemLayoutId(int itemLayoutId) {
		this.itemLayoutId = itemLayoutId;
	}

	public List<T> getList() {
		return mDatas;
	}

	/** Replaces the rows with the given ones. */
	public void replaceList(List<T> list) {
		mDatas.clear();
		addList(list);
	}

	/** Adds the given rows behind the ones shown. */
	public void addList(List<T> list) {
		mDatas.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, itemLayoutId);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder holder, T item);
}
