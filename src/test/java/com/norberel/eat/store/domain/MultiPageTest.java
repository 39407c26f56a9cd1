/*
 * Checks, through MultiPage.MultiPageParams deserialized by Gson, that a paged list asks for
 * another page only while the pages loaded fall short of the total.
 */
package com.norberel.eat.store.domain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/** Whether a paged list asks for another page. */
public class MultiPageTest {

    /**
     * The JSON fixes count at 20 and totalCount at 40, and only offset changes between the cases.
     */
    private static MultiPage.MultiPageParams page(int offset) {
        return new Gson().fromJson("{\"offset\":" + offset + ",\"count\":20,\"totalCount\":40}",
                MultiPage.MultiPageParams.class);
    }

    @Test
    public void loadsMoreUntilThePagesCoverTheTotal() {
        // With 20 per page and 40 in total, offset 1 covers 20 and more can load, while offset 2
        // covers all 40 and nothing more loads.
        assertTrue(page(1).isCanLoadMore());
        assertFalse(page(2).isCanLoadMore());
    }
}
