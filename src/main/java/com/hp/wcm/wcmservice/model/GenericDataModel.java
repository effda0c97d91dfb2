package com.hp.wcm.wcmservice.model;

/**
 * Model holding one piece of data of type T, which the subclass serializes to JSON.
 * 
 * @param <T> type of the data held
 */
public abstract class GenericDataModel<T> extends BaseModel {

	/**
	 * Protected and not final, so subclasses may replace the data after construction; it may also
	 * be null.
	 */
	protected T data;

	/**
	 * @param data the data held
	 */
	public GenericDataModel(T data) {
		this.data = data;
	}

	/**
	 * @return the data held.
	 */
	public T getData() {
		return data;
	}

	/**
	 * Serializes the data to JSON.
	 * 
	 * @return JSON string
	 */
	public abstract String toJson();
}
