/*
 * Declares no members; an instance holds no fields.
 */
package com.norrivan.cecommon.data;

public class Gift {
}
