/*
 * One page of promotion products: promotion type, step tags, product list and pagination. Getters
 * turn the type into a display label and join the tags into one semicolon-separated string. The
 * product list and pagination can also be replaced through setters.
 */
package com.norberel.eat.store.domain;

import android.text.TextUtils;

import com.norberel.eat.store.cart.OrderStatusUtil;

import java.io.Serializable;
import java.util.List;

public class OutPromoProductList implements Serializable {

	private String[] multiStepTagList;
	private int promoType;//促销类型
	private List<ProductListChildData> productStoreList;//商品列表
	private MultiPage.MultiPageParams basePagination;//分页数据


	public static class StepTag {
		private String tagName;

		public String getTagName() {
			return tagName;
		}
	}

	public int getPromoType() {
		return promoType;
	}

	public String getPromoTypeStr() {
		String result = "";
		// The two checks run in order. A type matching neither leaves the label empty, and if both
		// matched, the second assignment would win.
		if (OrderStatusUtil.isStatus3Or4(promoType)) {
			result = "满减活动";
		}
		if (OrderStatusUtil.isStatus5Or6(promoType)) {
			result = "满折活动";
		}
		return result;
	}

	/**
	 * Null or empty tags are skipped. The separator is added only when a tag is written and it is
	 * not at the last index, so ["a", "", "b"] gives "a;b". A null array gives an empty string.
	 */
	public String getMultiStepTagList() {
		StringBuilder builder = new StringBuilder();
		if (multiStepTagList != null) {
			int len = multiStepTagList.length;
			for (int i=0; i < len; i++) {
				String tag = multiStepTagList[i];
				if (!TextUtils.isEmpty(tag)) {
					builder.append(tag);
					if (i != len -1) {
						builder.append(";");
					}
				}
			}
		}
		return builder.toString();
	}

	public MultiPage.MultiPageParams getBasePagination() {
		return basePagination;
	}

	public void setBasePagination(MultiPage.MultiPageParams basePagination) {
		this.basePagination = basePagination;
	}

	public List<ProductListChildData> getProductStoreList() {
		return productStoreList;
	}

	public void setProductStoreList(List<ProductListChildData> productStoreList) {
		this.productStoreList = productStoreList;
	}
}
