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

public class IndexAdapter extends RecyclerView.Adapter<IndexAdapter.ViewHolder> {

	private  List<MenuBean.AppMenu.MenuInfo> indexInfos = new ArrayList<>();
	private Context mContext;
	private OnItemClickListener listener;
	private String modelStyle;
	private View mHeaderView;
	private int ITEM_TYPE_NORMAL = 0;//当前为正常类型
	private int ITEM_TYPE_HEADER = 1;//当前为Header类型

	public interface OnItemClickListener {
		/** 短按点击 */
		void onItemClickListener(View view, int position);

	}

	public IndexAdapter(Context mContext,String modelStyle) {
		this.mContext = mContext;
		this.modelStyle = modelStyle;
	}

	public void setDatas(List<MenuBean.AppMenu.MenuInfo> items) {
		indexInfos.clear();
		indexInfos.addAll(items);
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
		}else if("a".equals(modelStyle)){
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_index_grid1, parent, false);
			ViewHolder viewHolder = new ViewHolder(v);
			viewHolder.mName = v.findViewById(R.id.tv_name);
			viewHolder.mIcon = v.findViewById(R.id.iv_icon);
			return viewHolder;
		}else if("b".equals(modelStyle)){
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_index_grid2, parent, false);
			ViewHolder viewHolder = new ViewHolder(v);
			viewHolder.mDescribe = v.findViewById(R.id.tv_describe);
			viewHolder.mIcon = v.findViewById(R.id.iv_icon);
			return viewHolder;
		}else if("c".equals(modelStyle)){
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_index_grid3, parent, false);
			ViewHolder viewHolder = new ViewHolder(v);
			viewHolder.mName = v.findViewById(R.id.tv_name);
			viewHolder.mDescribe = v.findViewById(R.id.tv_describe);
			viewHolder.mIcon = v.findViewById(R.id.iv_icon);
			return viewHolder;
		}
		return null;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		if (getItemViewType(position) == ITEM_TYPE_HEADER) {
			return;
		}
		final int pos = getRealItemPosition(position);
		if("a".equals(modelStyle)){
			holder.mName.setText(indexInfos.get(pos).getTitle());
			ImageLoader.getInstance().displayImage(indexInfos.get(pos).getIco(), holder.mIcon);
		}else if("b".equals(modelStyle)){
			ImageLoader.getInstance().displayImage(indexInfos.get(pos).getIco(), holder.mIcon);
		}else if("c".equals(modelStyle)){
			holder.mName.setText(indexInfos.get(pos).getTitle());
			ImageLoader.getInstance().displayImage(indexInfos.get(pos).getIco(), holder.mIcon);
		}
		if(listener != null){
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClickListener(v,pos);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return mHeaderView == null ? indexInfos.size() : indexInfos.size() + 1;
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
		TextView mDescribe;
		TextView mHeadName;

		public ViewHolder(View view) {
			super(view);

		}
	}

	public int getImageResource(Context context, String ff) {
		return context.getResources().getIdentifier(ff, "mipmap",
				context.getPackageName());
	}
}
