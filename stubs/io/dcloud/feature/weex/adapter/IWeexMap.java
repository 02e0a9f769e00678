// Stand-in for the uni-app runtime (not served): marks a map component.
package io.dcloud.feature.weex.adapter;

public interface IWeexMap {
}
