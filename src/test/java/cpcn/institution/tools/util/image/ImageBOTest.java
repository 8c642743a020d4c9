/*
 * Tests ImageBO's header check for PNG, JPG and BMP and its compression loop. An oversized noisy
 * PNG must come back as a JPG within the byte limit, scaled down by a whole-number factor. A pass
 * count of zero must throw CodeException.
 */
package cpcn.institution.tools.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cpcn.institution.tools.util.CodeException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageBOTest {

    /**
     * JUnit builds a new test object for each test, so the settings from init never carry over
     * between tests.
     */
    private final ImageBO imageBO = new ImageBO();

    /**
     * A noisy RGB image, which compresses badly, in the given ImageIO format.
     */
    private static byte[] image(String format, int size) throws Exception {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same image on every run, so the sizes stay the same.
        Random random = new Random(42);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                // Random 24-bit colours leave no pattern for PNG or JPEG to exploit, which keeps
                // the data large.
                image.setRGB(x, y, random.nextInt(0x1000000));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    @Test
    public void headersOfPngJpgAndBmpAreRecognised() throws Exception {
        assertEquals(ImageFormatEnum.PNG, imageBO.parseImageFormat(image("png", 4)));
        assertEquals(ImageFormatEnum.JPG, imageBO.parseImageFormat(image("jpg", 4)));
        assertEquals(ImageFormatEnum.BMP, imageBO.parseImageFormat(image("bmp", 4)));
        // One byte is too short for any header; a GIF header below is well-formed but not one of
        // the three formats.
        assertThrows(CodeException.class, () -> imageBO.parseImageFormat(new byte[] {0x42}));
        assertThrows(CodeException.class, () -> imageBO.parseImageFormat("GIF89a..".getBytes("US-ASCII")));
    }

    @Test
    public void oversizedPngBecomesJpgUnderTheLimit() throws Exception {
        byte[] png = image("png", 400);
        int limit = 40000;
        // The limit is 40000 bytes with up to 5 passes; the third expression reads #dataLength and
        // yields 0.5 while the data exceeds 40000 bytes, 1.0 otherwise.
        imageBO.init(limit, 5, "#dataLength > 40000 ? 0.5f : 1.0f", "0.9f");

        byte[] compressed = imageBO.compress(png, ImageFormatEnum.PNG);

        assertEquals(ImageFormatEnum.JPG, imageBO.parseImageFormat(compressed));
        assertTrue(compressed.length <= limit);
        int width = ImageIO.read(new ByteArrayInputStream(compressed)).getWidth();
        // The width must be below 400 and divide it evenly, as halving once or twice would give
        // 200 or 100.
        assertTrue("width " + width, width < 400 && 400 % width == 0);
    }

    @Test
    public void tooFewPassesThrow() throws Exception {
        // Zero passes with a 1000-byte limit that a 100×100 noisy PNG exceeds must end in
        // CodeException.
        imageBO.init(1000, 0, "0.5f", "0.5f");
        assertThrows(CodeException.class, () -> imageBO.compress(image("png", 100), ImageFormatEnum.PNG));
    }
}
