package com.calribex.model;

/**
 * One payment: the amount, the chosen payment, the order serial and the sign sent with the order.
 */
public class PayInfo {
    public String amount = "";
    public String payment = "";
    public String purchase_serial = "";
    public String sign = "";
    public String timestamp = "";

    public String getAmount() {
        return amount;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getPurchase_serial() {
        return purchase_serial;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
