/*
 * RecyclerView adapter whose rows are ads that each supply their own layout and bind themselves to
 * it. getAdViewType returns the ad's layout resource id, and onCreateViewHolder inflates that id
 * as the row view, so each distinct layout is its own view type. Items must implement
 * IAdWithContainer, or the casts fail.
 */
package com.seltatra.ads.commons2.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltatra.ads.commons2.common.AdEventListener;
import com.seltatra.ads.commons2.common.IAdWithContainer;

public class AdListAdapter extends BaseAdAdapter {

    private Context context;

    public AdListAdapter(Context context) {
        this.context = context;
    }

	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout id from getAdViewType; it is inflated without attaching so that
        // RecyclerView can add the view itself.
        View v = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new AdListAdapter.AdViewHolder(v);
	}

    @Override
    public void bindAd(@NonNull RecyclerView.ViewHolder holder, AdEventListener rawAd) {
        IAdWithContainer adEvent = (IAdWithContainer) rawAd;
        adEvent.bindView(holder.itemView);
    }

	@Override
	protected int getAdViewType(AdEventListener rawAd) {
        IAdWithContainer adEvent = (IAdWithContainer) rawAd;
		return adEvent.getLayoutId();
	}

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }
}
