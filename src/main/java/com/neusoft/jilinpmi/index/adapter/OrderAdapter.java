package com.neusoft.jilinpmi.index.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.base.MsgBean;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

	private  List<MsgBean.MsgInfo> msgInfos = new ArrayList<>();
	private Context mContext;
	private OnItemClickListener listener;

	public interface OnItemClickListener {
		/** 短按点击 */
		void onItemClickListener(View view, String redirectUrl,String rid);

	}

	public OrderAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setDatas(List<MsgBean.MsgInfo> items) {
		msgInfos.clear();
		msgInfos.addAll(items);
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
			ViewHolder viewHolder = new ViewHolder(v);
			viewHolder.orderDate = v.findViewById(R.id.order_date);
		viewHolder.orderRead = v.findViewById(R.id.order_read);
			return viewHolder;

	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		holder.orderDate.setText(msgInfos.get(position).getOrderCreateTime());
		if("0".equals(msgInfos.get(position).getIsRead())){
			holder.orderRead.setText("未读");
			holder.orderRead.setTextColor(Color.parseColor("#FF0000"));
		}else {
			holder.orderRead.setText("已读");
			holder.orderRead.setTextColor(Color.parseColor("#909399"));
		}
		if(listener != null){
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClickListener(v,msgInfos.get(position).getRedirectUrl(),
							"0".equals(msgInfos.get(position).getIsRead())
							?msgInfos.get(position).getRid():null);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return msgInfos.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView orderDate;
		TextView orderRead;

		public ViewHolder(View view) {
			super(view);

		}
	}

}
