package cfca.svs.api.util;

/**
 * Stand-in for the signing server client's XmlUtil, which no registry serves; the client's own
 * jar takes its place in use.
 */
public class XmlUtil {

    /**
     * @return the content between the first &lt;name&gt; and the last &lt;/name&gt;, nested markup
     *         included, or null when the node is missing
     */
    public static String getNodeText(String xml, String name) {
        String open = "<" + name + ">";
        int start = xml.indexOf(open);
        int end = xml.lastIndexOf("</" + name + ">");
        if (start < 0 || end < start + open.length()) {
            return null;
        }
        return xml.substring(start + open.length(), end);
    }
}
