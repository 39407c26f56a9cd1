/*
 * Holds the invoice request for one order: title type, company name, tax code, content type, email
 * and a flag for a supplementary invoice. It has only setters, so callers fill it field by field
 * and nothing in this class reads the values back. It is Serializable so it can be passed as a
 * whole.
 */
package com.norberel.eat.personal.domain;

import java.io.Serializable;

public class InInvoiceFill implements Serializable {

    private long orderId;
    private int titleType;
    private String companyName;
    private String taxCode;
    private int contentType = 1;//发票内容  1：餐饮服务
    private String email;
    private boolean isSupplymentInvoice;

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setTitleType(int titleType) {
        this.titleType = titleType;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setTaxCode(String taxCode) {
        this.taxCode = taxCode;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSupplymentInvoice(boolean supplymentInvoice) {
        isSupplymentInvoice = supplymentInvoice;
    }
}
