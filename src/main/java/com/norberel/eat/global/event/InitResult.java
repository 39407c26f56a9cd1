/*
 * Two success flags, both false until set. toString renders them as "sdkSucc=..., checkSucc=...".
 */
package com.norberel.eat.global.event;

public final class InitResult {

    public boolean sdkSucc = false;

    public boolean checkSucc = false;

    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( "sdkSucc=" + sdkSucc);
        sb.append(", checkSucc=" +checkSucc);
        return sb.toString();
    }

}
