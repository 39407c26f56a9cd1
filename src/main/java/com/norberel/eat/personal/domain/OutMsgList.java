package com.norberel.eat.personal.domain;

import com.google.gson.annotations.SerializedName;
import com.norberel.eat.store.domain.MultiPage;

import java.io.Serializable;
import java.util.List;

public class OutMsgList implements Serializable {

    /**状态	整型	√	3：未读  4：已读*/
    public static final int MSG_UNREAD = 3;
    public static final int MSG_READ = 4;
    //    basePagination.offset	整型	√	分页页码，从1开始
//    basePagination.pageStamp	字符串	√	分页戳记
//    basePagination.count	整型	√	分页条目数
//    basePagination.totalCount	整型	√	分页总数
//    basePagination.columnName	字符串	√	分页参数,不传
//    basePagination.orderType	整型	√	分页参数,不传
    private MultiPage.MultiPageParams basePagination;

    //    stationLetterDTOList	List	√
//    stationLetterDTOList.id	长整型	√	唯一标识
//    stationLetterDTOList.subtitle	字符串	√	标题
//    stationLetterDTOList.content	字符串	√	内容
//    stationLetterDTOList.status	整型	√	3：未读  4：已读
//    stationLetterDTOList.time	字符串	√	时间
    @SerializedName("stationLetterDTOList")
    private List<MsgInfo> list;

    public MultiPage.MultiPageParams getBasePagination() {
        return basePagination;
    }

    public List<MsgInfo> getList() {
        return list;
    }

    public static class MsgInfo {
        private long id;// 消息id
        private String subtitle;// 消息标题
        private String content;// 消息内容
        /**
         * Starts as unread, so a message without status counts as unread; deserialization through
         * the no-arg constructor keeps this default.
         */
        private int status = MSG_UNREAD;// 消息状态 3表示未读、4表示已读

        private String time;
        private String url;// 跳转地址

        public long getId() {
            return id;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getContent() {
            return content;
        }

        public int getStatus() {
            return status;
        }

        public String getTime() {
            return time;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Only status 3 counts as unread; any other value, known or not, does not.
         */
        public boolean isUnread() {
            return status == MSG_UNREAD;
        }

        /**
         * One-way: true marks the message read and false does nothing, so a read message never
         * turns unread here.
         */
        public void setRead(boolean isRead) {
            if(isRead){
                status = MSG_READ;
            }
        }
    }
}
