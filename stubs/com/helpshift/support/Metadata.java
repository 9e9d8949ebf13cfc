// Stand-in for the Helpshift SDK (not served here): custom metadata sent with support screens.
package com.helpshift.support;

import java.util.HashMap;
import java.util.Map;

public class Metadata {
    private final Map<String, Object> data;

    public Metadata(Map<String, Object> data) {
        this.data = data == null ? new HashMap<String, Object>() : new HashMap<String, Object>(data);
    }

    public Map<String, Object> getData() {
        return new HashMap<String, Object>(data);
    }
}
