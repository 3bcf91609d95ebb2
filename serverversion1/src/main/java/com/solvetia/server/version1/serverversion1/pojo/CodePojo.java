/*
 * Holds the fields of a code order and pairs each raw piped extras string with the map PatternUtil
 * parses from it. The full constructor, setExtras and setExtExtras rebuild the matching map
 * whenever they receive a non-null string. setMapOfExtras and setMapOfExtExtras replace a map on
 * its own, so a string and its map agree only while the string paths are used. The
 * javax.validation annotations mark the fields a validator checks; the rest are plain bean
 * properties.
 */
package com.solvetia.server.version1.serverversion1.pojo;

import com.solvetia.server.version1.serverversion1.Util.PatternUtil;

import java.util.Map;
import java.util.UUID;

import javax.validation.constraints.NotNull;

public class CodePojo {
    /**
     * productID and productType are set by neither constructor here and stay null until their
     * setters run.
     */
    protected String productID;//NO validated
    protected String productType;//NO validated
    /**
     * Held as a long; the full constructor stores whatever value the caller passes.
     */
    protected long date;
    /**
     * As a primitive long, requestedAmount holds 0 until set and is never null.
     */
    @NotNull(message = "Request amount cannot be missing or empty")
    protected long requestedAmount;
    protected UUID orderNo;// Won't be validated because set by the server
    /**
     * The parsed form of extras, keyed by Integer; it stays null until a non-null extras is given.
     */
    protected Map<Integer,String> mapOfExtras;//MAKE SURE PATTERN IS APPLIED ON THIS
    protected String extras;//MAKE SURE PATTERN IS APPLIED ON THIS
    @NotNull(message = "NAme of the product cannot be missing or empty")
    protected String name;
    protected String displayDate;
    /**
     * Set by neither constructor here.
     */
    protected String customerID;
    /**
     * isBoxOrder and is2SV are primitives, so they are false until set and never null.
     */
    @NotNull(message = "Is Box Order cannot be missing or empty")
    protected boolean isBoxOrder;
    @NotNull(message = "Is 2SV cannot be missing or empty")
    protected boolean is2SV;
    @NotNull(message = "Product ID cannot be missing or empty")
    protected String extProductID;
    @NotNull(message = "Product name cannot be missing or empty")
    protected String extProductType;
    protected String extSKUID;
    protected String extExtras;//MAKE SURE PATTERN IS APPLIED ON THIS
    protected Map<Integer,String> mapOfExtExtras;//MAKE SURE PATTERN IS APPLIED ON THIS

    /**
     * Leaves every field at its default: references null, numbers 0, booleans false.
     */
    public CodePojo() {
    }

    /**
     * Copies each argument into its field and derives mapOfExtras and mapOfExtExtras from the
     * piped strings; a null string leaves its map null. productID, productType and customerID stay
     * unset.
     */
    public CodePojo(long date, long requestedAmount, UUID orderNo, String extras, String name, String displayDate, boolean isBoxOrder, boolean is2SV, String extProductID, String extProductType, String extSKUID, String extExtras) {
        this.date = date;
        this.requestedAmount = requestedAmount;
        this.orderNo = orderNo;
        if(extras!=null){
            this.mapOfExtras = PatternUtil.getMapFromPipedString(extras);
        }
        this.extras = extras;
        this.name = name;
        this.displayDate = displayDate;
        this.isBoxOrder = isBoxOrder;
        this.is2SV = is2SV;
        this.extProductID = extProductID;
        this.extProductType = extProductType;
        this.extSKUID = extSKUID;
        this.extExtras = extExtras;
        if(extExtras!=null){
            this.mapOfExtExtras = PatternUtil.getMapFromPipedString(extExtras);
        }
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getExtras() {
        return extras;
    }

    /**
     * Replaces extras and reparses its map. A null argument sets extras to null but keeps the
     * earlier mapOfExtras, so the two can disagree.
     */
    public void setExtras(String extras) {
        this.extras = extras;
        if(extras!=null){
            this.mapOfExtras = PatternUtil.getMapFromPipedString(extras);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isBoxOrder() {
        return isBoxOrder;
    }

    public void setBoxOrder(boolean boxOrder) {
        isBoxOrder = boxOrder;
    }

    public UUID getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(UUID orderNo) {
        this.orderNo = orderNo;
    }

    public Map<Integer, String> getMapOfExtras() {
        return mapOfExtras;
    }

    /**
     * Replaces only the map; extras keeps its old string.
     */
    public void setMapOfExtras(Map<Integer, String> mapOfExtras) {
        this.mapOfExtras = mapOfExtras;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public boolean is2SV() {
        return is2SV;
    }

    public void set2SV(boolean is2SV) {
        this.is2SV = is2SV;
    }

    public long getRequestedAmount() {
        return requestedAmount;
    }

    public void setRequestedAmount(long requestedAmount) {
        this.requestedAmount = requestedAmount;
    }

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public String getExtProductID() {
        return extProductID;
    }

    public void setExtProductID(String extProductID) {
        this.extProductID = extProductID;
    }

    public String getExtProductType() {
        return extProductType;
    }

    public void setExtProductType(String extProductType) {
        this.extProductType = extProductType;
    }

    public String getExtSKUID() {
        return extSKUID;
    }

    public void setExtSKUID(String extSKUID) {
        this.extSKUID = extSKUID;
    }

    public String getExtExtras() {
        return extExtras;
    }

    /**
     * Follows the same rule as setExtras: a null argument clears extExtras but leaves
     * mapOfExtExtras as it was.
     */
    public void setExtExtras(String extExtras) {
        this.extExtras = extExtras;
        if(extExtras!=null){
            this.mapOfExtExtras = PatternUtil.getMapFromPipedString(extExtras);
        }
    }

    public Map<Integer, String> getMapOfExtExtras() {
        return mapOfExtExtras;
    }

    /**
     * Replaces only the map; extExtras keeps its old string.
     */
    public void setMapOfExtExtras(Map<Integer, String> mapOfExtExtras) {
        this.mapOfExtExtras = mapOfExtExtras;
    }

    @Override
    public String toString() {
        // Lists every field, including both raw strings and both parsed maps, so the output shows
        // whether each pair matches.
        return "CodePojo{" +
                "productID='" + productID + '\'' +
                ", productType='" + productType + '\'' +
                ", date=" + date +
                ", requestedAmount=" + requestedAmount +
                ", orderNo=" + orderNo +
                ", mapOfExtras=" + mapOfExtras +
                ", extras='" + extras + '\'' +
                ", name='" + name + '\'' +
                ", displayDate='" + displayDate + '\'' +
                ", customerID='" + customerID + '\'' +
                ", isBoxOrder=" + isBoxOrder +
                ", is2SV=" + is2SV +
                ", extProductID='" + extProductID + '\'' +
                ", extProductType='" + extProductType + '\'' +
                ", extSKUID='" + extSKUID + '\'' +
                ", extExtras='" + extExtras + '\'' +
                ", mapOfExtExtras=" + mapOfExtExtras +
                '}';
    }
}
