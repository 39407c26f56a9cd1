/*
 * Keeps one process-wide list of PathNode entries that pages append to, and turns it into a
 * compact dot-separated string for reporting. The list is created on the first addPath call, so
 * buildPathString and clear both handle a null list. clear empties the list unless its only entry
 * carries one of the deep-link tags, so a path that began with a push or H5 click survives a
 * clear.
 */
package com.norberel.eat.global.appstate.path;

import android.text.TextUtils;

import com.norberel.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

public final class PathTracker {
    private static PathTracker instance;
    public List<PathNode> paths;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized PathTracker getInstance() {
        if (instance == null) {
            instance = new PathTracker();
        }
        return instance;
    }

    private PathTracker() {
    }

    public final void addPath(PathNode point) {
        if (paths == null) {
            paths = new ArrayList<>();
        }
        paths.add(point);
    }

    public final void clear() {
        if (paths != null) {
            if (paths.size() == 1) {
                PathNode clickPath = paths.get(0);
                //对于点击深链的情况，要单独保留
                boolean shouldKeep = (clickPath != null && !TextUtils.isEmpty(clickPath.pathTag) ? PathNode.VW_PUSH.equals(clickPath.pathTag) : false)
                        || (clickPath != null && !TextUtils.isEmpty(clickPath.pathTag) ? PathNode.VW_TH5_VIEW.equals(clickPath.pathTag) : false);
                // shouldKeep is true only when the single node's raw, unformatted tag equals
                // VW_PUSH or VW_TH5_VIEW exactly. A null node or an empty tag counts as false.
                if (shouldKeep) {
                    Logger.info(getClass().getSimpleName(), " SPoint  clear() ... sPoint = " + clickPath);
                    return;
                }
            }
            Logger.info(getClass().getSimpleName(), " SPoint  clear() ... ");
            paths.clear();
        }
    }

    public final String buildPathString() {
        if (paths == null || paths.isEmpty()) {
            return "";
        }

        List<PathNode> reportPaths = new ArrayList<>();
        try {
            // Above 20 nodes, only the first 10 and last 10 are reported. For example, 25 nodes
            // keep indexes 0–9 and 15–24 and drop 10–14. With 20 or fewer, the live list itself is
            // used.
            if (paths.size() > 20) {
                reportPaths.addAll(paths.subList(0, 10));
                reportPaths.addAll(paths.subList(paths.size() - 10, paths.size() - 0));
            } else {
                reportPaths = paths;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        StringBuffer dPath = new StringBuffer();
        int count = reportPaths.size();
        PathNode sPoint;
        // Nodes are joined with "." and no trailing separator, for example "A,t1.B,t2".
        for (int i = 0; i < count; i++) {
            sPoint = reportPaths.get(i);
            dPath.append(sPoint.toString());
            if (i != count - 1) {
                dPath.append(".");
            }
        }

        return dPath.toString();

    }
}
