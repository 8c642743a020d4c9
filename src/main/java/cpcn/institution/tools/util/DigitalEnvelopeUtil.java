/*
 * Decrypts response payloads with three independent static helpers. generatePlainText picks a
 * symmetric cipher by a two-character code, and dealResponse tests an XML reply's ErrorCode node.
 * decryptResponse resolves the encryption certificate serial to an institution and hands the
 * symmetric ciphertext and digital envelope to that institution's Signer.
 */
package cpcn.institution.tools.util;

import cpcn.institution.tools.security.SignatureFactory;
import cpcn.institution.tools.security.Signer;

/**数字信封相关工具
 * 
 * 1. 对称解密
 * 2. 返回报文处理及解密
 *
 */
public class DigitalEnvelopeUtil {
    /**
     * 按算法标识（01：AES128，02：SM4）解密密文
     *
     * @param way 算法标识及密钥
     * @param cipherText
     * @return 明文，算法标识未知时返回空串
     * @throws Exception
     */
    public static String generatePlainText(String[] way, String cipherText) throws Exception {

        String plainText = null;
        // way[0] selects the algorithm and way[1] carries the key; for example, {"02", key}
        // decrypts with SM4Util.
        if ("01".equals(way[0])) {
            plainText = Aes128Util.decrypt(cipherText, way[1]);
        } else if ("02".equals(way[0])) {
            plainText = SM4Util.decrypt(cipherText, way[1]);
        } else {
            // An unknown code returns an empty string rather than null or an exception, so callers
            // see the same result as an empty plaintext.
            return "";
        }
        return plainText;
    }


    public static boolean dealResponse(String response) {
        // Only an exactly empty string short-circuits; anything else, including null, is handed to
        // the XML reader.
        if ("".equals(response)) {
            return false;
        }
        String errorCode = cfca.svs.api.util.XmlUtil.getNodeText(response, "ErrorCode");
        // Success requires the ErrorCode node text to be exactly "0"; any other code counts as
        // failure.
        if ("0".equals(errorCode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 解密返回报文
     * @param symEncryptMsg
     * @param dgtlEnvlp
     * @param signSN
     * @param encryptSN
     * @return
     * @throws Exception
     */
    public static String decryptResponse(String symEncryptMsg, String dgtlEnvlp,String signSN,String encryptSN) throws Exception {

        // Serials are upper-cased so the lookup does not depend on the caller's hex letter case; a
        // null serial throws NullPointerException here.
        signSN = signSN.toUpperCase();
        encryptSN = encryptSN.toUpperCase();

        // 找对应的私钥
        String institution =  SignatureFactory.getInstitutionID(encryptSN);
        Signer signer =  SignatureFactory.getSigner(institution);
        // A serial that maps to no signer ends here with an exception naming the serial.
        if(signer==null){
            throw new Exception("对称解密失败，未找到SN"+encryptSN+"对应的私钥。");
        }
        return signer.decrypt(symEncryptMsg, dgtlEnvlp);
    }

}
