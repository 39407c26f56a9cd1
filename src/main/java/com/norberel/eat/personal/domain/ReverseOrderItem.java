/*
 * One order item offered for return. Its server-sent special-info entries decide whether it can be
 * returned, and transient fields hold UI state such as the checked flag and refund price. Reading
 * the count the first time keeps the server count as the original and starts the selected count at
 * 1. Transient fields are skipped by Java serialization and by Gson, so they reset to defaults in
 * any copy made through either.
 */
package com.norberel.eat.personal.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class ReverseOrderItem implements Serializable{

    //标记字段
    public static final int T_SP_REVERSED = 1; // 该商品已经退过单,不能再次退
    public static final int T_SP_OVERTIME = 2; // 商品已超时,不支持

	public static class SpecialInfoModel implements Serializable {

        private String desc;
        private int type;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    //数量
	private int count;

	private transient int originCount;
    public final int getOriginCount() {
        return originCount;
    }

	public void setOriginCount(int orCount) {
		originCount = orCount;
	}

    //首次读取数量时记下原始数量并改为1
    private transient boolean originCountSaved = false;

    //订单项ID
	private long itemId;
	//商品ID
	private long productId;

	//商品名称
	private String productName;

	//价格字符串
	private String price;

	@SerializedName("specialInfo")
	private List<SpecialInfoModel> specialInfoList;

	private transient String refundPrice;

    public String getRefundPrice() {
        return refundPrice;
    }

    public void setRefundPrice(String refundPrice) {
        this.refundPrice = refundPrice;
    }

    /**
     * The first call copies count into originCount and replaces count with 1; for example a server
     * count of 3 makes this return 1 while getOriginCount returns 3. A setCount before that first
     * call is treated as the original, and getOriginCount reads 0 until getCount has run once.
     */
    public int getCount() {
	    if(!originCountSaved) {
	        setOriginCount(count);
	        count = 1;
	        originCountSaved = true;
        }
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
    public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	private transient boolean isChecked;
	private transient boolean isReversed;
	private transient boolean isSupport;

    private String unsupportStr;

    /**
     * Recomputes the flag from specialInfoList on every call, so a value from setReversed lasts
     * only until the next call; a T_SP_REVERSED match also stores that entry's text for
     * getUnsupportTip.
     */
    public boolean isReversed() {
		isReversed = false;

		if(specialInfoList != null) {
			for(SpecialInfoModel infoModel : specialInfoList) {
				if(infoModel != null) {
					int type = infoModel.getType();
					if(type == T_SP_REVERSED) {
						isReversed = true;

						unsupportStr = infoModel.getDesc();
						break;
					}
				}
			}
		}

		return isReversed;
	}

	/**
	 * Runs the same scan for T_SP_OVERTIME and returns on the first match; when both kinds are
	 * present, getUnsupportTip holds the text from whichever check ran last.
	 */
	public boolean isOverTime() {
		if (specialInfoList != null) {
			for (SpecialInfoModel infoModel : specialInfoList) {
				if(infoModel != null) {
					int type = infoModel.getType();
					if(type == T_SP_OVERTIME) {
						unsupportStr = infoModel.getDesc();
						return true;
					}
				}
			}
		}
		return false;
	}

	public void setReversed(boolean reversed) {
		isReversed = reversed;
	}

	public String getReversedTip() {
	    return "该商品已经退换,不能再次退换";
    }

	/**
	 * Null until isReversed or isOverTime has found a matching entry.
	 */
	public String getUnsupportTip() {
		return unsupportStr;
	}

	/**
	 * Any special-info entry, of any type, makes the item unsupported, and an empty or null list
	 * makes it supported.
	 */
	public boolean isSupport() {
		return specialInfoList == null || specialInfoList.isEmpty();
	}

	public void setSupport(boolean support) {
		isSupport = support;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

    public List<SpecialInfoModel> getSpecialInfoList() {
        return specialInfoList;
    }

    public void setSpecialInfoList(List<SpecialInfoModel> specialInfoList) {
        this.specialInfoList = specialInfoList;
    }




}
