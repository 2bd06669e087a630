/*
 * Reads, builds, serializes and parses XML with JDOM2. Readers come in pairs: the plain getters
 * pass on JDOM's null for a missing child, while the UnNull variants throw a RuntimeException
 * whose localized message names the parent and the child. Builders create elements and attach them
 * to a parent, and the serializers write a single element. str2Doc turns text into a Document
 * after normalizing its start and turning off external entity and DTD loading.
 */
package kd.ebg.aqap.proxy.oversea.utils;

import java.io.ByteArrayInputStream;

import kd.bos.dataentity.resource.ResManager;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

public class JDom11Utils {
    /**
     * 方法说明: 获取已知的子节点的当前文档上下文下的最大公用命名空间的不为空的元素
     */
    public static Element getUnNullChildElement(Element parent, String childName) {
        Element child = parent.getChild(childName);
        if (null == child) {
            // The message joins two separately localized fragments, the first formatted with the
            // parent name and the second with the child name. The namespace overload reuses the
            // same pair.
            throw new RuntimeException(String.format(ResManager.loadKDString("节点<%s", "JDom11Utils_6", "ebg-aqap-proxy", new Object[0]), new Object[]{parent.getName()}) + String.format(ResManager.loadKDString(">下未包含节点<%s>", "JDom11Utils_7", "ebg-aqap-proxy", new Object[0]), new Object[]{childName}));
        } else {
            return child;
        }
    }

    public static Element getChildElement(Element parent, String childName) {
        // JDOM's getChild without a namespace matches only children in no namespace, so a prefixed
        // or default-namespaced child gives null here. A null parent throws NullPointerException.
        return parent.getChild(childName);
    }

    /**
     * 方法说明: 获取已知的子节点的自命名空间的不为空的元素
     */
    public static Element getUnNullChildElement(Element parent, String childName, Namespace ns) {
        Element child = parent.getChild(childName, ns);
        if (null == child) {
            throw new RuntimeException(String.format(ResManager.loadKDString("节点<%s", "JDom11Utils_6", "ebg-aqap-proxy", new Object[0]), new Object[]{parent.getName()}) + String.format(ResManager.loadKDString(">下未包含节点<%s>", "JDom11Utils_7", "ebg-aqap-proxy", new Object[0]), new Object[]{childName}));
        } else {
            return child;
        }
    }

    public static Element getChildElement(Element parent, String childName, Namespace ns) {
        if (parent != null) {
            // Unlike the overload without a namespace, a null parent yields null here instead of
            // an exception, so calls can be chained down a path of optional elements.
            return parent.getChild(childName, ns);
        } else {
            return null;
        }
    }

    public static String getUnNullTextTrim(Element parent) {
        String child = parent.getTextTrim();
        if (null == child) {
            throw new RuntimeException(String.format(ResManager.loadKDString("节点<%s>下未包含TEXT节点", "JDom11Utils_8", "ebg-aqap-proxy", new Object[0]), new Object[]{parent.getName()}));
        } else {
            return child;
        }
    }

    public static String getUnNullChildText(Element parent, String childName) {
        // JDOM returns null only when the child element is absent; a child that is present but
        // empty gives "" and passes this check.
        String childText = parent.getChildText(childName);
        if (null == childText) {
            throw new RuntimeException(String.format(ResManager.loadKDString("节点<%1$s>下子节点<%2$s>的Text值为NULL.", "JDom11Utils_9", "ebg-aqap-proxy", new Object[0]), new Object[]{parent.getName(), childName}));
        } else {
            return childText;
        }
    }

    public static String getChildText(Element parent, String childName) {
        return parent.getChildText(childName);
    }

    /**
     * 方法说明: 使用自命名空间返回Text值不为NULL的子节点
     */
    public static String getUnNuLLChildText(Element parent, String childName, Namespace ns) {
        String childText = parent.getChildText(childName, ns);
        if (null == childText) {
            throw new RuntimeException(String.format(ResManager.loadKDString("节点<%s", "JDom11Utils_6", "ebg-aqap-proxy", new Object[0]), new Object[]{parent.getName()}) + String.format(ResManager.loadKDString(">下子节点<%s>的Text值为NULL.", "JDom11Utils_10", "ebg-aqap-proxy", new Object[0]), new Object[]{childName}));
        } else {
            return childText;
        }
    }

    public static String getChildText(Element parent, String childName, Namespace ns) {
        // A null parent yields "" here, while a present parent without the child still yields
        // null, so callers may see either value for a missing child.
        if (parent != null) {
            return parent.getChildText(childName, ns);
        } else {
            return "";
        }
    }

    /**
     * 方法说明: 返回Text值不为NULL且去掉首尾空格的子节点
     */
    public static String getUnNullChildTextTrim(Element parent, String childName) {
        // The null check happens before trimming, so a missing child throws the localized
        // exception, and a child holding only spaces returns "".
        return getUnNullChildText(parent, childName).trim();
    }

    /**
     * 方法说明: 创建XML的根节点
     */
    public static Element createRoot(String rootName) {
        return new Element(rootName);
    }

    /**
     * 方法说明: 给父节点添加一个给定名称的子节点
     */
    public static Element addChild(Element parent, String childName) {
        Element child = new Element(childName);
        parent.addContent(child);
        return child;
    }

    /**
     * 方法说明: 给父节点添加自定义的子节点
     */
    public static void addChild(Element parent, Element childElement) {
        parent.addContent(childElement);
    }

    /**
     * 方法说明: 给定父节点添置指定名称的子节点并设置文本值，值为null时设为空串
     */
    public static Element addChild(Element parent, String childName, String childValue) {
        Element child = new Element(childName);
        // A null value becomes empty text, so the child is still written, as an empty element.
        child.setText(childValue == null ? "" : childValue);
        parent.addContent(child);
        return child;
    }

    /**
     * 方法说明: 将Element转化为字符串对象（indent、encoding、newlines参数未被使用）
     */
    public static String e2Str(Element element, String indent, String encoding, boolean newlines) {
        XMLOutputter outputter = new XMLOutputter();
        // outputString on an Element writes only that element and its content, with no XML
        // declaration, in the outputter's default format; trim drops any surrounding whitespace.
        return outputter.outputString(element).trim();
    }

    /**
     * 方法说明: 将Element 输出为字符串
     */
    public static String e2StrGBK(Element element) {
        // Because e2Str ignores its other arguments, this method and e2StrUTF8 return the same
        // text.
        return e2Str(element, "    ", "GBK", true);
    }

    /**
     * 方法说明: 将Element 输出为字符串
     */
    public static String e2StrUTF8(Element element) {
        return e2Str(element, "    ", "UTF-8", true);
    }

    /**
     * 方法说明: 将一段输入的XML文本字符串转化为JDOM2.0的Document对象
     */
    public static Document str2Doc(String content, String encoding) {
        try {
            if (null == content) {
                return null;
            }

            // Anything before the first "<?" is dropped, so "xx<?xml version=\"1.0\"?><a/>"
            // becomes "<?xml version=\"1.0\"?><a/>".
            if (-1 != content.indexOf("<?")) {
                content = content.substring(content.indexOf("<?"));
            }

            // If no "<?" was found, a declaration with the given encoding is added, so "<a/>" with
            // UTF-8 becomes "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<a/>".
            if (-1 == content.indexOf("<?")) {
                content = "<?xml version=\"1.0\" encoding=\"" + encoding + "\" ?>\n" + content;
            }

            SAXBuilder builder = new SAXBuilder();
            // do not resolve external entities or DTDs
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            builder.setExpandEntities(false);
            // The string is encoded with the same charset passed as encoding, so the parser
            // decodes the bytes back to the original characters. An unknown charset name throws
            // here and is wrapped by the catch.
            ByteArrayInputStream bais = new ByteArrayInputStream(content.getBytes(encoding));
            return builder.build(bais);
        } catch (Exception ex) {
            throw new RuntimeException(String.format(ResManager.loadKDString("将String转化为document对象出现异常，原因:%s。", "JDom11Utils_11", "ebg-aqap-proxy", new Object[0]), new Object[]{ex.getMessage()}), ex);
        }
    }

    /**
     * 方法说明: 将以GBK编码的文件内容格式化为对象
     */
    public static Document str2DocGBK(String content) {
        return str2Doc(content, "GBK");
    }

    /**
     * 方法说明: 将以UTF-8编码的文件内容格式化为对象
     */
    public static Document str2DocUTF8(String content) {
        return str2Doc(content, "UTF-8");
    }
}
