package com.lanrato.riversdk.jp37.model;

import java.util.List;

/**
 * The account's platform binds, as the bind page reads them.
 */
public class BindInfo {
    private List<PlatBindInfo> bind_info;

    public void setBind_info(List<PlatBindInfo> bind_info) {
        this.bind_info = bind_info;
    }
}
