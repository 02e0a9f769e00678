// Stand-in for the page runtime (not served): the data a page element is created from.
package io.dcloud.feature.uniapp.ui.action;

import java.util.Map;
import java.util.Set;

public class AbsComponentData {
    private final String mRef;
    private final Map<String, Object> mStyles;
    private final Map<String, Object> mAttrs;
    private final Set<String> mEvents;

    public AbsComponentData(String ref, Map<String, Object> styles, Map<String, Object> attrs, Set<String> events) {
        mRef = ref;
        mStyles = styles;
        mAttrs = attrs;
        mEvents = events;
    }

    public String getRef() {
        return mRef;
    }

    public Map<String, Object> getStyles() {
        return mStyles;
    }

    public Map<String, Object> getAttrs() {
        return mAttrs;
    }

    public Set<String> getEvents() {
        return mEvents;
    }
}
