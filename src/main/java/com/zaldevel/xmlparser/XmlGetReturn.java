package com.zaldevel.xmlparser;

import java.io.Serializable;

/**
 * 通用返回结果
 */
public class XmlGetReturn extends BaseEntity implements Serializable {
    public String Return;

    private static final long serialVersionUID = 2312588762725501001L;

    @Override
    public String[] getNodes() {
        // The list mirrors the public field names; keep them in step.
        String[] types = new String[]{"Return"};
        return types;
    }

    @Override
    public String getXML() {
        return null;
    }
}
