package com.hp.wcm.wcmservice.euforms.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for itemType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="itemType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.opentext.com/teamsite/formdefinition}baseType">
 *       &lt;sequence>
 *         &lt;element name="text" type="{http://www.opentext.com/teamsite/formdefinition}textType" minOccurs="0"/>
 *         &lt;element name="textarea" type="{http://www.opentext.com/teamsite/formdefinition}textareaType" minOccurs="0"/>
 *         &lt;element name="listbox" type="{http://www.opentext.com/teamsite/formdefinition}listType" minOccurs="0"/>
 *         &lt;element name="checkbox" type="{http://www.opentext.com/teamsite/formdefinition}radioType" minOccurs="0"/>
 *         &lt;element name="radio" type="{http://www.opentext.com/teamsite/formdefinition}radioType" minOccurs="0"/>
 *         &lt;element name="picklist" type="{http://www.opentext.com/teamsite/formdefinition}picklistType" minOccurs="0"/>
 *         &lt;element name="datepicker" type="{http://www.opentext.com/teamsite/formdefinition}datepickerType" minOccurs="0"/>
 *         &lt;element name="fileupload" type="{http://www.opentext.com/teamsite/formdefinition}fileuploadType" minOccurs="0"/>
 *         &lt;element name="buttons" type="{http://www.opentext.com/teamsite/formdefinition}buttonType" minOccurs="0"/>
 *         &lt;element name="number" type="{http://www.opentext.com/teamsite/formdefinition}numberType" minOccurs="0"/>
 *         &lt;element name="custom" type="{http://www.opentext.com/teamsite/formdefinition}customType" minOccurs="0"/>
 *         &lt;element name="hidden" type="{http://www.opentext.com/teamsite/formdefinition}hiddenType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "itemType", namespace = "http://www.opentext.com/teamsite/formdefinition", propOrder = {
    "text",
    "textarea",
    "listbox",
    "checkbox",
    "radio",
    "picklist",
    "datepicker",
    "fileupload",
    "buttons",
    "number",
    "custom",
    "hidden"
})
public class ItemType
    extends BaseType
{

    // Each control kind is an optional child. Nothing here stops several being set on one item;
    // propOrder fixes their output order no matter which are present.
    @XmlElement(namespace = "http://www.opentext.com/teamsite/formdefinition")
    protected TextType text;
    @XmlElement(namespace = "http://www.opentext.com/teamsite/formdefinition")
    protected TextareaType textarea;
    @XmlElement(namespace = "http://www.opentext.com/teamsite/formdefinition")
    protected ListType listbox;
    // Checkbox reuses RadioType, so both elements share one option structure.
    @XmlElement(namespace = "http://www.opentext.com/teamsite/formdefinition")
    protected RadioType checkbox;
    @XmlElement(namespace = "http://www.opentext.com/teamsite/formdefinition")
    protected RadioType radio;
    @XmlElement(namespace = "http://www.opentext.com/teamsite/formdefinition")
    protected PicklistType picklist;
    @XmlElement(namespace = "http://www.opentext.com/teamsite/formdefinition")
    protected DatepickerType datepicker;
    @XmlElement(namespace = "http://www.opentext.com/teamsite/formdefinition")
    protected FileuploadType fileupload;
    // Buttons are a nested group with their own list.
    @XmlElement(namespace = "http://www.opentext.com/teamsite/formdefinition")
    protected ButtonType buttons;
    @XmlElement(namespace = "http://www.opentext.com/teamsite/formdefinition")
    protected NumberType number;
    @XmlElement(namespace = "http://www.opentext.com/teamsite/formdefinition")
    protected CustomType custom;
    // Hidden is the last child in propOrder; reordering the fields does not change that order.
    @XmlElement(namespace = "http://www.opentext.com/teamsite/formdefinition")
    protected HiddenType hidden;

    /**
     * Gets the value of the text property.
     * 
     * @return
     *     possible object is
     *     {@link TextType }
     *     
     */
    public TextType getText() {
        // All getters return null when the child element was absent; there are no lazy defaults
        // here, unlike the list types.
        return text;
    }

    /**
     * Sets the value of the text property.
     * 
     * @param value
     *     allowed object is
     *     {@link TextType }
     *     
     */
    public void setText(TextType value) {
        this.text = value;
    }

    /**
     * Gets the value of the textarea property.
     * 
     * @return
     *     possible object is
     *     {@link TextareaType }
     *     
     */
    public TextareaType getTextarea() {
        return textarea;
    }

    /**
     * Sets the value of the textarea property.
     * 
     * @param value
     *     allowed object is
     *     {@link TextareaType }
     *     
     */
    public void setTextarea(TextareaType value) {
        this.textarea = value;
    }

    /**
     * Gets the value of the listbox property.
     * 
     * @return
     *     possible object is
     *     {@link ListType }
     *     
     */
    public ListType getListbox() {
        return listbox;
    }

    /**
     * Sets the value of the listbox property.
     * 
     * @param value
     *     allowed object is
     *     {@link ListType }
     *     
     */
    public void setListbox(ListType value) {
        this.listbox = value;
    }

    /**
     * Gets the value of the checkbox property.
     * 
     * @return
     *     possible object is
     *     {@link RadioType }
     *     
     */
    public RadioType getCheckbox() {
        return checkbox;
    }

    /**
     * Sets the value of the checkbox property.
     * 
     * @param value
     *     allowed object is
     *     {@link RadioType }
     *     
     */
    public void setCheckbox(RadioType value) {
        this.checkbox = value;
    }

    /**
     * Gets the value of the radio property.
     * 
     * @return
     *     possible object is
     *     {@link RadioType }
     *     
     */
    public RadioType getRadio() {
        return radio;
    }

    /**
     * Sets the value of the radio property.
     * 
     * @param value
     *     allowed object is
     *     {@link RadioType }
     *     
     */
    public void setRadio(RadioType value) {
        this.radio = value;
    }

    /**
     * Gets the value of the picklist property.
     * 
     * @return
     *     possible object is
     *     {@link PicklistType }
     *     
     */
    public PicklistType getPicklist() {
        return picklist;
    }

    /**
     * Sets the value of the picklist property.
     * 
     * @param value
     *     allowed object is
     *     {@link PicklistType }
     *     
     */
    public void setPicklist(PicklistType value) {
        this.picklist = value;
    }

    /**
     * Gets the value of the datepicker property.
     * 
     * @return
     *     possible object is
     *     {@link DatepickerType }
     *     
     */
    public DatepickerType getDatepicker() {
        return datepicker;
    }

    /**
     * Sets the value of the datepicker property.
     * 
     * @param value
     *     allowed object is
     *     {@link DatepickerType }
     *     
     */
    public void setDatepicker(DatepickerType value) {
        this.datepicker = value;
    }

    /**
     * Gets the value of the fileupload property.
     * 
     * @return
     *     possible object is
     *     {@link FileuploadType }
     *     
     */
    public FileuploadType getFileupload() {
        return fileupload;
    }

    /**
     * Sets the value of the fileupload property.
     * 
     * @param value
     *     allowed object is
     *     {@link FileuploadType }
     *     
     */
    public void setFileupload(FileuploadType value) {
        this.fileupload = value;
    }

    /**
     * Gets the value of the buttons property.
     * 
     * @return
     *     possible object is
     *     {@link ButtonType }
     *     
     */
    public ButtonType getButtons() {
        return buttons;
    }

    /**
     * Sets the value of the buttons property.
     * 
     * @param value
     *     allowed object is
     *     {@link ButtonType }
     *     
     */
    public void setButtons(ButtonType value) {
        this.buttons = value;
    }

    /**
     * Gets the value of the number property.
     * 
     * @return
     *     possible object is
     *     {@link NumberType }
     *     
     */
    public NumberType getNumber() {
        return number;
    }

    /**
     * Sets the value of the number property.
     * 
     * @param value
     *     allowed object is
     *     {@link NumberType }
     *     
     */
    public void setNumber(NumberType value) {
        this.number = value;
    }

    /**
     * Gets the value of the custom property.
     * 
     * @return
     *     possible object is
     *     {@link CustomType }
     *     
     */
    public CustomType getCustom() {
        return custom;
    }

    /**
     * Sets the value of the custom property.
     * 
     * @param value
     *     allowed object is
     *     {@link CustomType }
     *     
     */
    public void setCustom(CustomType value) {
        this.custom = value;
    }

    /**
     * Gets the value of the hidden property.
     * 
     * @return
     *     possible object is
     *     {@link HiddenType }
     *     
     */
    public HiddenType getHidden() {
        return hidden;
    }

    /**
     * Sets the value of the hidden property.
     * 
     * @param value
     *     allowed object is
     *     {@link HiddenType }
     *     
     */
    public void setHidden(HiddenType value) {
        this.hidden = value;
    }

}
