// Stand-in for the platform type com.melvaza.model.SubmitStatus: the submit state of a file in the content store.
package com.melvaza.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.List;

public enum SubmitStatus {
    SUBMITTED("submitted"), PENDING("pending"), CHANGED("changed"), NEVER("never");

    private final String status;

    SubmitStatus(String status) {
        this.status = status;
    }

    @JsonValue
    public String getStatus() {
        return status;
    }

    /** Matches the text ignoring case; null or unknown text gives null. */
    @JsonCreator
    public static SubmitStatus fromString(String status) {
        for (SubmitStatus value : values()) {
            if (value.status.equalsIgnoreCase(status)) {
                return value;
            }
        }
        return null;
    }

    public static List<ObjectStatus> getStatuses() {
        List<ObjectStatus> statuses = new ArrayList<>();
        for (SubmitStatus value : values()) {
            statuses.add(new ObjectStatus(value.status));
        }
        return statuses;
    }

    @Override
    public String toString() {
        return status;
    }
}
