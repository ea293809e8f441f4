/*
 * Backs a RecyclerView grid of areas. setAreaList replaces the list and redraws every cell, and
 * each bind sets the cell's text, selected state and enabled state from its AreaInfo. A tap on an
 * enabled cell reports its current position to the listener. The adapter never changes the
 * selection itself: the listener must update isSelected and reload the list to move the highlight.
 */
package com.neusoft.jilinpmi.index.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.index.bean.AreaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Area picker grid: one cell per area, the selected one highlighted. An area whose disable is "1"
 * is shown greyed and cannot be picked.
 */
public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.ViewHolder> {

	/**
	 * The adapter's own copy, so changes to the caller's list show only after setAreaList is
	 * called again.
	 */
	private List<AreaBean.AreaInfo> areaList = new ArrayList<>();
	private OnItemClickListener listener;

	public interface OnItemClickListener {
		/** 短按点击 */
		void onItemClickListener(View v, int position);
	}

	public void setAreaList(List<AreaBean.AreaInfo> items) {
		areaList.clear();
		// Passing null makes addAll throw NullPointerException.
		areaList.addAll(items);
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, parent, false);
		ViewHolder viewHolder = new ViewHolder(v);
		viewHolder.tvArea = v.findViewById(R.id.tv_area);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		AreaBean.AreaInfo areaInfo = areaList.get(position);
		holder.tvArea.setText(areaInfo.getTitle());
		holder.tvArea.setSelected(areaInfo.isSelected());
		// Any disable value other than "1", including null, counts as enabled; the value is
		// captured when the cell is bound.
		final boolean enabled = !"1".equals(areaInfo.getDisable());
		holder.tvArea.setEnabled(enabled);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (enabled) {
					// getAdapterPosition gives the position at tap time rather than the one bound.
					// setOnItemClickListener must have been called before any enabled cell is
					// tapped.
					listener.onItemClickListener(v, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return areaList.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView tvArea;

		public ViewHolder(View view) {
			super(view);
		}
	}
}
