package com.hp.wcm.wcmservice.model;

/**
 * This class is used to model a targeting file (rule, segment, condition or action): the asset
 * properties of the file plus its extension, owner, version and display size.
 */
public class TargetingItem extends AbstractAsset {
	/**
	 * Extension of the targeting file.
	 */
	private String extension;
	/**
	 * Owner of the file.
	 */
	private String owner;
	/**
	 * Revision number of the file, with "+" appended while the workarea copy is modified.
	 */
	private String version;
	/**
	 * Size formatted for display; not set for a deleted file.
	 */
	private String size;

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * Text rather than a number because of the suffix: revision 3 with workarea edits reads "3+".
	 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Null for a deleted file.
	 */
	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
