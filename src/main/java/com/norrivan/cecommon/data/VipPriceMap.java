/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.norrivan.cecommon.data;

public class VipPriceMap {
}
