/*
 * Bundles body-show and member lists in two package-private fields.
 */
package com.norrivan.cecommon.data;

import java.util.List;

public class SearchResult {

    List<BodyShow> bodyShowList;
    List<Member> memberList;

}
