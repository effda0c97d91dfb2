package com.hp.wcm.wcmservice.model;

/**
 * Node of the store tree (stores, branches). The subclasses fix the node type. A node is not a
 * leaf until setLeaf is called.
 */
public abstract class TeamSiteNode {

	/**
	 * Subclasses fix this value; getType is abstract, so each subclass reports its own type.
	 */
	protected NodeType type;

	/**
	 * Path of the node without the server name.
	 */
	private String id;

	private String name;

	private String description;

	/**
	 * False until setLeaf is called.
	 */
	private boolean leaf;

	public abstract NodeType getType();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Once set, the flag stays true; no method clears it.
	 */
	public boolean isLeaf() {
		return leaf;
	}

	/**
	 * Marks the node as having no child nodes to expand.
	 */
	public void setLeaf() {
		this.leaf = true;
	}
}
