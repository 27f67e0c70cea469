/*
 * A product id paired with its price as a double.
 */
package com.norrivan.cecommon.data;

public class CoinsPrice {
    public String ProductId;
    public double Price;
}
