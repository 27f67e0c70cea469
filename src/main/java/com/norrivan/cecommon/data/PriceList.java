/*
 * Describes one price option: days, display texts, current and old price, and a product id.
 */
package com.norrivan.cecommon.data;

public class PriceList {
    public int Days;
    public String Month;
    public String DailyAverage;
    public double Price;
    public double OldPrice;
    public String Discount;
    public String ProductId;
    public String IabItemType;
}
