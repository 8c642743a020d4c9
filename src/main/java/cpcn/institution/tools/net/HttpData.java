/*
 * Joins name/value pairs into an application/x-www-form-urlencoded body, encoding every name and
 * value with the given charset; URLEncoder turns a space into '+' and '&' into %26.
 */
package cpcn.institution.tools.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 将请求参数编为表单格式 name=value&amp;...
 */
public class HttpData {

    private List<NameValuePair> params;
    private String charset;

    public HttpData(List<NameValuePair> params, String charset) {
        this.params = params;
        this.charset = charset;
    }

    /**
     * @return 按charset做URL编码后的表单数据
     */
    public String getData() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair param : params) {
            // The separator goes before every pair but the first, so an empty list gives an empty
            // string and the body never ends with '&'.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.getName(), charset)).append('=')
              .append(URLEncoder.encode(param.getValue(), charset));
        }
        return sb.toString();
    }
}
