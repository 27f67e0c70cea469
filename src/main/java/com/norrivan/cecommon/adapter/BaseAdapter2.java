/*
 * A generic base for ListView adapters. It keeps its items in an ArrayList and gives subclasses a
 * LayoutInflater for building row views. Items are added one at a time or as a list, optionally
 * clearing first. Count, item and id all come from list positions, and nothing here notifies the
 * view of changes.
 */
package com.norrivan.cecommon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter2<E> extends BaseAdapter {

	protected ArrayList<E> dataList = new ArrayList<E>();
	protected LayoutInflater inflater;

	/**
	 * @param context
	 */
	public BaseAdapter2(Context context) {
		super();
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 添加数据到adapter
	 * @param data
	 * @param bForce
	 * 		是否直接复写之前的数据
	 */
	public void addDataToAdapter(E data, boolean bForce) {
		// When bForce is true, the new data replaces the old contents. Neither overload calls
		// notifyDataSetChanged, so callers must do that.
		if (bForce) {
			dataList.clear();
		}
		dataList.add(data);
	}

	/**
	 * 添加数据到adapter
	 * @param list
	 * @param bForce
	 * 		是否直接复写之前的数据
	 */
	public void addDataToAdapter(List<E> list, boolean bForce) {
		if (bForce) {
			dataList.clear();
		}
		// The list's elements are copied into dataList. A null list throws NullPointerException,
		// possibly after the clear has already run.
		dataList.addAll(list);
	}

	@Override
	public int getCount() {
		return (dataList == null) ? 0 : dataList.size();
	}

	@Override
	public E getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable across inserts or removals.
		return position;
	}
}
