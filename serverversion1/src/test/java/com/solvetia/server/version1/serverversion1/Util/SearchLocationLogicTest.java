/*
 * Runs the scan flow end to end against a live database. newOrder registers a fresh owner and
 * stores an order, code encrypts that order's unique string plus a counter, scan passes the code
 * to searchAndUpdateNew as the buyer, and details resolves the code with Search.find and reads
 * back what was stored. The adapter is opened before each test and closed after it, so every test
 * starts with its own connection.
 */
package com.solvetia.server.version1.serverversion1.Util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvetia.server.version1.serverversion1.Models.FindResult;
import com.solvetia.server.version1.serverversion1.Models.SearchCodeDetail;
import com.solvetia.server.version1.serverversion1.Models.SearchRequest;
import com.solvetia.server.version1.serverversion1.Models.SearchResponse;
import com.solvetia.server.version1.serverversion1.UniqueCodes.Search;
import com.solvetia.server.version1.serverversion1.pojo.CodeRequestPojo;
import com.solvetia.server.version1.serverversion1.pojo.UserPojo;
import com.solvetia.server.version1.serverversion1.storage.MySQLAdapter;

import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Needs the MariaDB that setup-db.sh starts.
 */
class SearchLocationLogicTest {
    // The key that Generate encrypts codes with and Search decrypts them with.
    private static final String CODE_KEY = "SECRET_KEY_PLACEHOLDER";
    /**
     * Sent as the scanner's email on every scan, so it is the value that becomes the owner email
     * once a code locks.
     */
    private static final String EMAIL = "buyer@mail.example";

    private final MySQLAdapter mySQLAdapter = new MySQLAdapter();

    @BeforeEach
    void init() {
        mySQLAdapter.init();
    }

    @AfterEach
    void destroy() {
        mySQLAdapter.destroy();
    }

    @Test
    void decidesAuthenticOrFakeFromPlaceAndDevice() throws Exception {
        // Counter 3 lies within the amount of 10, so the code resolves to this order.
        CodeRequestPojo order = newOrder(10);
        String code = code(order, 3);

        SearchResponse first = scan(code, "12.9716", "77.5946", "dev-1", null);
        assertTrue(first.isStatus());
        assertEquals("Paste", first.getName());
        assertEquals("Batch 7", first.getProdDetails().get(1));
        // The first scan stores its place as the reference coordinates.
        assertEquals("12.9716,77.5946", details(code).getOwnerCoords());

        // Within 0.5 km the code stays unsold, whatever the device.
        assertTrue(scan(code, "12.9720", "77.5950", "dev-2", null).isStatus());
        // From 12.9716,77.5946 to 12.9720,77.5950 is about 0.06 km, which is under the 0.5 km
        // limit, so no owner is set.
        assertNull(details(code).getOwnerEmail());

        // Farther away it is locked to the scanning device and place.
        assertTrue(scan(code, "12.9900", "77.5946", "dev-1", null).isStatus());
        // 12.9900 is 0.0184 degrees north of 12.9716, about 2 km, so this scan locks the code to
        // dev-1, the buyer email and the new place.
        SearchCodeDetail locked = details(code);
        assertEquals(EMAIL, locked.getOwnerEmail());
        assertEquals("dev-1", locked.getOwnerDeviceID());
        assertEquals("12.9900,77.5946", locked.getOwnerCoords());

        // This place is several hundred km from the locked one, and dev-2 is not the owner device,
        // so the scan is rejected.
        SearchResponse fake = scan(code, "19.0760", "72.8777", "dev-2", null);
        assertFalse(fake.isStatus());
        assertEquals("Oops! Its FAKE!!!", fake.getMessage());

        // The owner's device passes anywhere, and is not recorded.
        assertTrue(scan(code, "19.0760", "72.8777", "dev-1", null).isStatus());
        // An inventory scan is recorded with no distance check.
        assertTrue(scan(code, "19.0760", "72.8777", "dev-3", "ACME").isStatus());

        // Five scans are counted: the first three, the fake one and the inventory one. The
        // owner-device scan is left out. Four are valid and one is the fake.
        SearchCodeDetail counted = details(code);
        assertEquals("5", counted.getScanCount());
        assertEquals("4", counted.getValidScans());
        assertEquals("1", counted.getFakeScans());

        // No order produced this string, so it cannot resolve to a registered product.
        SearchResponse unknown = scan("UnknownCode42", "1", "2", "dev-1", null);
        assertFalse(unknown.isStatus());
        assertEquals("It might be Fake! But this product is not registered with us!", unknown.getMessage());
    }

    @Test
    void findRefusesACounterPastTheOrderAmount() throws Exception {
        CodeRequestPojo order = newOrder(10);

        // Counter 10 equals the amount of 10 and is accepted, so counters are valid up to the
        // amount inclusive.
        FindResult last = new Search(code(order, 10)).find();
        assertTrue(last.isStatus());
        assertEquals(order.getOrderNo(), last.getCodeRequestPojo().getOrderNo());
        assertFalse(new Search(code(order, 11)).find().isStatus());
    }

    private CodeRequestPojo newOrder(long amount) {
        // A random email lets each call register a new user even if the database keeps users from
        // earlier runs.
        String email = "owner" + UUID.randomUUID().toString().replace("-", "") + "@mail.example";
        mySQLAdapter.registerNewUser(new UserPojo("Owner", email, "secret", "NA", null));
        // The product details are piped, so part 1, "Batch 7", is what scan returns at index 1.
        // The amount caps the counters that find accepts.
        CodeRequestPojo order = new CodeRequestPojo(CodeRequestPojo.getCurrentClusterID(),
                mySQLAdapter.getUserFromEmail(email).getId(), "Made in X|Batch 7", "Paste", amount, null,
                false, false, "P1", "T1", "SKU1", null);
        mySQLAdapter.insertNewOrder(order);
        return order;
    }

    private String code(CodeRequestPojo order, long counter) throws Exception {
        // Builds the code the same way the codes are built in CryptoUtilTest: the order's unique
        // string with the counter appended, encrypted under CODE_KEY.
        return new CryptoUtil().encrypt(CODE_KEY, order.getRequestUniqueStr() + counter);
    }

    /**
     * A null clientID makes this a consumer scan, while a non-null one such as "ACME" makes it an
     * inventory scan, which skips the distance check.
     */
    private SearchResponse scan(String code, String latitude, String longitude, String deviceID, String clientID) {
        SearchRequest searchRequest = new SearchRequest();
        searchRequest.setId(code);
        searchRequest.setLatitude(latitude);
        searchRequest.setLongitude(longitude);
        searchRequest.setDeviceID(deviceID);
        searchRequest.setClientID(clientID);
        return SearchLocationLogic.searchAndUpdateNew(mySQLAdapter, searchRequest, EMAIL);
    }

    private SearchCodeDetail details(String code) {
        // The stored details are looked up through the order that find resolves from the code.
        FindResult findResult = new Search(code).find();
        return mySQLAdapter.getSearchedCodeDetails(code, findResult);
    }
}
