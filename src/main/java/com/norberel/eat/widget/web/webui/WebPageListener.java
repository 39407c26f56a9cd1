/*
 * Callbacks for a page load starting, finishing, or failing with a Status.
 */
package com.norberel.eat.widget.web.webui;

import com.norberel.common.network.Status;

public interface WebPageListener {

    void onPageStarted();

    void onPageFinished();

    void onError(Status status);
}
