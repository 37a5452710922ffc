/*
 * Wraps a single list of VpnGroup; the setter stores the passed reference, and the getter returns
 * it, or null until set.
 */
package com.solrodor.common.http.HttpResponse;

import com.solrodor.common.bean.VpnGroup;

import java.util.List;

public class VpnListResponse {
    public List<VpnGroup> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<VpnGroup> groupList) {
        this.groupList = groupList;
    }

    private List<VpnGroup> groupList;

}
