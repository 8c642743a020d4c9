/*
 * Implements the image strategy with Thumbnailator, reading from and writing to in-memory byte
 * streams.
 */
package cpcn.institution.tools.util.image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.coobird.thumbnailator.Thumbnails;

/**
 * 图像处理：Thumbnails策略
 */
class ThumbnailsStrategy implements ImageProcessStrategy {
    @Override
    public byte[] compress(byte[] data, double scale, float quality) throws IOException {
        InputStream is = new ByteArrayInputStream(data);
        // The buffer is presized to the input length only as a capacity hint; it grows when the
        // output is larger.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);

        // scale multiplies both dimensions, so 0.5 halves width and height; outputQuality expects
        // a value from 0.0 to 1.0.
        Thumbnails.of(is)
                  .scale(scale)
                  .outputQuality(quality)
                  .toOutputStream(baos);
        return baos.toByteArray();
    }

    @Override
    public byte[] convertFormat(byte[] data, ImageFormatEnum format) throws IOException {
        InputStream is = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);

        // scale(1) keeps the original dimensions so only the encoding changes, using the enum
        // name, such as JPG, as the format.
        Thumbnails.of(is)
                  .scale(1)
                  .outputFormat(format.name())
                  .toOutputStream(baos);
        return baos.toByteArray();
    }
}
