/*
 * Groups one domain's id and name with its instance and business lists. The fields are final, but
 * the lists are kept as passed, so later changes to them by the caller show through.
 */
package com.aries.view.mybackgroundjob.data;

import java.util.List;

public class Domain {
    public final short domainId;
    public final String domainName;

    public final List<Instance> instanceList;
    public final List<Business> businessList;

    public Domain(short domainId, String domainName, List<Instance> instanceList,
                  List<Business> businessList) {
        this.domainId = domainId;
        this.domainName = domainName;
        this.instanceList = instanceList;
        this.businessList = businessList;
    }
}
