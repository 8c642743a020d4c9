/*
 * Detects an image's format from its leading bytes and shrinks it under a byte limit. init sets
 * the limit, the maximum number of passes and the SpEL formulas for scale and quality. compress
 * re-encodes BMP and PNG as JPG, then repeatedly passes coefficients computed from the current
 * size to the strategy context until the data fits or the pass limit is exceeded. parseImageFormat
 * hex-encodes up to eight header bytes and matches PNG, then JPG, then BMP signatures.
 * Non-CodeException failures are logged and wrapped in CodeException.
 */
package cpcn.institution.tools.util.image;

import cpcn.institution.tools.util.CodeException;

import org.apache.log4j.Logger;

public class ImageBO {
    /**
     * Signature prefixes are stored as upper-case hex and compared case-insensitively with the
     * lower-case hex that headBytes2HexString builds.
     */
    private static final String JPG0 = "FFD8FFE0";
    private static final String JPG1 = "FFD8FFE1";
    private static final String JPG2 = "FFD8FFE2";
    private static final String JPG3 = "FFD8FFE3";
    private static final String JPG8 = "FFD8FFE8";
    private static final String BMP = "424D";
    private static final String PNG = "89504E470D0A1A0A";
    private static final Logger logger = Logger.getLogger("system");
    
    /* 文件字节数上限，超过则压缩 */
    private int fileBytesLimit;
    /**
     * The number of passes allowed; the check before pass maxTimes + 1 throws.
     */
    private int maxTimes;
    /* 压缩策略上下文 */
    private ImageProcessContext context = new ImageProcessContext();
    /* 尺寸压缩系数计算器 */
    private CoefficientCalculator scaleCalc = new CoefficientCalculator();
    /* 质量压缩系数计算器 */
    private CoefficientCalculator qualityCalc = new CoefficientCalculator();

    public void init(int fileBytesLimit, int maxTimes, String scaleSpELString, String qualitySpELString) {
        this.fileBytesLimit = fileBytesLimit;
        this.maxTimes = maxTimes;
        scaleCalc.init(scaleSpELString);
        qualityCalc.init(qualitySpELString);
    }

    public byte[] compress(byte[] data, ImageFormatEnum format) throws CodeException {
        try {
            /* PNG、BMP格式先转为JPG */
            switch (format) {
                case BMP:
                case PNG:
                    data = context.convertFormat(data, ImageFormatEnum.JPG);
                    break;
                default:
            }
            
            int timesCount = 1;
            // Each pass recomputes both coefficients from the current length. With a limit of
            // 100000 and maxTimes of 3, data still over the limit after three passes throws at the
            // fourth check. Data already within the limit is returned without any pass.
            while (data.length > fileBytesLimit) {
                if (timesCount > maxTimes) {
                    throw new CodeException("", "图像压缩次数超过" + maxTimes + "次");
                }

                float scale = scaleCalc.calc(data.length);
                float quality = qualityCalc.calc(data.length);

                data = context.compress(data, scale, quality);
                timesCount++;
            }

            return data;
        } catch (CodeException ce) {
            throw ce;
        } catch (Exception e) {
            logger.error("", e);
            throw new CodeException("", "图像压缩异常");
        }
    }

    public ImageFormatEnum parseImageFormat(byte[] data) throws CodeException {
        try {
            String headBytes = truncateHead(data);
            return parseHeadBytes(headBytes);
        }
        catch (CodeException ce) {
            throw ce;
        }
        catch (Exception e) {
            logger.error("", e);
            throw new CodeException("", "读取图像异常");
        }
    }

    private String truncateHead(byte[] data) throws CodeException {
        String headBytes = null;
        int dataLength = data.length;

        // Input under 2 bytes is rejected. Otherwise the largest of 2, 4 or 8 bytes that fits is
        // encoded; for example, a 5-byte array yields its first 4 bytes as 8 hex characters.
        if (dataLength < 2) {
            throw new CodeException("", "文件头至少占2、4、8位");
        }
        else {
            if (dataLength >= 2 && dataLength < 4) {
                headBytes = headBytes2HexString(data, 2);
            }
            else if (dataLength >= 4 && dataLength < 8) {
                headBytes = headBytes2HexString(data, 4);
            }
            else {
                headBytes = headBytes2HexString(data, 8);
            }
        }

        return headBytes;
    }

    private String headBytes2HexString(byte[] data, int bytes) {
        StringBuilder sb = new StringBuilder();

        for (int j = 0; j < bytes; j++) {
            // Masking with 0xFF maps negative bytes to 0..255, and a one-digit hex value gets a
            // leading zero, so each byte adds exactly two characters.
            int v = data[j] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }

        return sb.toString();
    }
    
    private ImageFormatEnum parseHeadBytes(String headBytes) throws CodeException {
        // Narrows from 16 to 8 to 4 hex characters, checking PNG at 16 and the JPG variants at 8.
        // A JPG or BMP header read at 8 bytes therefore falls through to its shorter prefix.
        // truncateHead only produces lengths 4, 8 or 16, so the loop either returns or ends at 4.
        while (headBytes.length() > 4) {
            if (headBytes.length() == 16) {
                if (PNG.equalsIgnoreCase(headBytes)) {
                    return ImageFormatEnum.PNG;
                }
                else {
                    headBytes = headBytes.substring(0, 8);
                    continue;
                }
            }
            else if (headBytes.length() == 8) {
                if (JPG0.equalsIgnoreCase(headBytes)
                    || JPG1.equalsIgnoreCase(headBytes)
                    || JPG2.equalsIgnoreCase(headBytes)
                    || JPG3.equalsIgnoreCase(headBytes)
                    || JPG8.equalsIgnoreCase(headBytes)) {
                    return ImageFormatEnum.JPG;
                }
                else {
                    headBytes = headBytes.substring(0, 4);
                    continue;
                }
            }
        }

        // Only the two-byte BMP prefix is left to test; every other header is rejected.
        if (BMP.equalsIgnoreCase(headBytes)) {
            return ImageFormatEnum.BMP;
        }
        else {
            throw new CodeException("", "图像不是JPG、BMP、PNG格式");
        }
    }
}
