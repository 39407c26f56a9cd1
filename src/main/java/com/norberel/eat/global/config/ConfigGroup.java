/*
 * One named configuration group whose items are key/value string pairs, converted to and from a
 * Gson JSON string so they fit in one table column. A lookup scans the list for the first item
 * with a matching key. hasConfigTrue treats a missing item as enabled, while an item that is
 * present counts as true only when its value is exactly "1".
 */
package com.norberel.eat.global.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ConfigGroup {
    public static final String VALUE_YES = "1";

    public static final String VALUE_NO  = "0";

    /**
     * 分组名
     */
    public String             groupName;

    /**
     * 配置列表
     */
    public List<ConfigOne>    configList;

    /**
     * 该分组下的所有配置项列表
     *
     * @return
     */
    public List<ConfigOne> getConfigs() {
        return configList;
    }

    /**
     * 从GSON JSON字符串中 转成一个对象
     *
     * @param str
     */
    public void setConfigListStr(String str) {
        TextUtils.isEmpty(str);
        try {
            Gson gson = new Gson();
            // Null or empty text makes Gson return null, which sets configList to null. A parse
            // error is printed and leaves configList as it was.
            configList = gson.fromJson(str, new TypeToken<List<ConfigOne>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从对象中转成一个GSON JSON字符串
     *
     * @return
     */
    public String getConfigListStr() {
        // Returned as is when there is no list, and also when serialization fails.
        String str = "";
        if (configList != null) {
            try {
                Gson gson = new Gson();
                str = gson.toJson(configList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Returns the first item whose key equals key. Returns null for a null or empty key, a null or
     * empty list, or no match.
     */
    public ConfigOne getConfigOne(String key) {
        if (configList == null || configList.isEmpty() || TextUtils.isEmpty(key))
            return null;
        ConfigOne con = null;
        for (int i = 0; i < configList.size(); i++) {
            ConfigOne temp = configList.get(i);
            // key is known to be non-empty here, so an item with a null key simply fails to match.
            if (key.equals(temp.key)) {
                con = temp;
                break;
            }
        }
        return con;
    }

    /**
     * 配置项不存在或值为真
     *
     * @param key
     * @return
     */
    public boolean hasConfigTrue(String key) {
        ConfigOne one = getConfigOne(key);
        // Example: a group without an "invite" item gives true, while an item valued "0" or ""
        // gives false.
        if (one == null)
            return true;
        else
            return one.isTrue();
    }

    public static class ConfigOne {

        /**
         * 配置项 分两部分组成 分组-单项
         *
         */
        public String key;

        /**
         * 配置值
         */
        public String value;

        public boolean isTrue() {
            // Only "1" is true; null, empty, "0" or any other text gives false.
            return TextUtils.isEmpty(value) ? false : value.equals(VALUE_YES);
        }

    }
}
