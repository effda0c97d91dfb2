package com.hp.wcm.wcmservice.model.mapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dozer.DozerBeanMapper;

/**
 * 
 * This is a wrapper class over DozerBeanMapper a class implementation of Dozer
 * library
 * 
 * 
 */
public class BeanMapper extends DozerBeanMapper {

	protected Log log = LogFactory.getLog(getClass());

	/**
	 * This method is used for List mapping of the objects
	 * 
	 * @param sourceBeanList
	 *            list of objects to be mapped
	 * @param destListClazz
	 *            class to be mapped to
	 * 
	 * @return List of destListClazz
	 */
	public <T, U> List<U> mapList(List<T> sourceBeanList,
			Class<U> destListClazz) {

		// The result always has at most the size of the source list, with source order kept.
		List<U> destList = new ArrayList<U>();

		// A null source list throws here; an empty list returns an empty result.
		for (int i = 0; i < sourceBeanList.size(); i++) {
			T objectSrc = sourceBeanList.get(i);
			try {
				// The target class needs an accessible no-arg constructor; if instantiation fails,
				// that element is logged and skipped, so the result can be shorter than the input.
				U objectDest = destListClazz.newInstance();
				this.map(objectSrc, objectDest);
				destList.add(objectDest);
			} catch (InstantiationException e) {
				log.error("mapList exception", e);
			} catch (IllegalAccessException e) {
				log.error("mapList exception", e);
			}
		}

		return destList;
	}

}
