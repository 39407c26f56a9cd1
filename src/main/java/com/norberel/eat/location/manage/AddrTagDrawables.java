/*
 * Maps an address label to a tag background drawable by finding the label in a string array
 * resource and reading the drawable array at the same position, falling back to the first
 * drawable.
 */
package com.norberel.eat.location.manage;

import android.content.Context;
import android.content.res.Resources;

import com.norberel.eat.R;

public final class AddrTagDrawables
{
    private String[] tagNames;

    /**
     * Kept in step with tagNames: position i in the string array picks entry i here.
     */
    private int[] tagBackgrounds = new int[] {
            R.drawable.addr_tag_com_bg,
            R.drawable.addr_tag_school_bg,
            R.drawable.addr_tag_home_bg,
            R.drawable.addr_tag_other_bg,
    };

    public AddrTagDrawables(Context context)
    {
        Resources res = context.getResources();
        tagNames = res.getStringArray(R.array.addr_tag_array);
    }

    /**
     * Example: a label equal to string array entry 2 returns the third drawable here, while a
     * label that matches nothing, or matches at index 4 or beyond, gets entry 0.
     */
    public final int backgroundFor(String tag)
    {
        int index = -1;
        int def = tagBackgrounds[0];

        for (int i = 0; i < tagNames.length; ++i)
        {
            if (tagNames[i].equals(tag))
            {
                index = i;
                break;
            }
        }

        if (index == -1)
        {
            return def;
        }

        if (index >= tagBackgrounds.length)
        {
            return def;
        }

        return tagBackgrounds[index];
    }
}
