/*
 * Image formats recognized from file headers; ThumbnailsStrategy passes the constant's name as the
 * output format.
 */
package cpcn.institution.tools.util.image;

/**
 * 图像格式枚举类
 */
public enum ImageFormatEnum {
    JPG,
    BMP,
    PNG
}
