/*
 * Names the image config table and its columns and builds the statement that creates it.
 */
package com.norberel.imgcofig;

public class ImageConfigTable {

    public static final String TABLE_NAME = "uimage_configs";

    public static final String C_ID = "_id";
    public static final String C_PAGETYPE = "pageType";
    public static final String C_RESOURCELIST = "resourceList";
    public static final String C_CREATETIME = "createTime";

    public static final String C_EXT1 = "ext1";
    public static final String C_EXT2 = "ext2";
    public static final String C_EXT3 = "ext3";

    public static String sqlCreateTable() {
        StringBuilder sb = new StringBuilder();
        // IF NOT EXISTS lets the statement run again without error when the table already exists.
        sb.append("create table IF NOT EXISTS ").append(TABLE_NAME).append(" (");
        sb.append(C_ID).append(" integer primary key autoincrement, ");
        // The unique, not null page type is what allows one row per page and lookups by page type.
        sb.append(C_PAGETYPE).append("  varchar unique not null, ");
        sb.append(C_RESOURCELIST).append("  varchar, ");
        sb.append(C_CREATETIME).append(" varchar, ");
        sb.append(C_EXT1).append(" varchar, ");
        sb.append(C_EXT2).append(" varchar, ");
        sb.append(C_EXT3).append("  varchar ");
        sb.append(")");
        return sb.toString();
    }
}
