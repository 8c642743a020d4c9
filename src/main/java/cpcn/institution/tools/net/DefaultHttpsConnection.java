/*
 * Sends one request body over an HttpsURLConnection and packs the reply into a ResponseDgtEnvlp.
 * The constructor only creates the connection object. send applies the SSL socket factory,
 * hostname verifier, content type and method from the superclass settings, plus this class's
 * timeouts. It then writes the body, reads and trims the whole reply, and copies five response
 * headers into the result. The list form of send encodes the pairs with HttpData and passes the
 * string to the string form.
 */
package cpcn.institution.tools.net;

import cpcn.institution.tools.util.IoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.log4j.Logger;

/**
 * HTTPS连接类
 */
public class DefaultHttpsConnection extends HttpsConnection {

    /**
     * 连接超时时间，单位毫秒
     */
    private int connectTimeoutLimit = 50000;

    /**
     * 读超时时间，单位毫秒
     */
    private int readTimeoutLimit = 50000;

    /**
     * 日志记录
     */
    private static final Logger logger = Logger.getLogger("system");

    /**
     * Made once in the constructor, so one instance serves one exchange: after the connection has
     * connected, setting request properties on it throws IllegalStateException.
     */
    private HttpsURLConnection httpsURLConnection;

    /**
     * 构造此类的实例
     *
     * @param spec 访问的地址
     * @throws MalformedURLException spec为无效的URL
     * @throws IOException           I/O 异常
     */
    public DefaultHttpsConnection(String spec) throws IOException {
        // A malformed spec throws MalformedURLException, which is an IOException. openConnection
        // does not connect yet, and the cast needs an https URL or it throws ClassCastException.
        URL url = new URL(spec);
        httpsURLConnection = (HttpsURLConnection) url.openConnection();
    }

    /**
     * <p>发送请求，获取响应消息</p>
     *
     * @return response 响应消息
     * @throws IOException
     */
    @Override
    public ResponseDgtEnvlp send(List<NameValuePair> params) throws IOException {
        HttpData hd = new HttpData(params, outputCharset);
        String request = hd.getData();
        return send(request);
    }

    /**
     * <p>发送请求，获取响应消息</p>
     *
     * @return response 响应消息
     * @throws IOException
     */
    @Override
    public ResponseDgtEnvlp send(String request) throws IOException {
        // These settings, like all those below, must be made before getOutputStream, because that
        // call opens the connection.
        if (!useDefaultSSLSocketFactory) {
            httpsURLConnection.setSSLSocketFactory(SecurityContext.sslSocketFactory);
        }

        if (ignoreHostname) {
            httpsURLConnection.setHostnameVerifier(new IgnoreHostnameVerifier());
        }

        httpsURLConnection.setRequestProperty("Content-Type", contentType);
        httpsURLConnection.setDoOutput(true);
        httpsURLConnection.setRequestMethod(method);
        // Timeouts are in milliseconds: 0 waits without limit, and a negative value throws
        // IllegalArgumentException.
        httpsURLConnection.setConnectTimeout(connectTimeoutLimit);
        httpsURLConnection.setReadTimeout(readTimeoutLimit);

        OutputStream out = null;
        InputStream in = null;
        String response = null;
        ResponseDgtEnvlp res = new ResponseDgtEnvlp();
        try {
            // 建立输出流，并写入请求参数
            out = httpsURLConnection.getOutputStream();
            out.write(request.getBytes(this.outputCharset));
            out.flush();

            in = httpsURLConnection.getInputStream();
            // getInputStream throws an IOException for an error status such as 404 or 500, so only
            // successful replies get this far. IoUtil.read gathers the body into one byte array.
            byte[] bytes = IoUtil.read(in, 1024);
            response = new String(bytes, inputCharset);
            response = response.trim();
            res.setResponsetext(response);
            // getHeaderField gives null for an absent header, leaving that field of the result
            // null.
            res.setIsDgEnv(httpsURLConnection.getHeaderField("isDgEnv"));
            res.setDgtlEnvlp(httpsURLConnection.getHeaderField("digitalEnvelope"));
            res.setSignAlgorithm(httpsURLConnection.getHeaderField("signAlgorithm"));
            res.setEncryptSN(httpsURLConnection.getHeaderField("encryptSN"));
            res.setSignSN(httpsURLConnection.getHeaderField("signSN"));
            logger.info("******中金响应参数*******");
            logger.info("isDgEnv=[" + httpsURLConnection.getHeaderField("isDgEnv") + "]");
            logger.info("digitalEnvelope=[" + httpsURLConnection.getHeaderField("digitalEnvelope") + "]");
            logger.info("signAlgorithm=[" + httpsURLConnection.getHeaderField("signAlgorithm") + "]");
            logger.info("signSN=[" + httpsURLConnection.getHeaderField("signSN") + "]");
            logger.info("encryptSN=[" + httpsURLConnection.getHeaderField("encryptSN") + "]");
            logger.info("response=[" + response + "]");
            logger.info("******中金响应参数*******");
        } catch (IOException e) {
            throw e;
        } finally {
            // A failure while closing is printed, not thrown, so it never replaces the result or
            // an exception already on its way out.
            try {
                if (out != null) {
                    out.close();
                }

                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * 设置连接超时时间，单位毫秒，默认50000毫秒
     *
     * @param connectTimeoutLimit 连接超时时间
     */
    public void setConnectTimeoutLimit(int connectTimeoutLimit) {
        this.connectTimeoutLimit = connectTimeoutLimit;
    }

    /**
     * 设置读超时时间，单位毫秒，默认50000毫秒
     *
     * @param readTimeoutLimit 读超时时间
     */
    public void setReadTimeoutLimit(int readTimeoutLimit) {
        this.readTimeoutLimit = readTimeoutLimit;
    }
}
