// Stand-in for the platform type com.melvaza.cssdk.workflow.CSComment: a comment left on a task (the stand-in's tasks
// take no comments).
package com.melvaza.cssdk.workflow;

public class CSComment {

    private CSComment() {
    }
}
