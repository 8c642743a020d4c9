/*
 * Sends a request body over an HttpURLConnection and packs the reply into a ResponseDgtEnvlp. The
 * cast is to the base class, so http and https URLs both work, but no socket factory or hostname
 * setting is applied. Unlike the HTTPS senders, it keeps its own method, timeout, charset and
 * content-type fields. Each is applied to the connection only inside send, so setters must be
 * called before it. The list form of send encodes the pairs with HttpData in outputCharset and
 * delegates to the string form, which writes the body, reads and trims the reply and copies five
 * response headers.
 */
package cpcn.institution.tools.net;

import cpcn.institution.tools.util.IoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * HTTP连接类
 */
public class HttpConnection {
	
	/**
     * 请求方式,包含：POST  GET
     */
    private String method = "POST";
    
    /**
     * 日志记录
     */
    private static final Logger logger = Logger.getLogger("system");
    
    /**
     * 连接超时时间，单位毫秒
     */
    private int connectTimeoutLimit = 25000;
    
    /**
     * 读超时时间，单位毫秒
     */
    private int readTimeoutLimit = 25000;
    
    /**
     * 请求参数编码方式
     */
    private String outputCharset = "UTF-8";
    
    /**
     * 请求参数返回数据解码方式
     */
    private String inputCharset = "UTF-8";
    
    /**
     * 参数编码内容
     */
    private String contentType = "application/x-www-form-urlencoded";
    
    /**
     * Opened in the constructor and configured in send. Once it has connected, request properties
     * can no longer be set, so each instance serves one exchange.
     */
    private HttpURLConnection httpURLConnection;
    
    /**
     * 构造此类的实例
     * 
     * @param spec
     *            访问的地址
     * @throws MalformedURLException
     *             spec为无效的URL
     * @throws IOException
     *             I/O 异常
     */
    public HttpConnection(String spec) throws IOException {
        URL url = new URL(spec);
        httpURLConnection = (HttpURLConnection) url.openConnection();
    }
	
	/**
     * <p>
     * 发送请求，获取响应消息
     * </p>
     * @param params
     * @return response 响应消息
     * @throws IOException
     */
    public ResponseDgtEnvlp send(List<NameValuePair> params) throws IOException {
        HttpData hd = new HttpData(params, outputCharset);
        String request = hd.getData();
        return send(request);
    }
    
    public ResponseDgtEnvlp send(String request) throws IOException {
    	
    	// Every setting must come before getOutputStream, which opens the connection;
    	// setDoOutput(true) is what allows that call.
    	httpURLConnection.setRequestProperty("Content-Type", contentType);
    	httpURLConnection.setDoOutput(true);
    	httpURLConnection.setDoInput(true);
    	httpURLConnection.setRequestMethod(method);
    	httpURLConnection.setUseCaches(false);
    	httpURLConnection.setConnectTimeout(connectTimeoutLimit);
    	// Timeouts are in milliseconds: 0 waits without limit, and a negative value throws
    	// IllegalArgumentException.
    	httpURLConnection.setReadTimeout(readTimeoutLimit);

        OutputStream out = null;
        InputStream in = null;
        String response = null;
        ResponseDgtEnvlp res = new ResponseDgtEnvlp();
        try {
            // 建立输出流，并写入请求参数
            out = httpURLConnection.getOutputStream();
            // An unknown outputCharset name throws UnsupportedEncodingException here, which is an
            // IOException.
            out.write(request.getBytes(this.outputCharset));
            out.flush();

            in = httpURLConnection.getInputStream();
            // getInputStream throws IOException for an error status such as 404 or 500, so only
            // successful replies are parsed. Headers absent from the reply come back null.
            byte[] bytes = IoUtil.read(in, 1024);
            response = new String(bytes, inputCharset);
            response = response.trim();
            res.setResponsetext(response);
            res.setIsDgEnv(httpURLConnection.getHeaderField("isDgEnv"));
            res.setDgtlEnvlp(httpURLConnection.getHeaderField("digitalEnvelope"));
            res.setSignAlgorithm(httpURLConnection.getHeaderField("signAlgorithm"));
            res.setEncryptSN(httpURLConnection.getHeaderField("encryptSN"));
            res.setSignSN(httpURLConnection.getHeaderField("signSN"));
            logger.info("******中金响应参数*******");
            logger.info("isDgEnv=[" + httpURLConnection.getHeaderField("isDgEnv") + "]");
            logger.info("digitalEnvelope=[" + httpURLConnection.getHeaderField("digitalEnvelope") + "]");
            logger.info("signAlgorithm=[" + httpURLConnection.getHeaderField("signAlgorithm") + "]");
            logger.info("signSN=[" + httpURLConnection.getHeaderField("signSN") + "]");
            logger.info("encryptSN=[" + httpURLConnection.getHeaderField("encryptSN") + "]");
            logger.info("response=[" + response + "]");
            logger.info("******中金响应参数*******");
        } catch (IOException e) {
            throw e;
        } finally {
            // Close errors are printed rather than thrown, so they never replace the result or an
            // exception already propagating.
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

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getConnectTimeoutLimit() {
        return connectTimeoutLimit;
    }

    /**
     * 设置连接超时时间，单位毫秒，默认25000毫秒
     * 
     * @param connectTimeoutLimit
     *            连接超时时间
     */
    public void setConnectTimeoutLimit(int connectTimeoutLimit) {
        this.connectTimeoutLimit = connectTimeoutLimit;
    }

    public int getReadTimeoutLimit() {
        return readTimeoutLimit;
    }

    /**
     * 设置读超时时间，单位毫秒，默认25000毫秒
     * 
     * @param readTimeoutLimit
     *            读超时时间
     */
    public void setReadTimeoutLimit(int readTimeoutLimit) {
        this.readTimeoutLimit = readTimeoutLimit;
    }

    public String getOutputCharset() {
        return outputCharset;
    }

    /**
     * Used both by HttpData in the list form of send and for the bytes written to the connection.
     */
    public void setOutputCharset(String outputCharset) {
        this.outputCharset = outputCharset;
    }

    public String getInputCharset() {
        return inputCharset;
    }

    /**
     * Decodes the reply bytes before they are trimmed.
     */
    public void setInputCharset(String inputCharset) {
        this.inputCharset = inputCharset;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
