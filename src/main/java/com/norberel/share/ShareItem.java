/*
 * One entry in the share grid: icon, label and a type index from 0 to 4.
 */
package com.norberel.share;

public final class ShareItem
{
    public int iconRes;
    public String text;
    public int type;
}
