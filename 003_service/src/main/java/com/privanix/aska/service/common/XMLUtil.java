/*
 * Parses a platform XML reply into a flat map from each child element name of the root to its
 * text.
 */
package com.privanix.aska.service.common;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * 平台 XML 报文解析
 */
public class XMLUtil {

    /**
     * 把 &lt;xml&gt; 下的一级节点解析为 名称 -&gt; 文本; 空字符串返回 null
     */
    public static Map<String, String> doXMLParse(String strxml) throws JDOMException, IOException {
        if (StringUtils.isEmpty(strxml)) {
            return null;
        }
        Document doc = new SAXBuilder().build(new StringReader(strxml));
        Map<String, String> m = new HashMap<>();
        // Only direct children are read and nested elements are not flattened. getTextNormalize
        // trims and collapses inner whitespace, and a repeated name keeps the last value.
        for (Element e : doc.getRootElement().getChildren()) {
            m.put(e.getName(), e.getTextNormalize());
        }
        return m;
    }
}
