/*
 * One page of a member's points history: pagination data plus a list of OutPointModel entries,
 * each recording a signed credit change with its resource, store and creation time. Both parts are
 * read-only and returned as stored, so either may be null when the response omits it.
 */
package com.norberel.eat.personal.domain;

import com.google.gson.annotations.SerializedName;
import com.norberel.eat.store.domain.MultiPage;

import java.io.Serializable;
import java.util.List;

public class OutMmbPointListData implements Serializable {

    private MultiPage.MultiPageParams basePagination;
    /**
     * Gson fills this from the lowercase key pagelist, not pageList.
     */
    @SerializedName("pagelist")
    private List<OutPointModel> pageList;

    public MultiPage.MultiPageParams getBasePagination() {
        return basePagination;
    }

    public List<OutPointModel> getPageList() {
        return pageList;
    }

    public static class OutPointModel implements Serializable {
        //resourceId	长整型	√	资源ID，订单ID
        private long resourceId;

        //credits	√	获得或扣除积分的个数，正数为增加，负数扣除
        private double credits;

        //resourceType	字符串	√	触发积分的资源类型
        private String resourceType;

        //storeId	长整型	√	门店ID
        private long storeId;

        //createTime	字符串	√	创建积分的时间
        private String createTime;

        public String getCreateTime() {
            return createTime;
        }

        public double getCredits() {
            return credits;
        }

        public long getResourceId() {
            return resourceId;
        }

        public String getResourceType() {
            return resourceType;
        }

        public long getStoreId() {
            return storeId;
        }
    }
}
