package com.solvetia.server.version1.serverversion1.pojo;

import com.solvetia.server.version1.serverversion1.Util.PatternUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * A "Code" has 2 unique attributes. 1. Customer ID, 2. ProductID
 * 1.1... customerID is unique to a customer.
 * 1.2 Every customer has many clusters of different codes.
 * 1.3 WIthin a cluster one code is Unique to another. ProductID unique within a cluster
 * 1.4 Code is uniquely represented by cluster, customer and productID
 * Code is created information. And the code is printed on the product! no more info is associated with it!
 *  Every new code request is unique (as its requested for by the client)
 *  and then every code of unique cluster, and unique customer is also the unique.
 */
public class CodeRequestPojo extends CodePojo{
    protected long lastCount;
    protected String clusterID;
    protected String requestUniqueStr;

    public CodeRequestPojo() {
    }
    /**
     * Takes the current cluster ID, not the source's cluster. It also gets a fresh productID,
     * productType, date and orderNo, recomputes requestUniqueStr and resets lastCount to 0.
     */
    public CodeRequestPojo(CodeRequestPojo codeRequestPojo){//NOT FULL COPY
        this(getCurrentClusterID(),codeRequestPojo.getCustomerID(),codeRequestPojo.getExtras(),
                codeRequestPojo.getName(),codeRequestPojo.getRequestedAmount(),codeRequestPojo.getDisplayDate(),codeRequestPojo.isBoxOrder()
        ,codeRequestPojo.is2SV(),codeRequestPojo.getExtProductID(),codeRequestPojo.getExtProductType(),codeRequestPojo.getExtSKUID()
        ,codeRequestPojo.getExtExtras());
    }

    /**
     * Builds a new code request; the identifying values are generated per instance rather than
     * passed in.
     */
    public CodeRequestPojo(String clusterID, String customerID, String extras, String name, long requestedAmount, String displayDate
            , boolean isBoxOrder, boolean is2SV, String extProductID, String extProductType, String extSKUID, String extExtras) {

        this.setRequestedAmount(requestedAmount);
        this.setDisplayDate(displayDate);
        this.setBoxOrder(isBoxOrder);
        this.set2SV(is2SV);

        this.clusterID = clusterID;
        this.customerID = customerID;
        // Generated for each instance, so two requests built from the same arguments get different
        // product IDs.
        this.productID = PatternUtil.getRandomNo();
        this.productType = PatternUtil.getRandomNo();
        // Assigned directly rather than through setExtras; mapOfExtras is built further down
        // instead.
        this.extras = extras;
        this.name = name;
        this.extProductID = extProductID;
        this.extProductType = extProductType;
        this.setExtExtras(extExtras);
        this.extSKUID = extSKUID;
        // Fourteen digits down to the second, in the JVM default time zone. For example,
        // 20180323101530 fits easily in a long.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

        //Get the date today.
        Date dateobj = new Date();

        //Using DateFormat format method we can create a string
        //representation of a date with the defined format.
        System.out.println(df.format(dateobj));
        this.date = Long.valueOf(df.format(dateobj));
        this.orderNo = UUID.randomUUID();

        // A null extras leaves mapOfExtras null; setExtExtras above built mapOfExtExtras the same
        // way.
        if(extras!=null){
            this.mapOfExtras = PatternUtil.getMapFromPipedString(extras);
        }
        StringBuilder codeStr = new StringBuilder();//1.3 WIthin a cluster one code is Unique to another. ProductID unique within a cluster
        // Must run after productID, productType and date are assigned, or those parts would be
        // null or 0. Values are joined with no separator, e.g. "002" + "2002" + productID +
        // productType + date.
        codeStr.append(clusterID).append(customerID).append(productID).append(productType).append(date);

        this.requestUniqueStr = codeStr.toString();
    }

    /**
     * Always "002"; the copy constructor uses it in place of the source's cluster.
     */
    public static String getCurrentClusterID(){
        return "002";
    }

    @Override
    public UUID getOrderNo() {
        return orderNo;
    }

    @Override
    public void setOrderNo(UUID orderNo) {
        this.orderNo = orderNo;
    }

    public String getRequestUniqueStr() {
        return requestUniqueStr;
    }

    @Override
    public Map<Integer, String> getMapOfExtras() {
        return mapOfExtras;
    }

    @Override
    public void setMapOfExtras(Map<Integer, String> mapOfExtras) {
        this.mapOfExtras = mapOfExtras;
    }

    @Override
    public String getDisplayDate() {
        return displayDate;
    }

    @Override
    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public String getClusterID() {
        return clusterID;
    }

    public void setClusterID(String clusterID) {
        this.clusterID = clusterID;
    }

    public long getLastCount() {
        return lastCount;
    }

    public void setLastCount(long lastCount) {
        this.lastCount = lastCount;
    }

    @Override
    public String toString() {
        return "CodeRequestPojo{" +
                "lastCount=" + lastCount +
                ", clusterID='" + clusterID + '\'' +
                ", requestUniqueStr='" + requestUniqueStr + '\'' +
                ", productID='" + productID + '\'' +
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
                '}';
    }

    /**
     * Builds one sample request with cluster "001" and prints it; the random IDs, date and orderNo
     * change on every run.
     */
    public static void main(String argv[]){
        CodeRequestPojo codeRequestPojo = new CodeRequestPojo("001","2002","123|456","Pepsodent 100 gm"
        ,100,"Sat 23 2018",false, false,"12","14","SKU112","extacb|extdef");
        System.out.println(codeRequestPojo.toString());

    }


}
