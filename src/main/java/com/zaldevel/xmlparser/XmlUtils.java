/*
 * Fills a BaseEntity from XML with a pull parser. The text inside each element whose name appears
 * in getNodes is written by reflection into the public field of that name.
 */
package com.zaldevel.xmlparser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * xml解析器
 */
public class XmlUtils {
    //xml内容编码
    private static String encode = "utf-8";

    /**
     * 解析xml到实体：名字在getNodes()中的元素，其文本写入实体同名的public String字段，其余元素忽略
     *
     * @param xml   xml输入流
     * @param model 要填充的实体
     */
    public static void streamText2Model(InputStream xml, BaseEntity model) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(xml, encode);

        // getNodes is asked once. Names not in it are skipped, while a listed name with no
        // matching public field makes getField throw NoSuchFieldException.
        List<String> nodes = Arrays.asList(model.getNodes());
        String nodeName = null;
        StringBuilder text = new StringBuilder();

        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    // Every start tag clears the buffer. For <a><b>x</b></a> with both names
                    // listed, only b gets x, and a is never set, because the end tag of b clears
                    // nodeName.
                    nodeName = nodes.contains(parser.getName()) ? parser.getName() : null;
                    text.setLength(0);
                    break;
                case XmlPullParser.TEXT:
                    if (nodeName != null) {
                        // Text can arrive in several events, so it is appended rather than
                        // replaced.
                        text.append(parser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (nodeName != null && nodeName.equals(parser.getName())) {
                        Field field = model.getClass().getField(nodeName);
                        // A repeated element overwrites its field, so the last one wins; an empty
                        // element sets an empty string.
                        field.set(model, text.toString());
                    }
                    nodeName = null;
                    break;
            }
            event = parser.next();
        }
    }
}
