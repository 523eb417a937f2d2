package com.zaldevel.xmlparser;

import java.io.Serializable;

/**
 * 程序版本信息
 */
public class XmlGetAppver extends BaseEntity implements Serializable {
    public String VerName;
    public String DownUrl;
    public String UpdateType;

    private static final long serialVersionUID = 2312588762725501002L;

    @Override
    public String[] getNodes() {
        // The list mirrors the public field names; keep them in step.
        String[] types = new String[]{"VerName", "DownUrl", "UpdateType"};
        return types;
    }

    @Override
    public String getXML() {
        return null;
    }
}
