/*
 * Base for list adapters that inflate one layout resource per row. It reuses convertView and
 * leaves filling each row to the subclass's bindView. Callers supply data through setItems, and
 * until then the count is 0 and getItem returns null. Subclasses must also give getItemId, which
 * BaseAdapter leaves abstract.
 */
package com.meldaro.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class LayoutAdapter extends BaseAdapter {
	private int layoutRes;
	private LayoutInflater inflater;
	protected List<?> items;
	
	/**
	 * Notifying redraws the attached list with the new data; passing null empties it.
	 */
	public final void setItems(List<?> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	public LayoutAdapter(Context context, int layoutRes) {
		this.layoutRes = layoutRes;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	protected abstract void bindView(int position, View view);

	public boolean areAllItemsEnabled() {
		return true;
	}

	public int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	public Object getItem(int position) {
		return this.items == null ? null : this.items.get(position);
	}

	/**
	 * Declaring stable ids means subclass ids must stay with the same item across setItems calls.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public boolean isEmpty() {
		return getCount() == 0;
	}

	public boolean isEnabled(int position) {
		return true;
	}

	public int getItemViewType(int position) {
		return layoutRes;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// With attachToRoot false, the parent's layout params are used, but the list adds the
			// view itself.
			view = this.inflater.inflate(layoutRes, parent, false/*attachToRoot*/);
		}
		// Runs for both new and recycled views, so bindView must set every field, or a row will
		// show leftovers from an earlier item.
		bindView(position, view);
		
		return view;
	}

	public int getViewTypeCount() {
		return 1;
	}
}
