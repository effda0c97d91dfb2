package com.hp.wcm.wcmservice.model;

/**
 * This class defines model for store node
 * 
 * 
 */
public class StoreNode extends TeamSiteNode {

	public StoreNode() {
		// Type is fixed to STORE for every instance created through this constructor.
		type = NodeType.STORE; 
	}

	@Override
	public NodeType getType() {
		return this.type;
	}
	
}
