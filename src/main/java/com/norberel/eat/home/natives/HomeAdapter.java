/*
 * Builds the home screen list from up to three optional leading sections (a scrolling product row,
 * a timed sale row and a single banner), followed by one row per pure module. getItemCount counts
 * the sections that are present, and getItemViewType maps a position to view type 0 to 3 by
 * skipping absent sections. onCreateViewHolder inflates the layout for that type, and
 * onBindViewHolder fills it from the shared entityMap. Each nested product or channel adapter is
 * created on its first bind and only fed new data afterwards. Banner clicks go to the
 * SpeakActionListener and are recorded through Analytics and PathTracker, while the sale row
 * drives one shared countdown timer.
 */
package com.norberel.eat.home.natives;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.common.analytics.Analytics;
import com.norberel.common.log.Logger;
import com.norberel.common.widget.EatImageView;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.appstate.path.PathNode;
import com.norberel.eat.global.appstate.path.PathTracker;
import com.norberel.eat.home.domain.HomeEntityInfo;
import com.norberel.eat.home.domain.HomeModuleInfo;
import com.norberel.eat.home.domain.HomeResourceInfo;

import java.util.ArrayList;
import java.util.Map;

public final class HomeAdapter extends RecyclerView.Adapter {
	private Context mContext;
	/**
	 * Created on the first bind of the news row and kept; later binds call setData on it instead
	 * of building a new one.
	 */
	private HomeProductAdapter newsAdapter;
	private HomeProductAdapter daysAdapter;
	/**
	 * Created on the first bind of the sale row and kept. Later binds only repoint its four
	 * TextViews at the current holder, so recycling the row does not restart the countdown.
	 */
	CountdownTimer countdownTimer;
	/**
	 * Analytics position labels, indexed by pure module index. Banner clicks in modules at index 6
	 * or above are not tracked because of the length check in the click listener.
	 */
	String[] positionTags = new String[]{"chuncui1", "chuncui2", "chuncui3", "chuncui4", "chuncui5", "chuncui6"};

	/**
	 * Stores the section data as given. pureAdapters gets one cached channel adapter slot per pure
	 * module; it stays null when the list is null or empty.
	 */
	public HomeAdapter(Context context, Map<Long, Map<String, HomeEntityInfo>> entityMap,
							HomeModuleInfo newsInfo, HomeModuleInfo daysInfo, HomeModuleInfo bannerInfo,
							ArrayList<HomeModuleInfo> pureInfo, SpeakActionListener handler) {
		mContext = context;
		this.entityMap = entityMap;
		this.newsModule = newsInfo;
		this.daysModule = daysInfo;
		this.bannerModule = bannerInfo;
		this.pureModules = pureInfo;
		this.actionHandler = handler;
		if (this.pureModules != null && this.pureModules.size() > 0) {
			pureAdapters = new HomeChannelAdapter[this.pureModules.size()];
		}
	}

	@Override
	public final int getItemCount() {
		// Each present leading section adds one row. For example, news and banner present, days
		// null and four pure modules give 1 + 0 + 1 + 4 = 6.
		return (newsModule == null ? 0 : 1) + (daysModule == null ? 0 : 1) + (bannerModule == null ? 0 : 1) + (pureModules == null ? 0 : pureModules.size());
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Types 0 to 3 match the values returned by getItemViewType; any other value yields null.
		return (viewType == 0) ? new NewsViewHolder(inflater.inflate(R.layout.layout_home_news, viewGroup, false)) :
				((viewType == 1) ? new DaysViewHolder(inflater.inflate(R.layout.layout_home_days, viewGroup, false)) :
						((viewType == 2) ? new ActiveViewHolder(inflater.inflate(R.layout.layout_home_active, viewGroup, false)) :
								((viewType == 3) ? new PureViewHolder(inflater.inflate(R.layout.layout_home_pures, viewGroup, false)) : null)));
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Every holder created by onCreateViewHolder extends BaseViewHolder, so this cast holds
		// for them.
		BaseViewHolder holder = (BaseViewHolder) viewHolder;
		Logger.info(getClass().getSimpleName(), " onBindViewHolder position = " + position);
		if (holder instanceof NewsViewHolder) {
			NewsViewHolder newsHolder = (NewsViewHolder) holder;
			if (newsModule == null) {
				newsHolder.itemView.setVisibility(View.GONE);
				return;
			}
			newsHolder.itemView.setVisibility(View.VISIBLE);
			// Reusing the adapter keeps the HomeProductsScrollView bound to the same instance;
			// setData replaces its entity map and resource list.
			if (newsAdapter == null) {
				newsAdapter = new HomeProductAdapter(mContext, entityMap, newsModule.getResourceList(), actionHandler);
				newsHolder.newsScrollView.setAdapter(newsAdapter);
			} else {
				newsAdapter.setData(entityMap, newsModule.getResourceList());
			}
		} else if (holder instanceof DaysViewHolder) {
			DaysViewHolder daysHolder = (DaysViewHolder) holder;
			// the flash sale section is only shown while its time window is open
			if (daysModule == null || daysModule.getStartTime() > System.currentTimeMillis()
					|| daysModule.getEndTime() <= System.currentTimeMillis()) {
				daysHolder.itemView.setVisibility(View.GONE);
				return;
			}
			daysHolder.itemView.setVisibility(View.VISIBLE);
			if (daysAdapter == null) {
				daysAdapter = new HomeProductAdapter(mContext, entityMap, daysModule.getResourceList(), actionHandler);
				daysAdapter.flashSale = true;
				daysHolder.productsScrollView.setAdapter(daysAdapter);
			} else {
				daysAdapter.setData(entityMap, daysModule.getResourceList());
			}
			// The remaining time is measured once, when the timer is created. For example, an end
			// time 90,061,000 ms ahead starts at 01 day, 01 hour, 01 minute, 01 second.
			if (countdownTimer == null) {
				countdownTimer = new CountdownTimer(daysModule.getEndTime() - System.currentTimeMillis());
				countdownTimer.start();
			}
			// Pointing the timer at the latest holder's views means each tick updates whichever
			// view currently shows the sale row.
			CountdownTimer timer = countdownTimer;
			timer.dayView = daysHolder.dayView;
			timer.hourView = daysHolder.hourView;
			timer.minuteView = daysHolder.minuteView;
			timer.secondView = daysHolder.secondView;
		} else if (holder instanceof ActiveViewHolder) {
			ActiveViewHolder activeHolder = (ActiveViewHolder) holder;

			if (bannerModule == null) {
				activeHolder.itemView.setVisibility(View.GONE);
				return;
			}
			activeHolder.itemView.setVisibility(View.VISIBLE);
			// Only the first resource of the banner module is shown.
			final HomeResourceInfo resourceInfo = bannerModule.getResourceList().get(0);
			HomeEntityInfo entityInfo = null;
			// Entity lookup needs a positive id type, a non-empty id value, and a map for that type
			// in entityMap.
			if (resourceInfo != null && resourceInfo.getEntityIdType() > 0 && !TextUtils.isEmpty(resourceInfo.getEntityIdValue())
					&& entityMap.get(resourceInfo.getEntityIdType()) != null) {
				entityInfo = entityMap.get(resourceInfo.getEntityIdType()).get(resourceInfo.getEntityIdValue());
			}
			// The resource's own image wins, then the matched entity's image, and otherwise the
			// placeholder drawable is used.
			if (resourceInfo != null && !TextUtils.isEmpty(resourceInfo.getImageValue())) {
				activeHolder.bannerView.displayImageWithPlaceholderAndError(resourceInfo.getImageValue(), R.drawable.banner_no_pic, R.drawable.banner_no_pic);
			} else if (entityInfo != null && !TextUtils.isEmpty(entityInfo.getImage())) {
				activeHolder.bannerView.displayImageWithPlaceholderAndError(entityInfo.getImage(), R.drawable.banner_no_pic, R.drawable.banner_no_pic);
			} else {
				activeHolder.bannerView.setImageResource(R.drawable.banner_no_pic);
			}
			activeHolder.bannerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					// Product resources open by entity id value; any other resource opens its
					// target page with its title.
					if (actionHandler != null && resourceInfo != null) {
						if (resourceInfo.isProduct()) {
							actionHandler.openProduct(resourceInfo.getEntityIdValue());
						} else {
							actionHandler.openTargetPage(resourceInfo.getTargetValue(), resourceInfo.getTargetTitle());
						}
					}
					// The click is tracked and a path node is added even when no handler is set.
					trackEvent("ClickGoodsCard", "" + HostConfig.getCurrentStoreId(), "Position", "fixedbanner,1");
					PathTracker.getInstance().addPath(new PathNode(HomeNativeFragment.class, "FB"));
				}
			});
		} else if (holder instanceof PureViewHolder) {
			PureViewHolder pureHolder = (PureViewHolder) holder;
			// pure modules follow up to three optional leading sections
			int moduleIndex = position - 3;
			// Each missing leading section shifts the pure modules up one row. For example, with
			// only the banner present, position 1 gives 1 - 3 + 2 = 0, which is the first pure
			// module.
			if (newsModule == null) moduleIndex += 1;
			if (daysModule == null) moduleIndex += 1;
			if (bannerModule == null) moduleIndex += 1;
			// A position past the end of the list hides the row instead of indexing out of range.
			if (pureModules == null || pureModules.size() <= moduleIndex) {
				pureHolder.itemView.setVisibility(View.GONE);
				return;
			}
			final HomeModuleInfo moduleInfo = pureModules.get(moduleIndex);
			if (moduleInfo == null) {
				pureHolder.itemView.setVisibility(View.GONE);
				return;
			}
			pureHolder.itemView.setVisibility(View.VISIBLE);
			// On the first bind of this module, its channel adapter is created and cached and the
			// grid margins are set. The margins must be in place before setAdapter below, because
			// HomePuresLayout reads them when it adds new children.
			if (pureAdapters[moduleIndex] == null) {
				pureAdapters[moduleIndex] = new HomeChannelAdapter(mContext, entityMap, moduleInfo.getResourceList(), actionHandler, moduleIndex);
				pureHolder.pureLayout.itemLeftMargin = 10;
				pureHolder.pureLayout.itemTopMargin = 20;
				pureHolder.pureLayout.itemRightMargin = 10;
				pureHolder.pureLayout.itemBottomMargin = 0;
			} else {
				// On later binds the data is swapped in place and the observing layout is
				// notified, so it rebinds its existing children.
				HomeChannelAdapter channelAdapter = pureAdapters[moduleIndex];
				channelAdapter.entityMap = entityMap;
				channelAdapter.resources = moduleInfo.getResourceList();
				if (channelAdapter.observer != null) {
					channelAdapter.observer.onChanged();
				}
			}
			// setAdapter also registers the layout as the adapter's observer and populates it.
			pureHolder.pureLayout.setAdapter(pureAdapters[moduleIndex]);
			pureHolder.titleView.setText(moduleInfo.getTitle());
			// The module's first resource doubles as the section banner above the grid.
			final HomeResourceInfo bannerInfo = moduleInfo.getResourceList().get(0);
			if (bannerInfo == null) {
				pureHolder.bannerView.setVisibility(View.GONE);
				return;
			}
			HomeEntityInfo entityInfo = null;
			if (bannerInfo != null && bannerInfo.getEntityIdType() > 0 && !TextUtils.isEmpty(bannerInfo.getEntityIdValue())
					&& entityMap.get(bannerInfo.getEntityIdType()) != null) {
				entityInfo = entityMap.get(bannerInfo.getEntityIdType()).get(bannerInfo.getEntityIdValue());
			}
			if (bannerInfo != null && !TextUtils.isEmpty(bannerInfo.getImageValue())) {
				pureHolder.bannerView.displayImageWithPlaceholderAndError(bannerInfo.getImageValue(), R.drawable.banner_no_pic, R.drawable.banner_no_pic);
			} else if (entityInfo != null && !TextUtils.isEmpty(entityInfo.getImage())) {
				pureHolder.bannerView.displayImageWithPlaceholderAndError(entityInfo.getImage(), R.drawable.banner_no_pic, R.drawable.banner_no_pic);
			} else {
				pureHolder.bannerView.setImageResource(R.drawable.banner_no_pic);
			}
			// Copied into a final local so the click listener captures this module's index.
			final int modulePosition = moduleIndex;
			pureHolder.bannerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					if (actionHandler != null && bannerInfo != null) {
						if (bannerInfo.isProduct()) {
							actionHandler.openProduct(bannerInfo.getEntityIdValue());
						} else {
							actionHandler.openTargetPage(bannerInfo.getTargetValue(), bannerInfo.getTargetTitle());
						}
					}
					// The path node gets the module index plus one and the banner's list index
					// plus one as strings. Because the banner is element 0, indexOf finds it at 0
					// and the second argument is "1".
					if (positionTags.length > modulePosition) {
						trackEvent("ClickGoodsCard", "" + HostConfig.getCurrentStoreId(), "Position", positionTags[modulePosition] + ",1");
						try {
							int index = moduleInfo.getResourceList().indexOf(bannerInfo);
							PathTracker.getInstance().addPath(new PathNode(HomeNativeFragment.class, "F%1$s-%2$s", String.valueOf(modulePosition + 1), String.valueOf(index + 1)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	@Override
	public final int getItemViewType(int position) {
		// Each position takes the next present leading section and falls back to type 3. For
		// example, with news null and days and banner present, positions 0, 1 and 2 give types 1,
		// 2 and 3.
		if (position == 0) {
			if (newsModule != null) {
				return 0;
			} else if (daysModule != null) {
				return 1;
			} else {
				return (bannerModule != null) ? 2 : 3;
			}
		} else if (position == 1) {
			if (newsModule != null) {
				if (daysModule != null) {
					return 1;
				} else {
					return (bannerModule != null) ? 2 : 3;
				}
			} else {
				return (daysModule != null) ? ((bannerModule != null) ? 2 : 3) : 3;
			}
		} else if (position == 2) {
			return (newsModule != null && daysModule != null) ? ((bannerModule != null) ? 2 : 3) : 3;
		} else {
			return 3;
		}
	}

	/**
	 * Keyed first by entity id type, then by entity id value; the same map is handed to every
	 * nested adapter.
	 */
	Map<Long, Map<String, HomeEntityInfo>> entityMap;

	HomeModuleInfo newsModule;
	HomeModuleInfo daysModule;
	HomeModuleInfo bannerModule;
	ArrayList<HomeModuleInfo> pureModules;

	/**
	 * One channel adapter per pure module index, filled lazily on first bind.
	 */
	HomeChannelAdapter[] pureAdapters;
	/**
	 * Receives product and target page open requests from banner clicks and is passed on to the
	 * nested adapters.
	 */
	SpeakActionListener actionHandler;

	class BaseViewHolder extends RecyclerView.ViewHolder {

		public BaseViewHolder(View itemView) {
			super(itemView);
		}
	}

	final class NewsViewHolder extends BaseViewHolder {
		private HomeProductsScrollView newsScrollView;

		public NewsViewHolder(View itemView) {
			super(itemView);
			newsScrollView = itemView.findViewById(R.id.home_news);
		}
	}

	/**
	 * Holds the four countdown TextViews that the shared timer writes to while this holder is
	 * bound.
	 */
	final class DaysViewHolder extends BaseViewHolder {
		private HomeProductsScrollView productsScrollView;
		private TextView dayView;
		private TextView hourView;
		private TextView minuteView;
		private TextView secondView;

		public DaysViewHolder(View itemView) {
			super(itemView);
			dayView = itemView.findViewById(R.id.left_time_day);
			hourView = itemView.findViewById(R.id.left_time_hour);
			minuteView = itemView.findViewById(R.id.left_time_mimute);
			secondView = itemView.findViewById(R.id.left_time_second);
			productsScrollView = itemView.findViewById(R.id.home_days);
		}
	}

	final class ActiveViewHolder extends BaseViewHolder {
		private EatImageView bannerView;

		public ActiveViewHolder(View itemView) {
			super(itemView);
			bannerView = itemView.findViewById(R.id.home_active1);
		}
	}

	final class PureViewHolder extends BaseViewHolder {
		private TextView titleView;
		private EatImageView bannerView;
		private HomePuresLayout pureLayout;

		public PureViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.home_pure_title);
			bannerView = itemView.findViewById(R.id.home_pure_banner);
			pureLayout = itemView.findViewById(R.id.home_pure_product);
		}
	}

	/**
	 * Ticks once per second until its fixed duration ends. Each tick writes the zero-padded
	 * remaining days, hours, minutes and seconds to whichever views were attached last.
	 */
	final class CountdownTimer extends CountDownTimer {
		private long days;
		private long hours;
		private long minutes;
		private long seconds;

		TextView dayView;
		TextView hourView;
		TextView minuteView;
		TextView secondView;

		public CountdownTimer(long millis) {
			super(millis, 1000);
		}

		@Override
		public final void onTick(long millisUntilFinished) {
			// Each unit is the remainder below the next larger unit. For example, 3,723,000 ms
			// gives 0 days, 1 hour, 2 minutes and 3 seconds.
			days = millisUntilFinished / (1000 * 60 * 60 * 24);
			hours = (millisUntilFinished % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
			minutes = (millisUntilFinished % (1000 * 60 * 60)) / (1000 * 60);
			seconds = (millisUntilFinished % (1000 * 60)) / 1000;
			// Text is written only when all four views are attached; values of 10 or more are
			// shown without padding.
			if (dayView != null && hourView != null && minuteView != null && secondView != null) {
				dayView.setText((days < 10) ? "0" + days : days + "");
				hourView.setText((hours < 10) ? "0" + hours : hours + "");
				minuteView.setText((minutes < 10) ? "0" + minutes : minutes + "");
				secondView.setText((seconds < 10) ? "0" + seconds : seconds + "");
			}
		}

		@Override
		public final void onFinish() {
			if (dayView != null && hourView != null && minuteView != null && secondView != null) {
				dayView.setText("00");
				hourView.setText("00");
				minuteView.setText("00");
				secondView.setText("00");
			}
		}
	}

	/**
	 * Forwards the event to Analytics using the adapter's context.
	 */
	public final void trackEvent(String eventId, String value, String keyId, String object) {
		Analytics.onEventWithKeyValue(this.mContext, eventId, value, keyId, object);
	}
}
