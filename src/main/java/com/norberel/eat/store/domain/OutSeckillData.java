/*
 * Flash-sale page data filled by Gson: a paged list of product activity items plus tab models for
 * sale rounds. ItemModel derives remaining stock, a 0–100 progress value and sell-out flags from
 * its total and sold counts. Tabs writes its currentTime into every TabModel whenever the list is
 * read. TabModel uses that time for countdowns and the device clock for reminder times. Status 0
 * is upcoming, 1 running and -1 ended.
 */
package com.norberel.eat.store.domain;

import com.google.gson.annotations.SerializedName;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.image.ProductImageHelper;

import java.util.List;

public class OutSeckillData{

    /**
     * Both ItemModel and TabModel compare their status with these by equality; any other value
     * makes isStart, isEnd and isWill all false.
     */
    public static final int status_sk_will  = 0;
    public static final int status_sk_begin = 1;
    public static final int status_sk_end   = -1;

    public static final int op_remind_sub = 0;
    public static final int op_remind_unsub = 1;

    /** 提前 5 分钟提醒 */
    public static final long REMIND_5_MINUTES = 5 * 60 * 1000;

    /**
     * Gson fills params from the JSON key basePagination and list from productActivityList;
     * neither field has a setter.
     */
    @SerializedName("basePagination")
    private MultiPage.MultiPageParams params;
    public MultiPage.MultiPageParams getParams() {
        return params;
    }

    @SerializedName("productActivityList")
    private List<ItemModel> list;
    public List<ItemModel> getList() {
        return list;
    }

    /**
     * 秒杀-单个商品数据
     */
    public static class ItemModel extends OutProductBase {
        /**
         * These serialized names map the JSON keys activitInventory, purchasedCount and
         * activityPrice onto totalCount, soldCount and skPrice.
         */
        @SerializedName("activitInventory")
        public int totalCount;//总库存

        @SerializedName("purchasedCount")
        public int soldCount;//已售数量

        @SerializedName("activityPrice")
        public String skPrice;//秒杀价

        public int status;//秒杀状态

        public String imgUrl;//商品图片链接

        public boolean remind;

        /**
         * Set by newFooter, which fills no other field, so a footer item has zero counts and no
         * price.
         */
        public boolean footer;
        public boolean isFooter() {
            return footer;
        }

        public void setFooter(boolean footer) {
            this.footer = footer;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * 是否售完
         * @return
         */
        public boolean isSoldout() {
            // True when no stock remains, including when soldCount exceeds totalCount, because
            // getSaleCount clamps at 0.
            return getSaleCount() == 0;
        }

        /**
         * 内部进度展示的进度
         * 0 - 100
         * @return
         */
        public float getProgressNum() {
            // A zero or negative total returns 0 before any division can divide by zero.
            if (this.totalCount <= 0) {
                return 0;
            }
            // soldCount is clamped into 0..totalCount, so the result stays within 0..100.
            int soldCount = Math.max(this.soldCount, 0);
            soldCount = Math.min(totalCount, soldCount);
            // Integer division truncates before the value becomes a float: a total of 30 with 7
            // sold gives 700/30 = 23, not 23.33.
            return soldCount * 100 / this.totalCount;
        }

        /**
         * 是否展示进度条
         * @return
         */
        public boolean isShowPrg() {
            // Also false when a small sale rounds down to 0, for example 1 sold out of 200 gives
            // 100/200 = 0.
            return getProgressNum() > 0;
        }

        /**
         * 是否将要售完
         * @return
         */
        public boolean isWillSoldout() {
            int saleCount = getSaleCount();
            // True when fewer than 10 remain or fewer than 30% of the total remain: a total of 100
            // with 25 left gives 25 < 30, so true. A sold-out item with 0 left also returns true.
            return saleCount < 10 || saleCount < (totalCount * 0.3);
        }

        /**
         * 是否显示剩余件数
         * @return
         */
        public boolean showLastCount() {
            int saleCount = getSaleCount();
            // Only 1 to 9 remaining items show the count; sold-out items and larger stock do not.
            return saleCount < 10 && saleCount > 0;
        }

        /**
         * 剩余可售数量
         * @return
         */
        public int getSaleCount() {
            // Clamped at 0, so sold counts above the total never give a negative remaining count.
            return Math.max(totalCount - soldCount, 0);
        }

        /**
         * 是否展示秒杀价
         * @return
         */
        public boolean showSkPrice() {
            // The flash price is shown exactly when some stock remains.
            return !isSoldout();
        }

        public int getSoldCount() {
            return soldCount;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public String getSkPrice() {
            return skPrice;
        }

        public boolean isRemind() {
            return remind;
        }

        public void setRemind(boolean remind) {
            this.remind = remind;
        }

        /**
         * 商品图片地址链接
         * @return
         */
        public String getImageUrl() {
            // Built from the product id by ProductImageHelper rather than read from the imgUrl
            // field.
            return ProductImageHelper.getProductIconUrl(getProductId());
        }

        public boolean isStart() {
            return inStatus(status_sk_begin);
        }

        public boolean isEnd() {
            return inStatus(status_sk_end);
        }

        public boolean isWill() {
            return inStatus(status_sk_will);
        }

        private boolean inStatus(int st) {
            return this.status == st;
        }

        /**
         * 创建一个脚节点数据
         * @return
         */
        public static ItemModel newFooter() {
            ItemModel ite = new ItemModel();
            ite.setFooter(true);
            return ite;
        }
    }

    public static class Tabs {
        public String pageTitle;//分享标题
        public String imgUrl; //分享图片
        @SerializedName("roundInfoTOList")
        public List<TabModel> list;
        public long currentTime;
        public String getPageTitle() {
            return pageTitle;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        /**
         * Each call writes currentTime into every TabModel before returning the same list
         * instance, so TabModel countdowns depend on this getter having been called.
         */
        public List<TabModel> getList() {

            if (list != null) {
                for (TabModel ite : list) {
                    ite.setCurTime(currentTime);
                }
            }
            return list;
        }

        public long getCurTime() {
            return currentTime;
        }
    }

    /**
     * One sale round. Its times are compared with epoch milliseconds: curTime for countdowns,
     * System.currentTimeMillis for reminders.
     */
    public static class TabModel {
        public long curTime;
        public String title;
        public long startTime;
        public long endTime;
        @SerializedName("bannerImageUrl")
        public String imageUrl;
        public String description;
        @SerializedName("activityId")
        public long skId;
        public String shareImageUrl;
        public int status;//开始标识
        public long startPosTime = 0;

        public String getH5SeckillPage() {
            StringBuilder builder = new StringBuilder();
            // The result is the web host plus a fixed page path ending in '?'; no query parameters
            // such as skId are added here.
            builder.append(HostConfig.getWebHost()).append("mstation/page/seckillPage?");
            return builder.toString();
        }

        public String getTitle() {
            return title;
        }

        public String getShareImageUrl() {
            return shareImageUrl;
        }

        public String getDescription() {
            return description;
        }

        public long getSkId() {
            return skId;
        }

        public long getStartTime() {
            return startTime;
        }

        /**
         * 5分钟提前打点
         * @return
         */
        public long getRemindTime() {
            // Normally reminds 5 minutes before start. Once inside that window, it picks the
            // midpoint between now and start. For example, a start 120000 ms away gives pos 60000,
            // so the reminder falls 60000 ms from now. If the start has passed, the midpoint lies
            // between startTime and now.
            long curTime = System.currentTimeMillis();
            long pos = REMIND_5_MINUTES;
            if ((startTime - REMIND_5_MINUTES) <= curTime) {
                pos = (startTime - curTime) / 2;
            }
            return startTime - pos;
        }

        /**
         * 是不是还不到5分钟
         * @return
         */
        public boolean isIn5Minutes() {
            long curTime = System.currentTimeMillis();
            // Same window test as getRemindTime, measured against the device clock rather than
            // curTime.
            return (startTime - REMIND_5_MINUTES) <= curTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getCurTime() {
            return curTime;
        }

        public void setCurTime(long curTime) {
            this.curTime = curTime;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        /**
         * 获取倒计时时长
         * 1.未开始: starttime - curtime
         * 2.进行中: endTime - cur
         * 3.结束: 0
         * @return
         */
        public long getTimeCountDownPos() {
            // curTime stays 0 until Tabs.getList or setCurTime sets it, and then the result is the
            // raw end or start timestamp. Ended or unknown statuses return 0.
            long pos = 0;
            if (isStart()) {
                pos = endTime - curTime;
            } else if (isWill()) {
                pos = startTime - curTime;
            }
            return pos;
        }

        public boolean isCanDownTimer() {
            // False for ended rounds and for any round whose target time is at or before curTime.
            return getTimeCountDownPos() > 0;
        }

        public boolean isStart() {
            return inStatus(status_sk_begin);
        }

        public boolean isEnd() {
            return inStatus(status_sk_end);
        }

        public boolean isWill() {
            return inStatus(status_sk_will);
        }

        private boolean inStatus(int st) {
            return this.status == st;
        }
    }
}
