/*
 * A named, ordered list of instances; Instance.addInstanceGroup registers it so that a Strategy
 * can refer to it by name.
 */
package com.melrotia.dbms.shard.common;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * A named set of instances that a request runs on.
 */
public class InstanceGroup {

    private final String         name;
    /**
     * A plain ArrayList, so duplicates are kept; getInstances returns this list itself, not a
     * copy.
     */
    private final List<Instance> instances = Lists.newArrayList();

    public static InstanceGroup newInstanceGroup(final String name) {
        return new InstanceGroup(name);
    }

    private InstanceGroup(final String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void addInstance(final Instance instance) {
        this.instances.add(instance);
    }

    public List<Instance> getInstances() {
        return this.instances;
    }
}
