/*
 * Exercises HardwareConfig's signing-server mode. With svs.properties loaded, an SMSigner bound to
 * an alias signs, an SMVerifier built from the same SM2 file verifies, and an SM4 envelope opens.
 * A missing file leaves the mode off, and DigitalEnvelopeUtil.dealResponse rejects empty replies
 * and those with a non-zero error code. HardwareConfig keeps its state in static fields, so the
 * state is reset after each test.
 */
package cpcn.institution.tools.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cfca.sadk.util.CertUtil;

import cpcn.institution.tools.util.DigitalEnvelopeUtil;
import cpcn.institution.tools.util.SM4Util;

import org.junit.After;
import org.junit.Test;

public class HardwareConfigTest {

    @After
    public void resetSigningServer() {
        // Without this reset the static flag and server handle would stay on for later tests in
        // the same JVM, including other classes.
        HardwareConfig.hardwareFlag = false;
        HardwareConfig.svBusiness = null;
    }

    @Test
    public void signingServerSignsVerifiesAndOpensEnvelopes() throws Exception {
        String sm2File = SecurityJobsTest.resource("test.sm2");
        HardwareConfig.init(SecurityJobsTest.resource("svs.properties"), true);
        assertTrue(HardwareConfig.hardwareFlag);
        SMSigner signer = new SMSigner(sm2File, SecurityJobsTest.PASSWORD, "signer");
        SMVerifier verifier = new SMVerifier(CertUtil.getCertFromSM2(sm2File));
        byte[] data = SecurityJobsTest.MESSAGE.getBytes("UTF-8");

        String signature = signer.sign(SecurityJobsTest.MESSAGE);
        assertTrue(verifier.verify(SecurityJobsTest.MESSAGE, signature));
        // The same signature must fail for different text, which shows the check depends on the
        // message.
        assertFalse(verifier.verify("other", signature));

        String key = signer.getSymmetricCipher();
        // The envelope text is the algorithm code, '|' and the key; code 02 selects SM4 when the
        // signer opens it.
        String envelope = verifier.asymmetricEncrypt(("02|" + key).getBytes("UTF-8"));
        assertEquals(SecurityJobsTest.MESSAGE, signer.decrypt(SM4Util.encrypt(SecurityJobsTest.MESSAGE, key), envelope));

        // One block: SM4/CBC with a zero IV gives the same cipher text as SM4/ECB.
        assertEquals("short", SM4Util.decrypt(verifier.symmetricEncrypt("short", key), key));

        // An alias the signing server does not know yields null rather than an exception.
        assertNull(new SMSigner(sm2File, SecurityJobsTest.PASSWORD, "unknown").sign(data));
    }

    @Test
    public void missingConfigLeavesServerOff() {
        // The test declares no exception, so init must handle the missing file itself and leave
        // the flag false.
        HardwareConfig.init("no-such-svs.properties", true);
        assertFalse(HardwareConfig.hardwareFlag);
    }

    @Test
    public void emptyOrNonZeroErrorCodeIsAFailedResponse() {
        assertFalse(DigitalEnvelopeUtil.dealResponse(""));
        // An error code of 10 counts as failure just as an empty reply does.
        assertFalse(DigitalEnvelopeUtil.dealResponse("<Response><ErrorCode>10</ErrorCode></Response>"));
    }
}
