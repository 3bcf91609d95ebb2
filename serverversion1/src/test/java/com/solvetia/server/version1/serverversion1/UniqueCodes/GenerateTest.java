/*
 * Runs Generate against the live database through its own MySQLAdapter, which is built without
 * Spring and opened and closed around each test. Each test gets a fresh owner user, so get(0)
 * finds the order just made. One test checks that 105 codes are written to files; the other checks
 * that an order whose name is too long makes generate return false.
 */
package com.solvetia.server.version1.serverversion1.UniqueCodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvetia.server.version1.serverversion1.pojo.CodeRequestPojo;
import com.solvetia.server.version1.serverversion1.pojo.UserPojo;
import com.solvetia.server.version1.serverversion1.storage.MySQLAdapter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Needs the MariaDB that setup-db.sh starts.
 */
class GenerateTest {
    private final MySQLAdapter mySQLAdapter = new MySQLAdapter();

    @BeforeEach
    void init() {
        // The adapter is created with new, so init and destroy have to be called by hand around
        // each test.
        mySQLAdapter.init();
    }

    @AfterEach
    void destroy() {
        mySQLAdapter.destroy();
    }

    @Test
    void generatesAndWritesEveryCodeOfAnAmountNotAMultipleOfTen() throws Exception {
        String customerId = newCustomer();
        assertTrue(generate(customerId, "Paste"));

        String orderNo = mySQLAdapter.getAllOrders(customerId).get(0).getOrderNo().toString();
        Map<Integer, String> files = mySQLAdapter.readAndGenerateFiles(customerId, orderNo);
        // For 105 codes, key 9 of the map names "/105.csv" and that file holds 15 lines, so codes
        // past a multiple of ten are kept rather than dropped.
        assertEquals("/105.csv", files.get(9));
        assertEquals(15, Files.readAllLines(Path.of("Codes", orderNo, "105.csv")).size());
    }

    /**
     * generate reports the failed store by returning false rather than throwing.
     */
    @Test
    void reportsAnOrderThatCannotBeStored() {
        // Longer than the 255 characters that the orders table keeps of a name
        assertFalse(generate(newCustomer(), "P".repeat(300)));
    }

    private String newCustomer() {
        String email = "owner" + UUID.randomUUID().toString().replace("-", "") + "@mail.example";
        // Registered as a company user with clientID "NA" and no deviceID, like the owner in the
        // rest controller test.
        mySQLAdapter.registerNewUser(new UserPojo("Owner", email, "secret", "NA", null));
        return mySQLAdapter.getUserFromEmail(email).getId();
    }

    private boolean generate(String customerId, String name) {
        Generate generate = new Generate(new CodeRequestPojo(CodeRequestPojo.getCurrentClusterID(), customerId,
                "Made in X", name, 105, null, false, false, "P1", "T1", "SKU1", null));
        // init and destroy bracket generate so that the generator is released even though only its
        // boolean result is kept.
        generate.init();
        boolean generated = generate.generate();
        generate.destroy();
        return generated;
    }
}
