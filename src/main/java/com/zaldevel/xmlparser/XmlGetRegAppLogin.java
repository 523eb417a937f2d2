/*
 * Holds a registration or login reply in twelve public string fields, with getNodes listing the
 * tag names to read and getXML returning null.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

/**
 * 注册或登录信息
 */
public class XmlGetRegAppLogin extends BaseEntity implements Serializable {
    public String SysID;
    public String UserName;
    public String RealName;
    public String Birthday;
    public String Sex;
    public String UserRank;
    public String HeadImgUrl;
    public String TheLabel;
    public String CityID;
    public String IMState;
    public String IMPassword;
    public String AppVer;

    private static final long serialVersionUID = 2112588762725501343L;

    @Override
    public String[] getNodes() {
        // Entries are spelled exactly like the public fields above and listed in the same order.
        String[] types = new String[]{"SysID", "UserName", "RealName",
                "Birthday", "Sex", "UserRank", "HeadImgUrl", "TheLabel",
                "CityID", "IMState", "IMPassword", "AppVer"};
        return types;
    }

    @Override
    public String getXML() {
        return null;
    }
}
