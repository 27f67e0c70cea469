/*
 * Holds an order's return code, return message and numeric status.
 */
package com.norrivan.cecommon.data;

public class OrderStatus {
    public String return_code;
    public String return_msg;
    public int status;

    /**
     * Writes all three fields, and a null string appears as the text null inside the quotes.
     */
    @Override
    public String toString() {
        return "OrderStatus{" +
                "return_code='" + return_code + '\'' +
                ", return_msg='" + return_msg + '\'' +
                ", status=" + status +
                '}';
    }
}
