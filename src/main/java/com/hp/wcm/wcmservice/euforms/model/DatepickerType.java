package com.hp.wcm.wcmservice.euforms.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for datepickerType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="datepickerType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="hinttext" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="datetype" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="dateformat" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="timeformat" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="readonly" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "datepickerType", namespace = "http://www.opentext.com/teamsite/formdefinition")
public class DatepickerType {

    /**
     * Optional placeholder text.
     */
    @XmlAttribute(name = "hinttext")
    protected String hinttext;
    @XmlAttribute(name = "datetype")
    protected String datetype;
    @XmlAttribute(name = "dateformat")
    protected String dateformat;
    @XmlAttribute(name = "timeformat")
    protected String timeformat;
    @XmlAttribute(name = "readonly")
    protected Boolean readonly;

    /**
     * Gets the value of the hinttext property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHinttext() {
        return hinttext;
    }

    /**
     * Sets the value of the hinttext property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHinttext(String value) {
        this.hinttext = value;
    }

    /**
     * Gets the value of the datetype property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDatetype() {
    	// When datetype is absent the getter reports "date", but the field stays null, so
    	// marshalling leaves the attribute out.
    	if(datetype == null){
    		return "date";
    	}
        // Any non-null value is returned as is, with no check against known types.
        return datetype;
    }

    /**
     * Sets the value of the datetype property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDatetype(String value) {
        this.datetype = value;
    }

    /**
     * Gets the value of the dateformat property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDateformat() {
        // The date and time formats are passed through as given; no pattern syntax is checked
        // here.
        return dateformat;
    }

    /**
     * Sets the value of the dateformat property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDateformat(String value) {
        this.dateformat = value;
    }

    /**
     * Gets the value of the timeformat property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTimeformat() {
        return timeformat;
    }

    /**
     * Sets the value of the timeformat property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTimeformat(String value) {
        this.timeformat = value;
    }

    /**
     * Gets the value of the readonly property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isReadonly() {
        // An absent readonly attribute means the picker is editable.
        if (readonly == null) {
            return false;
        } else {
            return readonly;
        }
    }

    /**
     * Sets the value of the readonly property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setReadonly(Boolean value) {
        this.readonly = value;
    }

}
