/*
 * Holds search paging, sort and keyword state; reset restores page 1, 20 per page and sort 0, but
 * leaves the keyword unchanged.
 */
package com.norberel.eat.store.search;

public final class SearchParams {
    public int sort;
    public int currentPage;
    public int pageCount;
    public String keyword;

    public SearchParams() {
        reset();
    }

    public void reset() {
        currentPage = 1;
        pageCount = 20;
        sort = 0;
    }
}
