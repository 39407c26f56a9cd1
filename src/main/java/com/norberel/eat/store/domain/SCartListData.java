/*
 * Holds a shopping cart response as public fields and offers null-safe reads over them. Items sit
 * in three lists: promotion boxes, items without a promotion, and items outside the delivery
 * range. isEmpty is true only when all three lists are null or empty. Price strings are read back
 * as text or parsed to floats, and split-order messages in expMessages are looked up by item id.
 * BaseSCartItem subclasses carry a dataType code, which lets cartItemList hold item rows and title
 * rows together.
 */
package com.norberel.eat.store.domain;

import android.text.TextUtils;

import com.norberel.common.network.Message;

import java.math.BigDecimal;
import java.util.List;

public class SCartListData {
	private static final String PRODUCTID = "productId";
	private static final String ITEMID = "itemId";
	
	   public boolean isAllExcption; //收货异常

	/**
	 * 购物车Id
	 */
	public int cartId;
	  /**
     * 商品清单总价
     */
    public String totalProductPrice;
    
	/**
	 * 购物车总件数
	 */
	public int validCount;
	/**
	 * 已勾选数量
	 */
	public int checkoutCount;
	
	/** 距离免邮金额 */
	public String remainPriceForPostage;
	
	/**
	 * 优惠金额
	 */
	public String benefitPrice;
	/**
	 * 购物车总价
	 */
	public String totalPrice;
	
	/** 运费 */
    public String expressCharge;
	/**
	 * 购物车明细
	 */
	public List<PromoProductBox> promoProductList;
	public List<SCartItem> noPromoProductList;
	/** 不满足配送范围 **/
	public List<SCartItem> expProductList;
	/**
	 * Mixed row list typed by BaseSCartItem; each entry's dataType tells whether it is a cart
	 * item, a promotion header or a title row.
	 */
	public List<BaseSCartItem> cartItemList;
	public String deliveryTimeStr; //配送范围说明文字
	public int freeDeliveryPrice; //满多少免邮标签数字
	public boolean isCheckedAll;

	public boolean isEmpty() {
		return isPromoEmpty() && isNoPromoEmpty() && isExpProductEmpty();
	}
	
	public boolean isPromoEmpty() {
		return promoProductList == null || promoProductList.isEmpty();
	}
	
	public boolean isNoPromoEmpty() {
		return noPromoProductList == null || noPromoProductList.isEmpty();
	}
	
	public boolean isExpProductEmpty() {
		return expProductList == null || expProductList.isEmpty();
	}
	
	/**
	 * Pairs one promotion with the items it covers; isProductEmpty treats a null list the same as
	 * an empty one.
	 */
	public static class PromoProductBox {
		public PromoInfo promoInfo;
		public List<SCartItem> productList;
		
		public boolean isProductEmpty() {
			return productList == null || productList.isEmpty();
		}
	}
	
	/**
	 * Base of every cart row; dataType holds one of the DTYPE codes and defaults to DTYPE_CARTITEM
	 * (0), so a plain SCartItem counts as a cart item unless the field is changed.
	 */
	public static class BaseSCartItem {
		public static final int DTYPE_PROMOITEM = 1;
		public static final int DTYPE_NOPROMOITEM = 2;
		public static final int DTYPE_INVALIDITEM = 3;
		public static final int DTYPE_CARTITEM = 0;

		public int dataType = DTYPE_CARTITEM;
		
		public boolean isCartItem() {
			return isCartItem(this.dataType);			
		}
		
		public boolean isPromoItem() {
			return isPromoItem(this.dataType);
		}
		
		/**
		 * Static forms test a raw type code without an instance, e.g. isCartItem(0) is true and
		 * isCartItem(1) is false.
		 */
		public static boolean isCartItem(int dataType) {
			return (dataType == DTYPE_CARTITEM);
		}
		
		public static boolean isPromoItem(int dataType) {
			return (dataType == DTYPE_PROMOITEM);
		}
		
		public static boolean isNoPromoItem(int dataType) {
			return (dataType == DTYPE_NOPROMOITEM);
		}
		
		public static boolean isInvalidTitleItem(int dataType) {
			return (dataType == DTYPE_INVALIDITEM);
		}
	
	}

	/**
	 * 购物车类
	 */
	public static class SCartItem extends BaseSCartItem {
		/**
		 * Values for checked; isChecked is true only for CHECKED_YES, so any other value, such as
		 * 2, reads as unchecked.
		 */
		public static final int CHECKED_NO = 0;
		public static final int CHECKED_YES = 1;
		/**
		 * 商品Id
		 */
		public long productId;
		/**
		 * SKUID
		 */
		public long itemId;
		
		/**
		 * 商品名称
		 */
		public String productName;
		/**
		 * 优惠类型值
		 */
		public Integer promoType;
		
		
		/**
		 * 销售属性值
		 */
		public String salesAttributeValue;
		
		/**
		 * 包装单位
		 */
		public String unit;
		
		private String barginPrice;
		
		
		/** 会员价 */
		private String salePrice;
		
		
		/**
		 * 数量
		 */
		public int count;
		/**
		 * 数量信息
		 */
		public BigDecimal unitCount;
		/**
		 * 选中状态 0:未选中 1:选中
		 */
		public int checked;
		/**
		 * 商品状态 (0:已删除,1:有效 ,2:失效)
		 */
		public int saleStatus;
		
		/** 是否正在做商品活动 */
		public boolean isProductPromo;
		/** 商品活动简称 */
		public String productPromoTagName;
		
		/** 当前可售库存 */
		public double salesInventory;
		
		/** 是否是低库存商品 */
		public boolean isLowInventory;
		
		/** 商品是否选中 */
		public boolean isChecked() {
			return (checked == CHECKED_YES);
		}
		
		
		/**
		 * Trims only non-empty values; null and the empty string come back unchanged, so callers
		 * can still get null.
		 */
		public String getSalesAttributeValue() {
			String tempStr = salesAttributeValue;
			if (!TextUtils.isEmpty(tempStr)) {
				tempStr = tempStr.trim();
			}
			return tempStr;
		}
		
		/**
		 * Never returns null: a null or empty bargain price becomes the empty string.
		 */
		public String getBargainPrice() {
			return TextUtils.isEmpty(barginPrice) ? "" : barginPrice;
		}
		

		public String getSalePrice() {
			return TextUtils.isEmpty(salePrice) ? "" : salePrice;
		}
		
		/**
		 * 是否库存有效  大于或等于0时有效
		 */
		public boolean isSalesInventoryValid() {
			// Zero counts as valid stock and only negative values are invalid, e.g. -1 gives
			// false.
			return salesInventory >= 0;
		}
		
	}
	
	/**
	 * True when no split-order message matches the id; itemId must not be null, because
	 * getExpMessage calls equals on it whenever expMessages has entries.
	 */
	public boolean checkItemValid(String itemId) {
		return (getExpMessage(itemId) == null);
	}
	
	/**
	 * Scans expMessages in order and returns the first message whose itemId map value equals the
	 * given id. Messages with an empty itemId are skipped, and null is returned when none match or
	 * the list is null or empty.
	 */
	public Message getExpMessage(String itemId) {
		if (!isExpMessageEmpty()) {
			String tempId;
			for (Message msg : expMessages) {
				tempId = msg.getMapValue(ITEMID);
				if (!TextUtils.isEmpty(tempId)) {
					if (itemId.equals(tempId)) {
						return msg;
					}
				}
			}
		}
		return null;
	}
	
	public boolean isExpMessageEmpty() {
		return expMessages == null || expMessages.isEmpty();
	}

	public boolean hasBuyProduct() {
		return checkoutCount > 0;
	}
	
	/**
	 * Parses with Float.valueOf; a null, empty or non-numeric value throws inside the try, is
	 * printed and yields 0, e.g. "12.50" gives 12.5 but "abc" gives 0.
	 */
	public float getFloatTypeRemainPriceForPostage() {
		float price = 0;
		try {
			price =  Float.valueOf(remainPriceForPostage).floatValue();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return price;
	}
	
	
	public String getRemainPriceForPostage() {
		return TextUtils.isEmpty(remainPriceForPostage) ? "" : remainPriceForPostage;
	}
	

	
	/**
	 * Same parsing and 0 fallback as getFloatTypeRemainPriceForPostage, applied to totalPrice.
	 */
	public float getFloatTotalPrice() {
		float price = 0;
		try {
			price =  Float.valueOf(totalPrice).floatValue();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return price;
	}
	
	/**
	 * Same parsing and 0 fallback, applied to benefitPrice.
	 */
	public float getFloatBenefitPrice() {
		float price = 0;
		try {
			price =  Float.valueOf(benefitPrice).floatValue();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return price;
	}
	
	/**
	 * Free when the remaining amount is zero or negative; because a failed parse yields 0, a
	 * missing or unreadable remainPriceForPostage also reports free postage.
	 */
	public boolean isFreePostage() {
		return getFloatTypeRemainPriceForPostage() <= 0;
	}
	
	/**
	 * 拆单提示信息
	 */
	public List<Message> expMessages;

	/** 正在做的活动 */
	public static class PromoInfo extends BaseSCartItem {
		/**
		 * 优惠Id页面list展示用
		 */
		public Long promoId;
		/**
		 * 优惠类型名称
		 */
		public String promoTypeName;
		
		/**
		 * 优惠类型值
		 */
		public int promoType;
		
		public String promoAmount;
		
		/**
		 * 购物车-活动阶梯
		 */
		public List<PromoStep> multiStepTagList;
		
		/**
		 * 购物车-活动阶梯差价
		 */
		public List<PromoDiffValueStep> multiStepDetail;
		
		/**
		 * Fixes the row type, so a promotion header reports isPromoItem true without callers
		 * setting dataType.
		 */
		public PromoInfo() {
			dataType = DTYPE_PROMOITEM;
		}

		
		public String getPromoAmount() {
			return TextUtils.isEmpty(promoAmount) ? "" : promoAmount;
		}
		
		/**
		 * Joins each step's tagName with a full-width semicolon and no trailing separator, e.g.
		 * tags A, B, C give "A；B；C"; a null or empty list gives the empty string.
		 */
		public String getPromoStepText() {
			String tempStr="";
			if (multiStepTagList != null && !multiStepTagList.isEmpty())
			{
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < multiStepTagList.size(); ++i)
				{
					sb.append(multiStepTagList.get(i).tagName);
					if (i != multiStepTagList.size()-1)
						sb.append("；");
				}
				tempStr = sb.toString();
			}
			return tempStr;
		}
		
		/**
		 * Shows only promoId and promoTypeName, e.g. "[ id = 5 promoTypeName = X]".
		 */
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("[ id = " + promoId)
			.append( " promoTypeName = " + promoTypeName)
			.append("]");
			return sb.toString();
		}
		
	}

	/**
	 * 百分比差值
	 */
	public static class PromoDiffValueStep {
		/**
		 * 距下一阶梯差异价
		 */
		public String needPrice;
		/**
		 * 优惠
		 */
		public String canBenefit;
		
		/** 标记是否需要跳转 */
		public boolean isNeedBuyAagin;
		

		public boolean isNeedBuyAgain() {
			return isNeedBuyAagin;
		}
		
		/**
		 * Both getters return the empty string for null or empty values, never null.
		 */
		public String getCanBenefit() {
			return TextUtils.isEmpty(canBenefit) ? "" : canBenefit;
		}
		
		public String getNeedPrice() {
			return TextUtils.isEmpty(needPrice) ? "" : needPrice;
		}
	}
	
	/**
	 * 活动阶梯
	 * 
	 */
	public static class PromoStep {
		public boolean isChosen;
		public String tagName;
	}
	
	
	
	
	
		/**
		 * Row whose dataType is whatever code the caller passes, so one class serves every title
		 * kind tested by the static checks.
		 */
		public static class TitleScartItem extends BaseSCartItem {
			
			public TitleScartItem(int type) {
				dataType = type;
			}
		}
	
}
