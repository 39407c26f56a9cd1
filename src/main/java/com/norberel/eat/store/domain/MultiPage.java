/*
 * Holds one page of server results: list has this page's items, and basePagination tells which
 * page it is and whether more remain.
 */
package com.norberel.eat.store.domain;

import java.util.List;

/**
 * 分页列表数据
 */
public class MultiPage<T> {

    private MultiPageParams basePagination;

    private List<T> list;

    public MultiPageParams getBasePagination() {
        return basePagination;
    }

    public List<T> getList() {
        return list;
    }

    /**
     * 分页参数
     */
    public static class MultiPageParams {

        /** 分页页码，从1开始 */
        private int offset;

        /** 每页条目数 */
        private int count;

        /** 总条目数 */
        private int totalCount;

        /**
         * Returns zeroed params: page 0, size 0, total 0. isCanLoadMore stays false (0 < 0) until
         * the page and size are set.
         */
        public static MultiPageParams newInstance() {
            return new MultiPageParams();
        }

        public int getCurrentPage() {
            return offset;
        }

        public void setCurrentPage(int currentPage) {
            this.offset = currentPage;
        }

        public int getPageCount() {
            return count;
        }

        public void setPageCount(int pageCount) {
            this.count = pageCount;
        }

        public int getTotalCount() {
            return totalCount;
        }

        /**
         * 已加载到的条目（页码 × 每页条目数）少于总条目数时还有下一页
         */
        public boolean isCanLoadMore() {
            // Example: page 2 with 10 per page and 25 in total gives 20 < 25, so another page
            // exists. Page 3 gives 30, which stops loading.
            return offset * count < totalCount;
        }
    }
}
