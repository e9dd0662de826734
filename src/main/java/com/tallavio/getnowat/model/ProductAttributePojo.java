/*
 * Carries one attribute variant of a product: ids linking it to the product and the attribute,
 * display name, image and unit text, its least and sale prices, a value string and two flags.
 * Instances are filled by the full constructor or by setters; nothing is validated or derived.
 */
package com.tallavio.getnowat.model;

/**
 * Does not implement Serializable, so Java serialization of an instance throws
 * NotSerializableException.
 */
public class ProductAttributePojo
{

    private String id;
    private String product_id;
    private String attribute_id;
    private String attribute_name;
    private String attribute_image;
    private String unit_name;
    private String unit;
    /**
     * Prices are binary doubles, so amounts such as 0.1 are not exact and totals built from them
     * can show tiny rounding differences.
     */
    private double least_price;
    private double sale_price;
    /**
     * value and unit are Strings, like the value and unit columns DBHelper keeps for cart rows.
     */
    private String value;
    /**
     * Both flags default to false; their setters are setIsDefault and setIsProductAttribute while
     * the getters are isDefault and isProductAttribute.
     */
    private boolean isDefault;
    private boolean isProductAttribute;

    /**
     * Leaves strings null, prices 0.0 and flags false.
     */
    public ProductAttributePojo()
    {
    }

    /**
     * Seven Strings come first, then least_price before sale_price, then value, then the two
     * flags; swapping any two arguments of the same type still compiles.
     */
    public ProductAttributePojo(String id, String product_id, String attribute_id, String attribute_name, String attribute_image, String unit_name, String unit, double least_price,
                                double sale_price, String value, boolean isDefault, boolean isProductAttribute)
    {
        this.id = id;
        this.product_id = product_id;
        this.attribute_id = attribute_id;
        this.attribute_name = attribute_name;
        this.attribute_image = attribute_image;
        this.unit_name = unit_name;
        this.unit = unit;
        this.least_price = least_price;
        this.sale_price = sale_price;
        this.value = value;
        this.isDefault = isDefault;
        this.isProductAttribute = isProductAttribute;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getAttribute_id() {
        return attribute_id;
    }

    public void setAttribute_id(String attribute_id) {
        this.attribute_id = attribute_id;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getLeast_price() {
        return least_price;
    }

    public void setLeast_price(double least_price) {
        this.least_price = least_price;
    }

    public double getSale_price() {
        return sale_price;
    }

    public void setSale_price(double sale_price) {
        this.sale_price = sale_price;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isProductAttribute() {
        return isProductAttribute;
    }

    public void setIsProductAttribute(boolean isProductAttribute) {
        this.isProductAttribute = isProductAttribute;
    }

    public String getAttribute_name() {
        return attribute_name;
    }

    public void setAttribute_name(String attribute_name) {
        this.attribute_name = attribute_name;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public String getAttribute_image() {
        return attribute_image;
    }

    public void setAttribute_image(String attribute_image) {
        this.attribute_image = attribute_image;
    }
}
