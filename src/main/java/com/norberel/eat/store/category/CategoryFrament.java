/*
 * Category screen with a vertical list of top-level category tabs and a content list showing the
 * selected category's sub categories, each with a grid of child categories. onViewCreated finds
 * the views, registers with EventBus, installs the touch and scroll listeners, builds the
 * presenter and model, and then calls presenter.create(). The view callbacks (showCategories,
 * showError, showContent, loading and location callbacks) update the screen. categoryList is the
 * one list the content adapter reads; each tab selection empties and refills it. The content
 * layout manager's topPosition is shared with the tab adapter so the highlighted sub tab follows
 * the content scroll. releaseViews undoes the EventBus registration and destroys the presenter.
 */
package com.norberel.eat.store.category;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.norberel.base.BaseFragment;
import com.norberel.common.log.Logger;
import com.norberel.common.network.Status;
import com.norberel.common.util.NetworkUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.appstate.path.PathNode;
import com.norberel.eat.global.appstate.path.PathTracker;
import com.norberel.eat.global.event.Validity;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.location.manager.BDLocationManager.LocationCallback;
import com.norberel.eat.location.locate.LocationEntryBar;
import com.norberel.eat.store.domain.OutCategoryData;
import com.norberel.eat.widget.tab.TabRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CategoryFrament extends BaseFragment implements LocationCallback,
		CategoryContract.CategoryView {
	@Override
	public final void onResult(CategoryContract.CategoryPresenter presenter) {
	}

	private TabRecyclerView tabRecycler;
	RecyclerView contentRecycler;
	CategoryTabAdapter tabAdapter;
	private CategoryContentAdapter contentAdapter;
	private EmptyView emptyView;
	private LocationEntryBar locationView;
	CategoryContract.CategoryPresenter presenter;
	private CategoryContract.CategoryModel model;
	/**
	 * Never replaced, only cleared and refilled, because the content adapter keeps a reference to
	 * this same instance.
	 */
	private List<OutCategoryData> categoryList = new ArrayList<>();
	private View searchInputView;

	@Override
	protected final View createContentView(LayoutInflater inflater,
			ViewGroup container) {
		return inflater.inflate(R.layout.fragment_category, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.categories);
		View root = getView();
		tabRecycler = root.findViewById(R.id.category_tabs);
		contentRecycler = (RecyclerView) root
				.findViewById(R.id.category_content);
		searchInputView = root.findViewById(R.id.cate_search_input_fl);
		root.findViewById(R.id.header_back).setVisibility(View.GONE);
		tabRecycler.setOrientation(LinearLayout.VERTICAL);
		// Needed so updateLocationStore receives Validity events; releaseViews unregisters.
		EventBus.getDefault().register(this);
		searchInputView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				getContext();
				trackEventWithLabel("ClickCategorySearch",
						"" + HostConfig.getCurrentStoreId());
				PathTracker.getInstance().addPath(
						new PathNode(CategoryFrament.class, "CS"));
				StartModules.startSearchInput(getActivity(), 1, StartModules.REQUESTCODE_NORESULT);
			}
		});

		// Keeps the selected sub tab in sync with the first visible content item.
		contentRecycler.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public final boolean onTouch(View v, MotionEvent e) {
				switch (e.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// Cast assumes the manager installed by showCategories. It is null-checked
					// because this fragment only sets the manager there, once categories exist.
					LinearLayoutTopManager lTop = (LinearLayoutTopManager) contentRecycler
							.getLayoutManager();
					if (lTop != null) {
						// topPosition is the sub tab index last matched to the content list. The
						// sub tabs are restyled only when findFirstVisibleItemPosition() gives a different value, not on
						// every move event.
						int cur = lTop.topPosition;
						int next = lTop.findFirstVisibleItemPosition();
						Logger.verbose("CategoryFrament" + "touch", "cur : " + cur
								+ " , next : " + next);
						if (cur != next && tabAdapter != null) {
							// Sub tabs belong to the holder of the main tab currently targeted. If
							// the holder is null, the restyle is skipped, but topPosition is still
							// updated so the same change is not handled again.
							CategoryTabAdapter.CategoryTabHolder holder = (CategoryTabAdapter.CategoryTabHolder) tabAdapter
									.getViewHolder(tabAdapter.tabRecycler.getCurrentTargetPosition());
							if (holder != null) {
								holder.subTabLayout.setSelected(next);
							}
							lTop.topPosition = next;
						}
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed so the RecyclerView still scrolls.
				return false;
			}
		});
		contentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

			// Set when the user starts a drag. The idle and settling branches act only while it is
			// true. A smooth scroll started in code, such as selectCategory or a sub tab click,
			// passes through settling and idle without dragging and so does not move the sub tab
			// selection.
			boolean isDragging = false;

			@Override
			public final void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					isDragging = true;
					LinearLayoutTopManager lTop = (LinearLayoutTopManager) contentRecycler
							.getLayoutManager();
					if (lTop != null) {
						int cur = lTop.topPosition;
						int next = lTop.findFirstVisibleItemPosition();
						Logger.verbose("CategoryFrament" + "scroll dragging", "cur : " + cur
								+ " , next : " + next);
						if (cur != next && tabAdapter != null) {
							CategoryTabAdapter.CategoryTabHolder holder = (CategoryTabAdapter.CategoryTabHolder) tabAdapter
									.getViewHolder(tabAdapter.tabRecycler.getCurrentTargetPosition());
							if (holder != null) {
								holder.subTabLayout.setSelected(next);
							}
							lTop.topPosition = next;
						}
					}
				} else if (isDragging && newState == RecyclerView.SCROLL_STATE_IDLE) {
					isDragging = false;
					LinearLayoutTopManager lTop = (LinearLayoutTopManager) contentRecycler
							.getLayoutManager();
					if (lTop != null) {
						int cur = lTop.topPosition;
						int next = lTop.findFirstVisibleItemPosition();
						Logger.verbose("CategoryFrament" + "scroll idle", "cur : " + cur
								+ " , next : " + next);
						if (cur != next && tabAdapter != null) {
							CategoryTabAdapter.CategoryTabHolder holder = (CategoryTabAdapter.CategoryTabHolder) tabAdapter
									.getViewHolder(tabAdapter.tabRecycler.getCurrentTargetPosition());
							if (holder != null) {
								holder.subTabLayout.setSelected(next);
							}
							lTop.topPosition = next;
						}
					}
				} else if (isDragging
						&& newState == RecyclerView.SCROLL_STATE_SETTLING) {
					LinearLayoutTopManager lTop = (LinearLayoutTopManager) contentRecycler
							.getLayoutManager();
					if (lTop != null) {
						int cur = lTop.topPosition;
						int next = lTop.findFirstVisibleItemPosition();
						Logger.verbose("CategoryFrament" + "scroll setting", "cur : " + cur
								+ " , next : " + next);
						if (cur != next && tabAdapter != null) {
							CategoryTabAdapter.CategoryTabHolder holder = (CategoryTabAdapter.CategoryTabHolder) tabAdapter
									.getViewHolder(tabAdapter.tabRecycler.getCurrentTargetPosition());
							if (holder != null) {
								holder.subTabLayout.setSelected(next);
							}
							lTop.topPosition = next;
						}
					}
				}
			}
		});
		// The presenter must exist before create() and before any EventBus event or retry action
		// calls into it.
		setupMVP();
		presenter.create();
	}

	/**
	 * The model gets the presenter, the presenter gets the model, and then the presenter is
	 * attached to this view; CategoryModelImpl.accept ignores its argument.
	 */
	private void setupMVP() {
		presenter = new CategoryPresenterImpl(getActivity());
		model = new CategoryModelImpl();
		model.accept(presenter);
		presenter.setModel(model);
		presenter.attachView(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		getContext();
		trackEventWithLabel("Class1Page", "" + HostConfig.getCurrentStoreId());
	}

	/**
	 * Reloads categories whenever a Validity event is posted.
	 */
	@Subscribe
	public void updateLocationStore(Validity event) {
		presenter.loadCategories();
	}

	/**
	 * A null or empty list, or a missing tab view, leaves the screen as it was. Otherwise a new
	 * layout manager (topPosition back to 0) and a new tab adapter are built, and the first tab is
	 * selected, which fills the content list.
	 */
	@Override
	public final void showCategories(List<OutCategoryData> categories) {
		if (null != tabRecycler && null != categories && !categories.isEmpty()) {
			tabRecycler.setVisibility(View.VISIBLE);
			// Stored in contentLayoutManager because selectCategory resets its topPosition.
			// selectCategory is only reached after this assignment.
			contentLayoutManager = new LinearLayoutTopManager(getContext());
			contentLayoutManager.setOrientation(LinearLayout.VERTICAL);
			contentRecycler.setLayoutManager(contentLayoutManager);
			tabAdapter = new CategoryTabAdapter(getContext(), categories,
					tabRecycler);
			tabRecycler.setOnItemClickListener(new TabRecyclerView.OnItemClickListener() {
				@Override
				public final void onItemClick(View view, int position) {
					selectCategory(categories, position);
				}
			});
			// The tab adapter needs the content list to scroll it and to read topPosition; this
			// must be done before setCurrentItem selects a tab.
			tabAdapter.setContentRecycler(tabRecycler, contentRecycler);
			tabRecycler.setAdapter(tabAdapter);
			tabRecycler.setCurrentItem(0);
			selectCategory(categories, 0);
		}
	}

	private LinearLayoutTopManager contentLayoutManager;

	/**
	 * The chosen top-level category's child list becomes the content rows. For a tab with five
	 * children, categoryList ends with five entries and the content shows five rows. For a tab
	 * with no children, the content is empty. The adapter is created on the first call and reused
	 * after that.
	 */
	private void selectCategory(List<OutCategoryData> list, int position) {
		if (null != list && position < list.size() && null != contentRecycler) {
			OutCategoryData data = list.get(position);
			List<OutCategoryData> modifiedList = null;
			if (null != data) {
				modifiedList = data.getList();
			}
			clearCategoryData();
			if (null != modifiedList && !modifiedList.isEmpty()) {
				fillCategoryData(modifiedList);
			}
			if (null == contentAdapter) {
				contentAdapter = new CategoryContentAdapter(getActivity(),
						categoryList);
				contentRecycler.setAdapter(contentAdapter);
			}
			// Replaced on every selection. It sends the OutCategoryData that CategoryGridAdapter
			// stored in the clicked cell's tag to the presenter.
			contentAdapter.clickListener = new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					OutCategoryData data = (OutCategoryData) view
							.getTag(R.id.cate_content_grid_item);
					if (null != presenter) {
						presenter.onCategoryClick(data);
					}
				}
			};
			contentAdapter.notifyDataSetChanged();
			// Scrolls back to the first row and sets topPosition to 0 so the first sub tab matches
			// what is shown.
			contentRecycler.smoothScrollToPosition(0);
			contentLayoutManager.topPosition = 0;
			if (null != data) {
				getContext();
				trackEventWithAttrs("ClickClass1",
						"" + HostConfig.getCurrentStoreId(), "Class",
						data.getName());
			}
		}
	}

	private void fillCategoryData(List<OutCategoryData> list) {
		categoryList.addAll(list);
	}

	private void clearCategoryData() {
		if (!categoryList.isEmpty()) {
			categoryList.clear();
		}
	}

	@Override
	public final void showLoading() {
		showLoadingDialog();
	}

	@Override
	public final void hideLoading() {
		hideLoadingDialog();
	}

	/**
	 * The empty state stub is inflated at most once; afterwards emptyView is non-null and is
	 * reused. Its retry action reloads categories.
	 */
	@Override
	public final void showError(Status status) {
		if (getActivity() != null && emptyView == null) {
			ViewStub emptyStub = getView().findViewById(
					R.id.cate_empty_stub);
			View emptyLayout = emptyStub.inflate();
			emptyView = new EmptyView(getActivity(), emptyLayout);
		}
		if (null != emptyView) {
			emptyView.showStatus(status, new EmptyView.ActionListener() {
				@Override
				public final void onAction() {
					if (null != presenter) {
						presenter.loadCategories();
					}
				}
			});
		}
	}

	@Override
	public final void showContent() {
		if (null != emptyView) {
			emptyView.hide();
		}
	}

	@Override
	public final void onLocateFailed() {
		// Without a network connection, an error status is shown as well as the location bar.
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			Status status = new Status();
			status.code = 999999999;
			showError(status);
		}
		// The location stub is inflated only on the first failure; later calls just show the
		// existing bar.
		if (null == locationView) {
			ViewStub locationStub = getView().findViewById(
					R.id.cate_location_stub);
			View locationLayout = locationStub.inflate();
			locationView = new LocationEntryBar(getActivity(), locationLayout);
		}
		locationView.show();
	}

	@Override
	public final void onLocated() {
		if (null != locationView) {
			locationView.hide();
		}
	}

	/**
	 * Presenter and emptyView are set to null so later null checks in listeners skip them.
	 */
	@Override
	protected final void releaseViews() {
		EventBus.getDefault().unregister(this);
		if (null != emptyView) {
			emptyView.unregisterReceivers();
			emptyView = null;
		}
		if (null != presenter) {
			presenter.destroy();
			presenter = null;
		}
	}
}
