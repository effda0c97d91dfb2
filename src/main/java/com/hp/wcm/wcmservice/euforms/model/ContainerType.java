package com.hp.wcm.wcmservice.euforms.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for containerType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="containerType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.opentext.com/teamsite/formdefinition}commonType">
 *       &lt;sequence>
 *         &lt;choice maxOccurs="unbounded" minOccurs="0">
 *           &lt;element name="item" type="{http://www.opentext.com/teamsite/formdefinition}itemType"/>
 *           &lt;element name="container" type="{http://www.opentext.com/teamsite/formdefinition}containerType"/>
 *         &lt;/choice>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "containerType", namespace = "http://www.opentext.com/teamsite/formdefinition", propOrder = {
    "itemOrContainer"
})
public class ContainerType
    extends CommonType
{

    // Items and nested containers share one list in document order. The element name decides the
    // subclass, which allows nesting to any depth.
    @XmlElements({
        @XmlElement(name = "item", namespace = "http://www.opentext.com/teamsite/formdefinition", type = ItemType.class),
        @XmlElement(name = "container", namespace = "http://www.opentext.com/teamsite/formdefinition", type = ContainerType.class)
    })
    protected List<CommonType> itemOrContainer;

    /**
     * Gets the value of the itemOrContainer property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the itemOrContainer property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getItemOrContainer().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ItemType }
     * {@link ContainerType }
     * 
     * 
     */
    public List<CommonType> getItemOrContainer() {
        // Created on first access so additions always have a list to go into; an empty container
        // stays legal.
        if (itemOrContainer == null) {
            itemOrContainer = new ArrayList<CommonType>();
        }
        return this.itemOrContainer;
    }

}
