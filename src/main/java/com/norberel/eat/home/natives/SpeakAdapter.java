/*
 * Binds a list of home resources into inflated item views without a RecyclerView. createView
 * inflates a row and stores its holder as the view tag, and bindView later reads that tag, so any
 * view passed to bindView must come from createView. The image comes from the resource's own image
 * URL, then from the linked entity found by type and id, then from a placeholder. A click routes
 * to the action listener by resource kind, and every click records an analytics event and a path
 * node.
 */
package com.norberel.eat.home.natives;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.common.analytics.Analytics;
import com.norberel.common.widget.EatImageView;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.appstate.path.PathNode;
import com.norberel.eat.global.appstate.path.PathTracker;
import com.norberel.eat.global.gotoo.ModuleGotoHelper;
import com.norberel.eat.home.domain.HomeEntityInfo;
import com.norberel.eat.home.domain.HomeResourceInfo;

import java.util.ArrayList;
import java.util.Map;

public final class SpeakAdapter {
	Context mContext;
	/**
	 * Entities keyed first by entity type, then by entity id value; bindView reads it without a
	 * null check whenever a resource has a positive type and a non-empty id.
	 */
	Map<Long, Map<String, HomeEntityInfo>> entityInfoMap;
	ArrayList<HomeResourceInfo> resources;
	private LayoutInflater inflater;
	DataChangeListener observer;
	SpeakActionListener listener;

	public SpeakAdapter(Context context,
			Map<Long, Map<String, HomeEntityInfo>> entityInfoMap,
			ArrayList<HomeResourceInfo> sections,
			SpeakActionListener listener) {
		this.mContext = context;
		this.entityInfoMap = entityInfoMap;
		this.resources = sections;
		this.listener = listener;
		this.inflater = LayoutInflater.from(mContext);
	}

	public final int getItemCount() {
		return resources == null ? 0 : resources.size();
	}
	
	// 创建View
	public final View createView(ViewGroup parent) {
			SpeakViewHolder speakViewHolder = new SpeakViewHolder(
					this.inflater.inflate(R.layout.home_speak_item, parent, false));
			View convertView = speakViewHolder.itemView;
			convertView.setTag(speakViewHolder);
		return convertView;
	}
	
	public final void bindView(View view, final int position) {
		if(view == null) {
			return;
		}
		// The cast relies on the tag that createView set; a view from anywhere else throws
		// ClassCastException here.
		SpeakViewHolder holder = (SpeakViewHolder) view.getTag();
		if (resources == null) {
			return;
		}
		// position must be within 0..getItemCount()-1; it is not bounds-checked.
		final HomeResourceInfo resource = resources.get(position);
		if (resource == null) {
			return;
		}

		// 标题
		holder.titleView.setText(resource.getTitleValue());
		// 关联实体
		HomeEntityInfo entityInfo = null;
		if(resource.getEntityIdType()>0 && !TextUtils.isEmpty(resource.getEntityIdValue())) {
			Map<String, HomeEntityInfo> typeEntities = entityInfoMap.get(resource.getEntityIdType());
			if (typeEntities != null) {
				entityInfo = typeEntities.get(resource.getEntityIdValue());
			}
		}
		// 图片
		if(!TextUtils.isEmpty(resource.getImageValue())) {
			holder.imageView.setImageUrlWithError(resource.getImageValue());
		} else if(entityInfo != null && !TextUtils.isEmpty(entityInfo.getImage())) {
			holder.imageView.setImageUrlWithError(entityInfo.getImage());
		} else {
			holder.imageView.setImageResource(R.drawable.list_no_pic);  
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (listener != null) {
					// A product resource takes priority over its target; otherwise the target
					// value decides between web page and in-app page.
					if(resource.isProduct()) {
						listener.openProduct(resource.getEntityIdValue());
					} else if(ModuleGotoHelper.isWebPage(resource.getTargetValue())) {
						listener.openWebPage(resource.getTargetValue(), resource.getTargetTitle());
					} else {
						listener.openTargetPage(resource.getTargetValue(), resource.getTargetTitle());
					}
				}
				String storeId = HostConfig.getCurrentStoreId()+"";
				// Positions are reported 1-based, so position 0 yields "eatsay,1".
				String contentPosition = "eatsay,"+(position+1);
				Analytics.onEventWithKeyValue(mContext, "ClickGoodsCard", storeId, "Position", contentPosition);
				// The same 1-based index fills the path template; position 2 passes "3".
				PathTracker.getInstance().addPath(new PathNode(HomeNativeFragment.class, "SAY-%1$s", position+1+""));
			}
		});
	}

	final class SpeakViewHolder {
		View itemView;
		EatImageView imageView;
		TextView titleView;
		
		public SpeakViewHolder(View itemView) {
			this.itemView = itemView;
			this.imageView = itemView.findViewById(R.id.home_speak_img);
			this.titleView = itemView.findViewById(R.id.home_speak_text); 
		}
	}
}
