package com.hp.wcm.wcmservice.euforms.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for buttonType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="buttonType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="button" type="{http://www.opentext.com/teamsite/formdefinition}buttonAttributes" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="buttontype" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "buttonType", namespace = "http://www.opentext.com/teamsite/formdefinition", propOrder = {
    "button"
})
public class ButtonType {

    // Repeated button elements map to this list in document order. A set with no buttons is
    // allowed.
    @XmlElement(namespace = "http://www.opentext.com/teamsite/formdefinition")
    protected List<ButtonAttributes> button;
    // Optional label for the whole button group.
    @XmlAttribute(name = "buttontype")
    protected String buttontype;

    /**
     * Gets the value of the button property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the button property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getButton().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ButtonAttributes }
     * 
     * 
     */
    public List<ButtonAttributes> getButton() {
        // Lazily creates the list so callers can always add to it. An empty list and an absent
        // list produce the same XML.
        if (button == null) {
            button = new ArrayList<ButtonAttributes>();
        }
        return this.button;
    }

    /**
     * Gets the value of the buttontype property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getButtontype() {
        return buttontype;
    }

    /**
     * Sets the value of the buttontype property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setButtontype(String value) {
        this.buttontype = value;
    }

}
