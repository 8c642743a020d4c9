/*
 * Host name verifier that returns true for any host and session, so a connection using it relies
 * on the certificate chain alone.
 */
package cpcn.institution.tools.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * 不校验域名，接受所有主机
 */
public class IgnoreHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
