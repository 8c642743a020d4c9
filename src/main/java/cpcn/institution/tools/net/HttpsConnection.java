/*
 * Holds the settings that the HTTPS senders share: method, request and response charsets, content
 * type, and three switches for the SSL factory, the host name check and a proxy. It also declares
 * two ways to send, as name/value pairs or as a ready request string. Only the three switches have
 * setters; method, charsets and content type keep their defaults unless a subclass assigns them.
 */
package cpcn.institution.tools.net;

import java.io.IOException;
import java.util.List;

/**
 * HTTPS连接的父类
 */
public abstract class HttpsConnection {

    /**
     * 请求方式,包含：POST  GET
     */
    protected String method = "POST";

    /**
     * 请求参数编码方式
     */
    protected String outputCharset = "UTF-8";

    /**
     * 请求参数返回数据解码方式
     */
    protected String inputCharset = "UTF-8";

    /**
     * 参数编码内容
     */
    protected String contentType = "application/x-www-form-urlencoded";

    /**
     * 为false时使用SecurityContext中的SSL配置
     */
    protected boolean useDefaultSSLSocketFactory = true;

    /**
     * 为true时不校验服务器域名
     */
    protected boolean ignoreHostname = false;

    /**
     * 为true时经代理服务器发送
     */
    protected boolean useHttpProxy = false;

    /**
     * In the connection tests a pair list arrives at the server as a UTF-8 form body, for example
     * institutionID=001&message=....
     */
    public abstract ResponseDgtEnvlp send(List<NameValuePair> params) throws IOException;

    /**
     * Sends a request that is already built, for callers that encode the body themselves.
     */
    public abstract ResponseDgtEnvlp send(String request) throws IOException;

    public void setUseDefaultSSLSocketFactory(boolean useDefaultSSLSocketFactory) {
        this.useDefaultSSLSocketFactory = useDefaultSSLSocketFactory;
    }

    public void setIgnoreHostname(boolean ignoreHostname) {
        this.ignoreHostname = ignoreHostname;
    }

    public void setUseHttpProxy(boolean useHttpProxy) {
        this.useHttpProxy = useHttpProxy;
    }
}
