/*
 * Posts a request body over HTTPS through Apache HttpClient and returns the reply in a
 * ResponseDgtEnvlp, like the HttpsURLConnection sender. Each send builds a new DefaultHttpClient
 * and may route it through an authenticated proxy given to the five-argument constructor. It may
 * also register an https scheme on SecurityContext.sslContext. It then posts the body as
 * form-urlencoded text, reads and trims the reply, copies five headers and shuts the client's
 * connection manager down. Only the constructor arguments persist between calls, so an instance
 * can send more than once.
 */
package cpcn.institution.tools.net;

import cpcn.institution.tools.util.IoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.log4j.Logger;

/**
 * 使用httpclient发送HTTPS请求
 */
public class HttpsConnectionByHttpClient extends HttpsConnection {

	/**
	 * 请求地址
	 */
	private String uri;

	/**
	 * 代理服务器地址
	 */
	private String hostname;

	/**
	 * 代理服务器端口
	 */
	private int port;

	/**
	 * 代理服务器用户名
	 */
	private String userName;

	/**
	 * 代理服务器密码
	 */
	private String password;

	/**
	 * 日志记录
	 */
	private static final Logger logger = Logger.getLogger("system");

	/**
	 * 构造此类的实例
	 * 
	 * @param uri
	 *            请求的URI
	 */
	public HttpsConnectionByHttpClient(String uri) {
		// Leaves the proxy fields null and the port 0, so it fits only when useHttpProxy is off.
		this.uri = uri;
	}

	/**
	 * 构造此类的实例
	 * 
	 * @param uri
	 *            请求的URI
	 * @param hostname
	 *            HTTPS代理服务器域名
	 * @param port
	 *            HTTPS代理服务器端口
	 * @param userName
	 *            HTTPS代理服务器安全验证用户名
	 * @param password
	 *            HTTPS代理服务器安全认证密码
	 */
	public HttpsConnectionByHttpClient(String uri, String hostname, int port,
			String userName, String password) {
		this.uri = uri;
		this.hostname = hostname;
		this.port = port;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * 发送请求，获取响应消息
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
	 * 发送请求，获取响应消息
	 * 
	 * @return response 响应消息
	 * @throws IOException
	 */
	@Override
	public ResponseDgtEnvlp send(String request) throws IOException {

		DefaultHttpClient httpClient = new DefaultHttpClient();

		// The proxy becomes the client's default route through the "http.route.default-proxy"
		// parameter, and the credentials are scoped to that same host and port.
		if (useHttpProxy) {
			HttpHost httpProxy = new HttpHost(hostname, this.port);
			CredentialsProvider credentialsProvider = new BasicCredentialsProvider();											
			credentialsProvider.setCredentials(new AuthScope(hostname,
					this.port), new UsernamePasswordCredentials(userName,
							password));
			httpClient.getParams().setParameter("http.route.default-proxy",
					httpProxy);
			httpClient.setCredentialsProvider(credentialsProvider);
		}

		// The verifier is passed only to the custom factory below, so with the default factory
		// ignoreHostname has no effect here.
		X509HostnameVerifier hostnameVerifier;
		if (ignoreHostname) {
			hostnameVerifier = SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER;
		} else {
			hostnameVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
		}
		if (!useDefaultSSLSocketFactory) {
			SSLSocketFactory socketFactory = new SSLSocketFactory(
					SecurityContext.sslContext, hostnameVerifier);
			URL url = new URL(uri);
			int port = url.getPort();
			if (port == -1) {
				port = 443;
			}
			// Registering under "https" replaces this client's default https scheme, so its https
			// requests use SecurityContext.sslContext. The port is the default used when a request
			// names none.
			Scheme scheme = new Scheme("https", port, socketFactory);
			httpClient.getConnectionManager().getSchemeRegistry()
					.register(scheme);
		}
		HttpPost httpPost = new HttpPost(uri);
		// Content-Type is fixed here instead of using the inherited contentType; the entity
		// carries the same MIME type together with outputCharset.
		Header ctheader = new BasicHeader("Content-Type",
				"application/x-www-form-urlencoded");
		httpPost.addHeader(ctheader);
		StringEntity stringEntity = new StringEntity(request,
				"application/x-www-form-urlencoded", outputCharset);
		httpPost.setEntity(stringEntity);
		// execute does not throw on an error status, so an error page's body also comes back as
		// responsetext.
		HttpResponse response = httpClient.execute(httpPost);
		HttpEntity resEntity = response.getEntity();

		InputStream in = null;
		String res = null;
		ResponseDgtEnvlp ret = new ResponseDgtEnvlp();

		try {
			in = resEntity.getContent();
			res = new String(IoUtil.read(in, 1024), inputCharset);
			res = res.trim();
			ret.setResponsetext(res);
			// getFirstHeader returns null for an absent header, so each check avoids a
			// NullPointerException on getValue and leaves that field null.
			if (response.getFirstHeader("isDgEnv") != null) {
				ret.setIsDgEnv(response.getFirstHeader("isDgEnv").getValue());
			}
			if (response.getFirstHeader("digitalEnvelope") != null) {
				ret.setDgtlEnvlp(response.getFirstHeader("digitalEnvelope")
						.getValue());
			}
			if (response.getFirstHeader("signAlgorithm") != null) {
				ret.setSignAlgorithm(response.getFirstHeader("signAlgorithm")
						.getValue());
			}
			if (response.getFirstHeader("encryptSN") != null) {
				ret.setEncryptSN(response.getFirstHeader("encryptSN")
						.getValue());
			}
			if (response.getFirstHeader("signSN") != null) {
				ret.setSignSN(response.getFirstHeader("signSN").getValue());
			}
			logger.info("******请求方式httpclient*******");
			logger.info("******中金响应参数*******");
			logger.info("isDgEnv=[" + ret.getIsDgEnv() + "]");
			logger.info("digitalEnvelope=[" + ret.getDgtlEnvlp() + "]");
			logger.info("signAlgorithm=[" + ret.getSignAlgorithm() + "]");
			logger.info("signSN=[" + ret.getSignSN() + "]");
			logger.info("encryptSN=[" + ret.getEncryptSN() + "]");
			logger.info("response=[" + res + "]");
			logger.info("******中金响应参数*******");
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs in finally so the client's connections are released even when reading the body
			// fails.
			httpClient.getConnectionManager().shutdown();
		}

		return ret;
	}

}
