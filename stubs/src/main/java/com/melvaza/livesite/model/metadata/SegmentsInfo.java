// Stand-in for the platform type com.melvaza.livesite.model.metadata.SegmentsInfo: the segment data carried by a segment form
package com.melvaza.livesite.model.metadata;

public class SegmentsInfo {

    public SegmentsInfo() {
    }
}
