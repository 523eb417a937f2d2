package com.zaldevel.xmlparser;

import java.io.Serializable;

/**
 * 键值对（名称、编码）
 */
public class XmlKeyList extends BaseEntity implements Serializable {
    public String KeyName;
    public String KeyCode;

    private static final long serialVersionUID = 2312588762725501005L;

    @Override
    public String[] getNodes() {
        // The list mirrors the public field names; keep them in step.
        String[] types = new String[]{"KeyName", "KeyCode"};
        return types;
    }

    @Override
    public String getXML() {
        return null;
    }
}
