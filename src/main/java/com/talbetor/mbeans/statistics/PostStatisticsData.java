/*
 * Immutable name-and-count record for one post type. @ConstructorProperties maps the constructor
 * arguments to the getter properties for MXBean reconstruction, and toString() gives the two comma
 * fields used by the text view.
 */
package com.talbetor.mbeans.statistics;

import java.beans.ConstructorProperties;

public class PostStatisticsData {
    private final String postName;
    private final long postCount;

    @ConstructorProperties({"postName", "postCount"})
    public PostStatisticsData(String postName, long postCount) {
        this.postName = postName;
        this.postCount = postCount;
    }

    public String getPostName() { return this.postName; }

    public long getPostCount() { return this.postCount; }

    public String toString() {
        return String.format("%s,%d", getPostName(), getPostCount());
    }
}
