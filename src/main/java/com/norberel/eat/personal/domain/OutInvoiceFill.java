package com.norberel.eat.personal.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 发票信息
 */
public class OutInvoiceFill implements Serializable {
    /**
     * -1 lies outside the 0 and 1 codes documented for titleType, so it can mark no choice.
     */
    public static final int INVOICE_TITLE_TYPE_NULL = -1;
    public static final int INVOICE_TITLE_TYPE_SELF = 0;// 个人
    public static final int INVOICE_TITLE_TYPE_COMPANY = 1;// 单位

    //titleType	整型	发票类型 0:个人 1:单位
    private int titleType;

    //companyName	字符串	公司
    private String companyName;

    //taxCode	字符串	税号
    private String taxCode;

    //contentType	整型	发票内容  1：餐饮服务
    private int contentType;

    //email	字符串	邮件
    private String email;

    //contentList	List<Content>	发票内容明细
    private List<InvoiceContent> contentList;

    public int getTitleType() {
        return titleType;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getTaxCode() {
        return taxCode;
    }

    public int getContentType() {
        return contentType;
    }

    public String getEmail() {
        return email;
    }

    public List<InvoiceContent> getContentList() {
        return contentList;
    }

    /**
     * Non-static, so each instance holds a reference to its enclosing OutInvoiceFill, which Java
     * serialization writes along with it.
     */
    public class InvoiceContent implements Serializable {
        //desc	字符串	描述
        private String desc;

        //type	整型	发票ID
        private int type;

        public String getDesc() {
            return desc;
        }

        public int getType() {
            return type;
        }
    }
}
