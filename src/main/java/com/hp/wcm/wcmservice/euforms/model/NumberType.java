package com.hp.wcm.wcmservice.euforms.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for numberType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="numberType">
 *   &lt;attribute name="readonly" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *   &lt;attribute name="min" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *   &lt;attribute name="max" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *   &lt;attribute name="maxsize" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *   &lt;attribute name="hinttext" type="{http://www.w3.org/2001/XMLSchema}string" />
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "numberType", namespace = "http://www.opentext.com/teamsite/formdefinition")
public class NumberType {

	/**
	 * All attributes are wrapper types so that an attribute absent from the XML stays null instead
	 * of taking a primitive default.
	 */
	@XmlAttribute(name = "readonly")
	protected Boolean readonly;
	/**
	 * No check that min is not above max is made here; both are stored as read.
	 */
	@XmlAttribute(name = "min")
	protected Integer min;
	@XmlAttribute(name = "max")
	protected Integer max;
	/**
	 * The schema type is xs:integer, which is unbounded, but the field is an Integer, so values
	 * outside the int range will not bind to it.
	 */
	@XmlAttribute(name = "maxsize")
	protected Integer maxsize;
	@XmlAttribute(name = "hinttext")
	protected String hinttext;

	/**
	 * Gets the value of the readonly property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isReadonly() {
		// An absent readonly attribute reads as false. The field itself stays null, so marshalling
		// this object again leaves the attribute out.
		if (readonly == null) {
			return false;
		} else {
			return readonly;
		}
	}

	/**
	 * Sets the value of the readonly property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setReadonly(Boolean value) {
		this.readonly = value;
	}

	/**
	 * Gets the value of the min property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getMin() {
		// Returns null when the attribute was absent; callers must check before unboxing.
		return min;
	}

	/**
	 * Sets the value of the min property.
	 * 
	 * @param value allowed object is {@link Integer }
	 * 
	 */
	public void setMin(Integer value) {
		this.min = value;
	}

	/**
	 * Gets the value of the max property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getMax() {
		return max;
	}

	/**
	 * Sets the value of the max property.
	 * 
	 * @param value allowed object is {@link Integer }
	 * 
	 */
	public void setMax(Integer value) {
		this.max = value;
	}

	/**
	 * Gets the value of the maxsize property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getMaxsize() {
		return maxsize;
	}

	/**
	 * Sets the value of the maxsize property.
	 * 
	 * @param value allowed object is {@link Integer }
	 * 
	 */
	public void setMaxsize(Integer value) {
		this.maxsize = value;
	}

	/**
	 * Gets the value of the hinttext property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getHinttext() {
		return hinttext;
	}

	/**
	 * Sets the value of the hinttext property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setHinttext(String value) {
		this.hinttext = value;
	}

}
