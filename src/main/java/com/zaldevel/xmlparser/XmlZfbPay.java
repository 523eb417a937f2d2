/*
 * Holds the four payment settings as public strings, with getNodes naming their tags and getXML
 * returning null.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

/**
 * 支付宝接口
 */
public class XmlZfbPay extends BaseEntity implements Serializable {
    public String PARTNER;
    public String SELLER;
    public String RSA_PRIVATE;
    public String SIGN;

    private static final long serialVersionUID = 2212588762725501059L;

    @Override
    public String[] getNodes() {
        // Names match the field names exactly.
        String[] types = new String[]{"PARTNER", "SELLER", "RSA_PRIVATE",
                "SIGN"};
        return types;
    }
    @Override
    public String getXML() {
        return null;
    }
}
