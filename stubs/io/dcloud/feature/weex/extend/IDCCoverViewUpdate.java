// Stand-in for the page runtime (not served): told when a cover view inside it changes.
package io.dcloud.feature.weex.extend;

import java.util.Map;

public interface IDCCoverViewUpdate {
    void update(Map params);
}
