/*
 * Holds search ranges and flags for finding members.
 */
package com.norrivan.cecommon.data;

public class SearchFilter {
    public int AgeMin;
    public int AgeMax;
    public int HeightMin;
    public int HeightMax;
    public int IncomeMin;
    public int IncomeMax;

    public boolean IsOnline;
    public boolean OnlyNearByUser;
    public int OnlineFlag;
    public String Education;

    public String Work;
    /**
     * Province starts as "0", not null, while the other strings start as null.
     */
    public String Province = "0";
}
