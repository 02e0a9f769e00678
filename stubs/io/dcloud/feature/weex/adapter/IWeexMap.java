// Stand-in for the page runtime (not served): marks a map component.
package io.dcloud.feature.weex.adapter;

public interface IWeexMap {
}
