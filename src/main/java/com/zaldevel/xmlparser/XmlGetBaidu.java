package com.zaldevel.xmlparser;

import java.io.Serializable;

/**
 * 地点信息
 */
public class XmlGetBaidu extends BaseEntity implements Serializable {
    public String name;
    public String lat;
    public String lng;
    public String city;
    public String district;

    private static final long serialVersionUID = 2312588762725501006L;

    @Override
    public String[] getNodes() {
        // The list mirrors the public field names; keep them in step.
        String[] types = new String[]{"name", "lat", "lng", "city", "district"};
        return types;
    }

    @Override
    public String getXML() {
        return null;
    }
}
