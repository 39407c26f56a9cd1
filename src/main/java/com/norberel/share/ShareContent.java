/*
 * Serializable share payload read by SharePanel; it defaults to the wx_circle icon and share type
 * 2, the webpage kind.
 */
package com.norberel.share;

public final class ShareContent implements java.io.Serializable
{
    public String actionUrl;
    public String desc;
    public String shortDescription;
    public int iconRes = R.drawable.wx_circle;
    public String imgUrl;
    public int shareType = 2;
    public String title;
}
