/*
 * Wraps an ImageProcessStrategy, defaulting to the Thumbnails one, and logs byte sizes before and
 * after each compression or conversion it delegates. setStrategy replaces the implementation for
 * all later calls on this instance.
 */
package cpcn.institution.tools.util.image;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 图像处理上下文
 */
class ImageProcessContext {
    private static final Logger logger = Logger.getLogger("system");

    /**
     * 压缩策略，默认采用Thumbnails
     */
    private ImageProcessStrategy strategy = new ThumbnailsStrategy();

    public void setStrategy(ImageProcessStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * ImageBO passes a float scale, which is widened to double unchanged.
     */
    public byte[] compress(byte[] data, double scale, float quality) throws IOException {
        logger.info("原始图片大小：" + data.length + "B，尺寸压缩系数：" + scale + "，质量压缩系数：" + quality);
        data = strategy.compress(data, scale, quality);
        logger.info("压缩后图片大小：" + data.length + "B");

        return data;
    }

    public byte[] convertFormat(byte[] data, ImageFormatEnum format) throws IOException {
        logger.info("原始图片大小：" + data.length + "B");
        data = strategy.convertFormat(data, format);
        logger.info("转" + format.name() + "后图片大小：" + data.length + "B");

        return data;
    }
}
