package com.hp.wcm.wcmservice.model;

/**
 * This class defines model for a branch node and the workareas of the branch
 */
public class BranchNode extends TeamSiteNode {

	private WorkArea[] workAreas;

	public BranchNode() {
		// Set here so every branch node reports BRANCH from getType, which returns this field.
		type = NodeType.BRANCH;
	}

	@Override
	public NodeType getType() {
		return this.type;
	}

	/**
	 * Null until setWorkAreas is called.
	 */
	public WorkArea[] getWorkAreas() {
		return workAreas;
	}

	public void setWorkAreas(WorkArea[] workAreas) {
		this.workAreas = workAreas;
	}
}
