/*
 * Names the columns of the configuration table and builds the statement that creates it.
 */
package com.norberel.eat.global.config;

/**
 * 配置表
 *
 */

public class ConfigTable {

    public static final String TABLE_NAME       = "uconfigs";

    public static final String C_ID             = "_id";

    public static final String C_GROUPNAME      = "groupName";

    /**
     * 值为组下所有配置项，JSON格式字符串
     */
    public static final String C_CONFIGLIST     = "configList";

    public static final String C_CREATETIME     = "createTime";

    public static final String C_VERSION        = "version";

    public static final String C_EXT1           = "ext1";

    public static final String C_EXT2           = "ext2";

    public static final String C_EXT3           = "ext3";

    /**
     * Produces text like "create table IF NOT EXISTS uconfigs (_id integer primary key
     * autoincrement, groupName  varchar unique not null, configList  varchar, ...)".
     * ConfigDataService fills only groupName and configList, so the other columns stay null in its
     * rows.
     */
    public static String sqlCreateTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("create table IF NOT EXISTS ");
        sb.append(TABLE_NAME);
        sb.append(" (").append(C_ID);
        sb.append(" integer primary key autoincrement, ");
        // unique makes a second row with the same group name fail to insert, and not null rejects
        // a row with no name.
        sb.append(C_GROUPNAME + " ").append(" varchar unique not null, ");
        sb.append(C_CONFIGLIST).append("  varchar, ");
        sb.append(C_CREATETIME).append(" varchar, ");
        sb.append(C_VERSION).append(" varchar, ");
        sb.append(C_EXT1).append(" varchar, ");
        sb.append(C_EXT2).append(" varchar, ");
        sb.append(C_EXT3).append("  varchar ");
        sb.append(")");
        return sb.toString();
    }

}
