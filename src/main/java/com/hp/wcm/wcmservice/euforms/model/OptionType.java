package com.hp.wcm.wcmservice.euforms.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for optionType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="optionType">
 *   &lt;attribute name="label" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *   &lt;attribute name="value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *   &lt;attribute name="selected" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "optionType")
public class OptionType {

    /**
     * One choice of a list box, radio or checkbox group: the label shown and the value submitted.
     */
    @XmlAttribute(name = "label", required = true)
    protected String label;
    /**
     * JAXB enforces required only when a schema is set on the unmarshaller, so value, like label,
     * may still be null.
     */
    @XmlAttribute(name = "value", required = true)
    protected String value;
    /**
     * This is a Boolean, not a boolean, so an absent attribute stays null and is left out again
     * when marshalled.
     */
    @XmlAttribute(name = "selected")
    protected Boolean selected;

    /**
     * Gets the value of the label property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the value of the label property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setLabel(String value) {
        this.label = value;
    }

    /**
     * Gets the value of the value property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the selected property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isSelected() {
        // An absent selected attribute reads as false.
        if (selected == null) {
            return false;
        } else {
            // It is unboxed here; the null case is handled above.
            return selected;
        }
    }

    /**
     * Sets the value of the selected property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setSelected(Boolean value) {
        // Passing null drops the attribute from the marshalled output, and isSelected then reads
        // false.
        this.selected = value;
    }

}
