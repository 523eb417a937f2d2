/*
 * Parses a place-search XML stream with an XmlPullParser into a list of XmlGetBaidu records. One
 * working record collects text from the tags name, lat, lng, city and district. The closing tag of
 * name ends a record: it is kept only when lat is already filled, and a fresh record is started
 * either way. The flags lastNodeName and canload carry the current tag from its start event to the
 * following text and end events.
 */
package com.zaldevel.xmlparser;

import com.zaldevel.commutils.CommFunClass;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * xml解析器
 *
 */
public class XmlBaiduUtils {
    //xml内容编码
    private static String encode = "utf-8";

    /**
     * 解析xml文本,数组列表实现
     *
     * @param xml xml输入流
     * @return 解析出的地点列表
     */
    public static List<XmlGetBaidu> streamText2BaiduList(InputStream xml)
            throws Exception {
        // Stays empty if no record qualifies; when the parser throws XmlPullParserException, the
        // records collected so far are still returned.
        List<XmlGetBaidu> baidus = new ArrayList<XmlGetBaidu>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(xml, encode);

            XmlGetBaidu baidu = new XmlGetBaidu();
            // Read once from the first record, so every later record is matched against this same
            // array.
            String[] Nodes = baidu.getNodes();

            int event = parser.getEventType();
            String lastNodeName = "";
            boolean canload = false;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        lastNodeName = parser.getName();
                        if (lastNodeName != null && !lastNodeName.equals("")) {
                            for (int i = 0; i < Nodes.length; i++) {
                                // This is a substring test: a tag passes when any getNodes entry
                                // occurs inside its name, but text is stored only for the five
                                // exact names below.
                                if (lastNodeName.indexOf(Nodes[i]) > -1) {
                                    canload = true;
                                    break;
                                }
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (canload) {
                            if (lastNodeName.equals("name")) {
                                baidu.name = parser.getText();
                            } else if (lastNodeName.equals("lat")) {
                                baidu.lat = parser.getText();
                            } else if (lastNodeName.equals("lng")) {
                                baidu.lng = parser.getText();
                            } else if (lastNodeName.equals("city")) {
                                baidu.city = parser.getText();
                            } else if (lastNodeName.equals("district")) {
                                baidu.district = parser.getText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Fields count only if they arrive before name closes: for
                        // <lat>1</lat><name>A</name> the record is added, but for
                        // <name>A</name><lat>1</lat> it is dropped and lat lands in the next
                        // record.
                        if (lastNodeName.equals("name")) {
                            //校验是否完整
                            if (!CommFunClass.IsEmpty(baidu.lat)) {
                                baidus.add(baidu);
                            }
                            baidu = new XmlGetBaidu();
                        }
                        // Clearing the tag here makes whitespace text between elements fall
                        // through without touching the record.
                        lastNodeName = "";
                        canload = false;
                        break;
                }
                event = parser.next();//进入下一个元素并触发相应事件
            }
        } catch (XmlPullParserException e) {
            // Only parser errors are swallowed here; other exceptions such as I/O failures reach
            // the caller through throws Exception.
            e.printStackTrace();
        }
        return baidus;
    }
}
