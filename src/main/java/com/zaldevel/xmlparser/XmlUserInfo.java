/*
 * Carries one user's profile as plain strings. XmlUtils.streamText2Model fills each public field
 * from the XML element of the same name, using getNodes as the list of names to read. getXML
 * returns null, so this entity is only read, never written.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

/**
 * 用户详细信息
 */
public class XmlUserInfo extends BaseEntity implements Serializable {
    public String SysID;
    public String UserName;
    public String Birthday;
    public String Sex;
    public String UserRank;
    public String HeadImgUrl;
    public String TheLabel;
    public String CityID;
    public String Signature;
    public String WorkUnit;
    public String MyCollect;
    public String MyReadNum;
    public String MyIntegral;

    private static final long serialVersionUID = 2312588762725501003L;

    @Override
    public String[] getNodes() {
        // The list mirrors the public field names; keep them in step.
        String[] types = new String[]{"SysID", "UserName", "Birthday", "Sex", "UserRank", "HeadImgUrl", "TheLabel", "CityID", "Signature", "WorkUnit", "MyCollect", "MyReadNum", "MyIntegral"};
        return types;
    }

    @Override
    public String getXML() {
        return null;
    }
}
