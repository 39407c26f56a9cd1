/*
 * Represents one step in the user's navigation path: a page name, a format tag, optional format
 * arguments and the creation time in milliseconds. PathTracker stores these nodes and joins their
 * toString output into a report string. The package-visible pathTag lets it compare a node's raw
 * tag against the two deep-link constants.
 */
package com.norberel.eat.global.appstate.path;

import android.app.Activity;

import com.norberel.common.log.Logger;
import com.norberel.eat.global.HostConfig;

public final class PathNode {
    /**
     * The %1$s placeholder is filled by the first argument when toString formats the tag.
     */
    public static final String VW_PUSH = "PUSH-%1$s";    //点击深链
    public static final String VW_TH5_VIEW = "TH5-%1$s";    //点击H5内部页面

    private String pageName;
    String pathTag;
    private long createTime;
    private Object[] args;


    public PathNode(String pageName, String pathTag, Object... args) {
        this.pageName = pageName;
        this.pathTag = pathTag;
        this.createTime = System.currentTimeMillis();
        this.args = args;
        if (HostConfig.DEBUG) {
            StringBuffer sb = new StringBuffer();
            if (args != null && args.length > 0) {
                sb.append("[");
                for (int i = 0; i < args.length; i++) {
                    sb.append(args[i] + ",");
                }
                sb.append("]");
            }
            // Concatenating this calls toString, so the message shows the formatted tag and
            // creation time.
            Logger.info(getClass().getSimpleName(), " pageName=" + pageName + ", this = " + this);
        }

    }

    public PathNode(Activity activity, String pathTag, Object... args) {
        this(activity.getClass().getSimpleName(), pathTag, args);
    }

    public PathNode(Class item, String pathTag, Object... args) {
        this(item.getSimpleName(), pathTag, args);
    }

    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        String itemName = pathTag;
        try {
            if (args != null && args.length > 0) {
                // For example, tag "PUSH-%1$s" with args {42} gives "PUSH-42". With no args the
                // raw tag is kept, and a formatting failure is printed and also leaves the raw
                // tag.
                itemName = String.format(pathTag, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result looks like "PUSH-42,<createTime>", with the comma separating the label from
        // the timestamp.
        sb.append(itemName).append(",").append(createTime);
        return sb.toString();
    }

}
