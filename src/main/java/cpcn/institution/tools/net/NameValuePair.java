/*
 * One request parameter as a name and a value, fixed after construction; neither is checked, so
 * null reaches whatever encodes it.
 */
package cpcn.institution.tools.net;

/**
 * 请求参数名与值
 */
public class NameValuePair {

    private String name;
    private String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
