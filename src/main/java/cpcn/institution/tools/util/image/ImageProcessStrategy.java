/*
 * Contract for image operations on raw byte arrays: resizing and re-encoding at a given quality,
 * and conversion to another format.
 */
package cpcn.institution.tools.util.image;

import java.io.IOException;

/**
 * 图像处理策略接口
 */
interface ImageProcessStrategy {
    byte[] compress(byte[] data, double scale, float quality) throws IOException;
    byte[] convertFormat(byte[] data, ImageFormatEnum format) throws IOException;
}
