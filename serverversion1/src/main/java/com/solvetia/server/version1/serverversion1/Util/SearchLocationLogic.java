/*
 * Decides whether a scanned code is genuine and records the scan. searchAndUpdateNew looks the
 * request id up through Search, then branches on who scanned. An inventory scan (client id present
 * and not "NA") or a first end-user scan only updates the stored scan coordinates. A repeat
 * end-user scan compares the new position with the stored one, using distance in kilometres,
 * together with the code's owner email and device. Each branch writes through the MySQLAdapter it
 * is given, then returns a SearchResponse carrying a status and message, plus the product name and
 * a map parsed from the piped extras when the product is authentic.
 */
package com.solvetia.server.version1.serverversion1.Util;

import com.solvetia.server.version1.serverversion1.Models.FindResult;
import com.solvetia.server.version1.serverversion1.Models.SearchCodeDetail;
import com.solvetia.server.version1.serverversion1.Models.SearchRequest;
import com.solvetia.server.version1.serverversion1.Models.SearchResponse;
import com.solvetia.server.version1.serverversion1.UniqueCodes.Search;
import com.solvetia.server.version1.serverversion1.storage.MySQLAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SearchLocationLogic {
    /**
     * Shared by all calls; its debug lines trace which branch a scan took.
     */
    public static Logger logger = LogManager.getLogger(SearchLocationLogic.class);
    /**
     * Returns true with product details for an authentic scan, and false for an unregistered or
     * fake one. A repeat end-user scan needs numeric latitude and longitude strings, since
     * Double.valueOf throws on null or non-numeric text.
     */
    public static SearchResponse searchAndUpdateNew(MySQLAdapter mySQLAdapter, SearchRequest searchRequest, String email){
        SearchResponse searchResponse = new SearchResponse();
        Search search = new Search(searchRequest.getId());
        // findResult holds both the found flag and the stored code record whose name and extras
        // fill the response.
        FindResult findResult = search.find();
        if(findResult.isStatus()){
            logger.debug(" code=Found, Details= "+findResult.getCodeRequestPojo());
            //Found!
            if(searchRequest.getClientID()!=null && !searchRequest.getClientID().equalsIgnoreCase("NA")){
                //This is item scan from the inventory code!
                //Simply update the counter and last X,Y
                logger.debug("Code = Inventory scan");
                // Inventory scans skip every distance check and fall through to the authentic
                // response below.
                mySQLAdapter.updateCodeScanCoord(searchRequest,findResult,email);
            } else{
                //SearchCodeDetail scan section. The person is scanning the code!
                logger.debug("Code = End user scan. Details = "+searchRequest);
                // The last owner coordinates, owner email and owner device id read here drive all
                // the checks that follow.
                SearchCodeDetail searchCodeDetail = mySQLAdapter.getSearchedCodeDetails(searchRequest.getId(),findResult);
                // Null coordinates mean no earlier end-user scan is stored; the else branch treats
                // this as a first scan.
                if(searchCodeDetail.getOwnerCoords()!=null){
                    //Its not a first scan here. Compare coords
                    //First get the lang, long difference
                    String lastCoords[] = searchCodeDetail.getOwnerCoords().split(",");
                    // Stored coordinates are read as "lat,long"; a value without a comma makes
                    // lastCoords[1] throw ArrayIndexOutOfBoundsException.
                    Double nowCoordLat = Double.valueOf(searchRequest.getLatitude());
                    Double nowCoordLong = Double.valueOf(searchRequest.getLongitude());
                    Double lastCoordLat = Double.valueOf(lastCoords[0]);
                    Double lastCoordLong = Double.valueOf(lastCoords[1]);
                    // Distance in kilometres, so the 0.5 thresholds below mean 500 metres.
                    double distanceBetOldAndNew = distance(lastCoordLat,lastCoordLong,nowCoordLat,nowCoordLong,"K");

                    // No owner email means the code is treated as unsold, and it is reported
                    // authentic whichever update runs.
                    if(searchCodeDetail.getOwnerEmail()==null){
                        //It is not sold
                        if(distanceBetOldAndNew <.5){
                            logger.debug("Code = Distance < 0.5 kms.");
                            //buyers do the multiple scan. But since it was not sold, allow is.
                            mySQLAdapter.updateCodeScanCoord(searchRequest, findResult,email);
                        } else{
                            //its not been sold and the distance covered is more
                            logger.debug("Code = Distance > 0.5 kms.");
                            // A move of 0.5 km or more while unsold takes the locking update
                            // instead of the plain coordinate update.
                            mySQLAdapter.updateCodeScanCoordLockCode(searchRequest, findResult,email);
                        }
                        //But show the user that this is authentic!
                        searchResponse.setStatus(true);
                        searchResponse.setMessage("This is an Authentic product! ");
                        searchResponse.setName(findResult.getCodeRequestPojo().getName());
                        searchResponse.setProdDetails(PatternUtil.getMapFromPipedString(findResult.getCodeRequestPojo().getExtras()));
                        return searchResponse;
                    }
                    // A sold code is fake only when the device differs and the scan is at least
                    // 0.5 km away. A different device 0.3 km away, or the same device 40 km away,
                    // is still authentic.
                    if(!searchCodeDetail.getOwnerDeviceID().equals(searchRequest.getDeviceID())
                            && !(distanceBetOldAndNew < 0.5)){
                        logger.debug("Code = Found but fake scan "+searchRequest);
                        //Its been sold and used by 2 persons, one is faking!
                        //Log this suspected location.
                        mySQLAdapter.updateCodeScanCoordFakeScan(searchRequest, findResult,email);
                        searchResponse.setStatus(false);
                        searchResponse.setMessage("Oops! Its FAKE!!!");
                        System.out.println("RED ALERT! Fake product from Location: "+searchRequest.getLatitude()+","+searchRequest.getLongitude());
                        return searchResponse;
                    } else {
                        logger.debug("Code = Sold, Distance > 0.5 kms. OR Same device "+searchCodeDetail.getOwnerDeviceID());
                        //Same device or close by, so no clash. So no fake!
                        searchResponse.setStatus(true);
                        searchResponse.setMessage("This is an Authentic product! ");
                        searchResponse.setName(findResult.getCodeRequestPojo().getName());
                        searchResponse.setProdDetails(PatternUtil.getMapFromPipedString(findResult.getCodeRequestPojo().getExtras()));
                        return searchResponse;
                    }
                } else{
                    //This is the FIRST scan!
                    logger.debug("Code = First scan.");
                    mySQLAdapter.updateCodeScanCoord(searchRequest, findResult,email);
                }
            }
            // Reached only after an inventory scan or a first end-user scan; the other end-user
            // paths return earlier.
            searchResponse.setStatus(true);
            searchResponse.setMessage("This is an Authentic product! ");
            searchResponse.setName(findResult.getCodeRequestPojo().getName());
            searchResponse.setProdDetails(PatternUtil.getMapFromPipedString(findResult.getCodeRequestPojo().getExtras()));
            System.out.println("Authentic product from Location: "+searchRequest.getLatitude()+","+searchRequest.getLongitude());
            return searchResponse;
        } else{
            // No registered code matched the id, so no adapter update is made.
            searchResponse.setStatus(false);
            searchResponse.setMessage("It might be Fake! But this product is not registered with us!");
            System.out.println("RED ALERT! Fake product from Location: "+searchRequest.getLatitude()+","+searchRequest.getLongitude());
            return searchResponse;
        }
    }

    /**
     * Great-circle distance by the spherical law of cosines, with inputs in degrees. Unit "K"
     * gives kilometres, "N" nautical miles, and any other unit statute miles.
     */
    private static double distance(double lat1, double lon1, double lat2, double lon2, String unit) {
        // Identical points return 0 early. For nearly identical ones rounding can push the cosine
        // slightly above 1, so it is capped there, or acos would return NaN.
        if ((lat1 == lat2) && (lon1 == lon2)) {
            return 0;
        }
        else {
            double theta = lon1 - lon2;
            double dist = Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2)) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(theta));
            dist = Math.acos(Math.min(dist, 1));
            dist = Math.toDegrees(dist);
            // One degree of arc is 60 nautical miles, and 60 × 1.1515 ≈ 69.09 statute miles.
            // Points one degree of latitude apart therefore give 69.09 miles, and 69.09 × 1.609344
            // ≈ 111.2 km.
            dist = dist * 60 * 1.1515;
            if (unit == "K") {
                dist = dist * 1.609344;
            } else if (unit == "N") {
                dist = dist * 0.8684;
            }
            return (dist);
        }
    }
}
