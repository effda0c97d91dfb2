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
 * Java class for radioType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="radioType">
 *   &lt;sequence>
 *     &lt;element name="options" type="{http://www.opentext.com/teamsite/formdefinition}optionType" maxOccurs="unbounded" minOccurs="0"/>
 *   &lt;/sequence>
 *   &lt;attribute name="orientation" type="{http://www.w3.org/2001/XMLSchema}string" />
 * &lt;attribute name="readonly" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "radioType", namespace = "http://www.opentext.com/teamsite/formdefinition", propOrder = {
        "options"
})
public class RadioType {

    // This list uses the shared OptionType instead of the nested class used by PicklistType, so
    // the two option kinds do not mix.
    @XmlElement(namespace = "http://www.opentext.com/teamsite/formdefinition")
    protected List<OptionType> options;
    @XmlAttribute(name = "orientation")
    protected String orientation;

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
     * {@link OptionType }
     * 
     * 
     */
    public List<OptionType> getOptions() {
        // The list is created lazily, so getOptions never returns null. Add to the returned list,
        // because no setter exists.
        if (options == null) {
            options = new ArrayList<OptionType>();
        }
        return this.options;
    }

    /**
     * Gets the value of the orientation property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOrientation() {
        // When the orientation attribute is absent, "vertical" is the default. Any other string is
        // passed through without checking.
        if (orientation == null) {
            return "vertical";
        } else {
            return orientation;
        }
    }

    /**
     * Sets the value of the orientation property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setOrientation(String value) {
        this.orientation = value;
    }

    /**
     * Gets the value of the readonly property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isReadonly() {
        // An absent readonly attribute reads as false, and the field stays null.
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

}
