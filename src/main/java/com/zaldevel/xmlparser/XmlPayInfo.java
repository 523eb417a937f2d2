package com.zaldevel.xmlparser;

import java.io.Serializable;

/**
 * 支付订单信息
 */
public class XmlPayInfo extends BaseEntity implements Serializable {
    public String payName;
    public String payRemark;
    public String payRMB;
    public String orderNo;

    private static final long serialVersionUID = 2312588762725501004L;

    @Override
    public String[] getNodes() {
        // The list mirrors the public field names; keep them in step.
        String[] types = new String[]{"payName", "payRemark", "payRMB", "orderNo"};
        return types;
    }

    @Override
    public String getXML() {
        return null;
    }
}
