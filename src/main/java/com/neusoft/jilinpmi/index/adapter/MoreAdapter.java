package com.neusoft.jilinpmi.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.index.bean.MenuBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.ViewHolder> {

	private  List<MenuBean.AppMenu.MenuInfo> menuInfos = new ArrayList<>();
	private Context mContext;
	private OnItemClickListener listener;
	private View mHeaderView;
	private int ITEM_TYPE_NORMAL = 0;//当前为正常类型
	private int ITEM_TYPE_HEADER = 1;//当前为Header类型

	public interface OnItemClickListener {
		/** 短按点击 */
		void onItemClickListener(View view, MenuBean.AppMenu.MenuInfo menuInfo);

	}

	public MoreAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setDatas(List<MenuBean.AppMenu.MenuInfo> items) {
		menuInfos.clear();
		menuInfos.addAll(items);
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemViewType(int position) {
		if (mHeaderView != null && position == 0) {
			return ITEM_TYPE_HEADER;
		}
		return ITEM_TYPE_NORMAL;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == ITEM_TYPE_HEADER) {

			return new ViewHolder(mHeaderView);
		}
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_index_grid4, parent, false);
			ViewHolder viewHolder = new ViewHolder(v);
			viewHolder.mName = v.findViewById(R.id.tv_name);
			viewHolder.mIcon = v.findViewById(R.id.iv_icon);
			return viewHolder;

	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		if (getItemViewType(position) == ITEM_TYPE_HEADER) {
			return;
		}
		final int pos = getRealItemPosition(position);
			holder.mName.setText(menuInfos.get(pos).getTitle());
			ImageLoader.getInstance().displayImage(menuInfos.get(pos).getIco(), holder.mIcon);
		if(listener != null){
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClickListener(v,menuInfos.get(pos));
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return mHeaderView == null ? menuInfos.size() : menuInfos.size() + 1;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (manager instanceof GridLayoutManager) {
			final GridLayoutManager gridManager = ((GridLayoutManager) manager);
			gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return getItemViewType(position) == ITEM_TYPE_HEADER ? gridManager.getSpanCount() : 1;
				}
			});
		}
	}

	private int getRealItemPosition(int position) {
		return mHeaderView != null ? position - 1 : position;
	}

	//给HeaderView赋值
	public void addHeaderView(View headerView) {
		mHeaderView = headerView;
		notifyItemInserted(0);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView mName;
		ImageView mIcon;

		public ViewHolder(View view) {
			super(view);

		}
	}

	public int getImageResource(Context context, String ff) {
		return context.getResources().getIdentifier(ff, "mipmap",
				context.getPackageName());
	}
}
