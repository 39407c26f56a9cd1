/*
 * Holds the launch options of a web page and fills them from a Bundle by fixed string keys.
 */
package com.norberel.eat.widget.web.params;

import android.os.Bundle;
import android.webkit.WebSettings;

public final class WebViewArgs {
    public String url;
    public String title;
    public String fromType;
    public int fromTypeInt;
    public boolean showHeader = false;
    public boolean showProgressBar;
    public boolean showTitle;
    public int cacheMode;

    /**
     * Every field is overwritten. Absent keys give null strings, -1 for fromTypeInt, true for the
     * three flags and LOAD_DEFAULT for cacheMode, so showHeader's false initializer lasts only
     * until this method runs.
     */
    public final void readFromBundle(Bundle bundle) {
        url = bundle.getString("mUrl");
        title = bundle.getString("mTitle");

        fromType = bundle.getString("mFromType");
        fromTypeInt = bundle.getInt("mFromTypeInt", -1);
        showHeader = bundle.getBoolean("isHeader", true);
        showProgressBar = bundle.getBoolean("isPrgb", true);
        showTitle = bundle.getBoolean("showTitle", true);
        cacheMode = bundle.getInt("cacheMode", WebSettings.LOAD_DEFAULT);
    }
}
