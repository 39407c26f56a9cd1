package com.norberel.eat.global;

/**
 * 本地占位图片保存
 *
 */
public final class PlaceholderImageSaver {

}
