package com.hp.wcm.wcmservice.euforms.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for picklistType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="picklistType">
 *   &lt;sequence>
 *     &lt;element name="options" maxOccurs="unbounded" minOccurs="0">
 *       &lt;complexType>
 *         &lt;attribute name="label" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *         &lt;attribute name="value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *         &lt;attribute name="selected" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;/complexType>
 *     &lt;/element>
 *   &lt;/sequence>
 *   &lt;attribute name="readonly" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "picklistType", namespace = "http://www.opentext.com/teamsite/formdefinition", propOrder = {
        "options"
})
public class PicklistType {

    // The options field is null until getOptions is called or at least one options element is
    // unmarshalled.
    @XmlElement(namespace = "http://www.opentext.com/teamsite/formdefinition")
    protected List<Options> options;
    @XmlAttribute(name = "readonly")
    protected Boolean readonly;

    /**
     * Gets the value of the options property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the options property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getOptions().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PicklistType.Options }
     * 
     * 
     */
    public List<Options> getOptions() {
        // The list is created lazily, so callers never see null. Once called, though, an empty
        // list is kept, which marks the property as present.
        if (options == null) {
            options = new ArrayList<Options>();
        }
        return this.options;
    }

    /**
     * Gets the value of the readonly property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isReadonly() {
        // An absent readonly attribute reads as false, but the null is kept so the attribute is
        // not written back when marshalling.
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
     * <p>
     * Java class for anonymous complex type.
     * 
     * <p>
     * The following schema fragment specifies the expected content contained
     * within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;attribute name="label" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *   &lt;attribute name="value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *   &lt;attribute name="selected" type="{http://www.w3.org/2001/XMLSchema}boolean" />
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Options {

        /**
         * With required set, label and value are written out even when empty, but they can still
         * be null in an object built in code.
         */
        @XmlAttribute(name = "label", required = true)
        protected String label;
        @XmlAttribute(name = "value", required = true)
        protected String value;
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
            // An absent selected attribute reads as false. Nothing here stops several options from
            // being marked selected.
            if (selected == null) {
                return false;
            } else {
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
            this.selected = value;
        }

    }

}
