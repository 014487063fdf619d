// Stand-in of the RSDK host framework: an order map carried in an Intent.
package com.peltetra.Util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SerializableMap implements Serializable {
    private HashMap<String, String> map;

    public SerializableMap(Map<String, String> map) {
        this.map = new HashMap<>(map);
    }

    public Map<String, String> getMap() {
        return map;
    }
}
