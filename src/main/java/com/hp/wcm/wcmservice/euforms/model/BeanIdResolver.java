/*
 * Converts between form element classes and the short type names that Jackson writes to and reads
 * from the elementType property declared on CommonType. When writing, the value's class is mapped
 * to Item or Container. When reading, the name is mapped back to ItemType or ContainerType and
 * narrowed from the base type that init stored, so init must run before typeFromId.
 */
package com.hp.wcm.wcmservice.euforms.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase;

public class BeanIdResolver extends TypeIdResolverBase {
	private JavaType superType;

	/**
	 * Holds the two type names; both directions read them through getName, so written and read ids
	 * stay identical.
	 */
	enum SubType {
		ITEM("Item"), CONTAINER("Container");
		private final String name;

		private SubType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase#init(
	 * com.fasterxml.jackson.databind.JavaType)
	 */
	@Override
	public void init(JavaType baseType) {
		superType = baseType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase#
	 * getMechanism()
	 */
	@Override
	public JsonTypeInfo.Id getMechanism() {
		return JsonTypeInfo.Id.NAME;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase#
	 * idFromValue(java.lang.Object)
	 */
	@Override
	public String idFromValue(Object obj) {
		// Uses the runtime class of the value, so a subclass of ItemType with its own simple name
		// gets a null id.
		return idFromValueAndType(obj, obj.getClass());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase#
	 * idFromValueAndType(java.lang.Object, java.lang.Class)
	 */
	@Override
	public String idFromValueAndType(Object value, Class<?> subType) {
		String typeId = null;
		// Matching is by simple name only, so a class named ItemType or ContainerType in any
		// package matches, and any other class falls through to a null id.
		String simpleName = subType.getSimpleName();
		if (simpleName.equals(ItemType.class.getSimpleName())) {
			return SubType.ITEM.getName();
		} else if (simpleName.equals(ContainerType.class.getSimpleName())) {
			return SubType.CONTAINER.getName();
		}

		return typeId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase#
	 * typeFromId(com.fasterxml.jackson.databind.DatabindContext,
	 * java.lang.String)
	 */
	@Override
	public JavaType typeFromId(DatabindContext context, String id) {
		Class<?> subType = null;
		// A null id throws NullPointerException here; any id other than the two names leaves
		// subType null when it is passed on.
		if (id.equals(SubType.ITEM.getName())) {
			subType = ItemType.class;
		} else if (id.equals(SubType.CONTAINER.getName())) {
			subType = ContainerType.class;
		}
		return context.constructSpecializedType(superType, subType);
	}

}
