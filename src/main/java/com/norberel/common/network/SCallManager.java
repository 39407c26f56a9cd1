/*
 * Groups Retrofit calls under a tag object so they can be cancelled together. Calls are added
 * under a tag, removed one by one, and cancelled as a group by cancelCalls, which also drops the
 * tag. A Hashtable of Vectors makes each single map or list operation synchronized. A null tag is
 * logged and ignored by every method, and exceptions are printed, not thrown.
 */
package com.norberel.common.network;

import com.norberel.common.log.Logger;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import retrofit2.Call;

/**
 * <p>Call管理者</p>
 */
public class SCallManager {

    /**
     * Tags are matched by the tag object's equals and hashCode.
     */
    private Map<Object, List<Call>> mCallMaps;

    public SCallManager() {
        this.mCallMaps = new Hashtable<>();
    }

    public void addCall(Object tag, Call call) {
        if (tag == null) {
            printLog(" addCall tag is null ");
            return;
        }

        try {
            Map<Object, List<Call>> callMaps = mCallMaps;
            List<Call> calls = callMaps.get(tag);
            if (calls == null) {
                // The first call for a tag creates its list; later adds of the same call are
                // skipped by the contains check.
                calls = new Vector<>();
                calls.add(call);
                callMaps.put(tag, calls);
            } else {
                if (!calls.contains(call)) {
                    calls.add(call);
                }
            }
            printLog(" addCall [" + tag + "],  calls.size = " + calls.size() + ", call = " + call);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeCall(Object tag, Call call) {
        if (tag == null) {
            printLog(" removeCall tag is null ");
            return;
        }

        try {
            Map<Object, List<Call>> callMaps = mCallMaps;
            List<Call> callings = callMaps.get(tag);
            if (callings == null || callings.isEmpty()) {
                printLog(" removeCall [" + tag + "],  callings.size = 0, call = " + call);
            } else {
                // An emptied list stays in the map until cancelCalls removes the tag.
                callings.remove(call);
                printLog(" removeCall [" + tag + "],  callings.size = " + callings.size() + ", call = " + call);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelCalls(Object tag) {
        if (tag == null) {
            printLog(" cancelCalls tag is null ");
            return;
        }

        try {
            Map<Object, List<Call>> callMaps = mCallMaps;
            // The list leaves the map first, so calls added later under the same tag go into a new
            // list and are not cancelled here.
            List<Call> callings = callMaps.remove(tag);
            if (callings == null || callings.isEmpty()) {
                printLog(" cancelCalls [" + tag + "],  callings.size = 0");
            } else {
                printLog(" cancelCalls [tag=" + tag + "],  callings.size = " + callings.size());
                for (int i = 0; i < callings.size(); i++) {
                    final Call call = callings.get(i);
                    // Already cancelled calls are skipped.
                    if (call.isCanceled()) {
                        continue;
                    }

                    call.cancel();
                }
                callings.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void printLog(String log) {
        Logger.info(getClass().getSimpleName(), log);
    }

}
