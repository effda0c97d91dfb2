/*
 * Builds a Spring list bean that starts from an empty source list, then appends each element of
 * every list passed to setMergeList, in order, and prints the result to standard output.
 */
package com.hp.wcm.wcmservice.utils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.config.ListFactoryBean;

public class ListMergerFactoryBean extends ListFactoryBean {

	public ListMergerFactoryBean() {
		this.setSourceList(new ArrayList());
	}
	
	private List<List<Object>> mergeList = new ArrayList<List<Object>>();
	public void setMergeList(List<List<Object>> mergeList) {
		this.mergeList = mergeList;
	}
	
	@Override
	protected List createInstance() {
		List<Object> listOrigin = super.createInstance();
		// Elements are appended as they are, so duplicates across lists are kept.
		for (List list : mergeList) {
			for (Object object : list) {
				listOrigin.add(object);
			}
		}
		System.out.println(listOrigin);
		return listOrigin;
	}

}
