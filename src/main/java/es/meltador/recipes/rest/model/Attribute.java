/*
 * Holds one attribute record exchanged as JSON through Gson, where each field is bound to the
 * capitalised key in its @SerializedName, and plain getters and setters read and replace values
 * without checks.
 */
package es.meltador.recipes.rest.model;

import com.google.gson.annotations.SerializedName;

public class Attribute {

    @SerializedName("Id")
    private int id = 0;

    /**
     * The nested type object and its numeric id below are mapped and set separately, so nothing
     * here keeps the two in step.
     */
    @SerializedName("AttributeType")
    private AttributeType attributeType;

    /**
     * The JSON key AttValue, not the Java field name, is what is read and written.
     */
    @SerializedName("AttValue")
    private String value = "";

    @SerializedName("AttributeTypeId")
    private int attributeTypeId;

    @SerializedName("RelatedId")
    private int relatedId = 0;

    public void setId(int id) {
        this.id = id;
    }
    public int getId() {
        return id;
    }

    public void setAttributeType(AttributeType attributeType) {
        this.attributeType = attributeType;
    }

    public AttributeType getAttributeType() {
        return attributeType;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setAttributeTypeId(int attributeTypeId) {
        this.attributeTypeId = attributeTypeId;
    }

    public int getAttributeTypeId() {
        return attributeTypeId;
    }

    public void setRelatedId(int relatedId) {
        this.relatedId = relatedId;
    }

    public int getRelatedId() {
        return relatedId;
    }
}
