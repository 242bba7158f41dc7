/*
 * Keeps ads in a list and maps RecyclerView positions to them, leaving view types and binding to
 * subclasses through getAdViewType and bindAd. addItem appends on the main thread. It reports a
 * full change for the first item and a single-item insertion at the end for every later one.
 */
package com.seltatra.ads.commons2.adapter;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.seltatra.ads.commons2.common.AdEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private List<AdEventListener> items = new ArrayList<>();

	public void addItem(final AdEventListener ad) {
		// Posting to the main looper lets callers add from any thread, while the list changes only
		// on the thread where RecyclerView reads it.
		new Handler(Looper.getMainLooper()).post(new Runnable(){

			@Override
			public void run() {
				if(items.size() < 1) {
					items.add(ad);
					notifyDataSetChanged();
				} else {
					int position = items.size();
					items.add(ad);
					notifyItemRangeInserted(position, 1);
				}
			}
			
		});
	}

	@Override
	public final int getItemViewType(int position) {
		return getAdViewType(items.get(position));
	}

	protected abstract int getAdViewType(AdEventListener ad);

	@Override
	public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			bindAd(holder, items.get(position));
	}

	@Override
	public final int getItemCount() {
		return items.size();
	}

	/**
	 * Unlike addItem, this changes the list on the calling thread.
	 */
	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	protected abstract void bindAd(@NonNull RecyclerView.ViewHolder holder, AdEventListener ad);
}
