/*
 * Runs end-to-end tests of the generate controller through MockMvc against a live database, with
 * assertions on JSON responses, direct JDBC queries and CSV files under Codes. Because createOrder
 * answers before generation runs, placeOrder polls the order's code table until all 100 rows
 * exist. Tests that read CSV files call the download endpoint first. The scan helper calls
 * SearchLocationLogic directly so codeReport has scan data to show.
 */
package com.solvetia.server.version1.serverversion1.miragegenerate;

import static org.hamcrest.Matchers.contains;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solvetia.server.version1.serverversion1.Exceptions.TokenExpiredException;
import com.solvetia.server.version1.serverversion1.Models.SearchRequest;
import com.solvetia.server.version1.serverversion1.Util.SearchLocationLogic;
import com.solvetia.server.version1.serverversion1.storage.MySQLAdapter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.web.util.NestedServletException;

/**
 * Needs the MariaDB that setup-db.sh starts; each test registers a user of its own.
 */
@SpringBootTest
@AutoConfigureMockMvc
class RestControllerTest {
    /**
     * Order body template whose %d is the requested amount. "P1" and "T1" are exactly the
     * two-character minimum. The dashboard test expects the second pipe-separated extra, "Batch
     * 7", under key 1.
     */
    private static final String ORDER = "{\"name\":\"Paste 100g\",\"requestedAmount\":%d,"
            + "\"extras\":\"Made in X|Batch 7\",\"extProductID\":\"P1\",\"extProductType\":\"T1\"}";

    @Autowired
    MockMvc mockMvc;

    @Autowired
    MySQLAdapter mySQLAdapter;

    private final ObjectMapper objectMapper = new ObjectMapper();

    @Test
    void register() throws Exception {
        // A fresh address registers with E000, while a malformed one is refused with E103 before
        // any database access.
        register(newEmail())
                .andExpect(jsonPath("$.status").value(true))
                .andExpect(jsonPath("$.errorCode").value("E000"));
        register("not-an-email")
                .andExpect(jsonPath("$.status").value(false))
                .andExpect(jsonPath("$.errorCode").value("E103"));
    }

    @Test
    void login() throws Exception {
        String email = newEmail();
        register(email);
        // A correct password yields a non-empty token, while a wrong one yields status false, E106
        // and a null token.
        assertFalse(login(email, "secret").path("authToken").asText().isEmpty());

        JsonNode refused = login(email, "wrong");
        assertFalse(refused.path("status").asBoolean());
        assertEquals("E106", refused.path("errorCode").asText());
        assertTrue(refused.path("authToken").isNull());
    }

    @Test
    void createOrder() throws Exception {
        String email = newEmail();
        String token = registerAndLogin(email);
        String orderNo = placeOrder(token, email);

        // The stored row's codemaxvalue equals the 100 codes ordered.
        try (Connection con = connect();
             PreparedStatement stmt = con.prepareStatement(
                     "SELECT codemaxvalue, name FROM `orders` WHERE orderno = ?")) {
            stmt.setString(1, orderNo);
            ResultSet rs = stmt.executeQuery();
            assertTrue(rs.next());
            assertEquals(100, rs.getLong("codemaxvalue"));
            assertEquals("Paste 100g", rs.getString("name"));
        }

        // 15 is not a multiple of 10, so the order is refused. A valid token is needed to reach
        // that check.
        mockMvc.perform(post("/user/createOrder").header("authToken", token)
                        .contentType(MediaType.APPLICATION_JSON).content(String.format(ORDER, 15)))
                .andExpect(jsonPath("$.Status").value("Failure"));
    }

    @Test
    void dashboard() throws Exception {
        String email = newEmail();
        String token = registerAndLogin(email);
        String orderNo = placeOrder(token, email);

        // The user is new and has one order, so it appears at index 0.
        mockMvc.perform(post("/user/dashboard").header("authToken", token))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.dashboardOrders[0].orderNo").value(orderNo))
                .andExpect(jsonPath("$.dashboardOrders[0].requestedAmount").value(100))
                .andExpect(jsonPath("$.dashboardOrders[0].mapOfExtras.1").value("Batch 7"));
    }

    @Test
    void download() throws Exception {
        String email = newEmail();
        String token = registerAndLogin(email);
        String orderNo = placeOrder(token, email);

        JsonNode files = download(token, orderNo);
        // The 100 codes are split into ten files named by running count, 10.csv through 100.csv,
        // keyed "0" to "9".
        assertEquals(10, files.size());
        assertEquals("/10.csv", files.path("0").asText());
        assertEquals("/100.csv", files.path("9").asText());
        // Checks i = 10, 20, …, 100, which is ten files of ten lines each.
        for (int i = 10; i <= 100; i += 10) {
            assertEquals(10, Files.readAllLines(Path.of("Codes", orderNo, i + ".csv")).size());
        }
    }

    @Test
    void downloadFile() throws Exception {
        String email = newEmail();
        String token = registerAndLogin(email);
        String orderNo = placeOrder(token, email);
        download(token, orderNo);

        // The first request returns exactly the file on disk, ten lines long.
        String codes = downloadFile(token, orderNo, "10.csv")
                .andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString();
        assertEquals(Files.readString(Path.of("Codes", orderNo, "10.csv")), codes);
        assertEquals(10, codes.split("\n").length);

        // A second request for the same file is refused with 500 and the controller's "Exception!
        // " prefix.
        downloadFile(token, orderNo, "10.csv")
                .andExpect(status().isInternalServerError())
                .andExpect(content().string("Exception! File already downloaded!"));
    }

    @Test
    void codeReport() throws Exception {
        String email = newEmail();
        String token = registerAndLogin(email);
        String orderNo = placeOrder(token, email);
        download(token, orderNo);
        // Takes the first code listed in the second file.
        String code = Files.readAllLines(Path.of("Codes", orderNo, "20.csv")).get(0);

        // Expects two scans from dev-1 at nearby coordinates to count as valid, and the third,
        // from dev-2 at distant coordinates, to be the single fake, flagged at places[2].
        scan(code, "12.9716", "77.5946", "dev-1");
        scan(code, "12.9900", "77.5946", "dev-1");
        scan(code, "19.0760", "72.8777", "dev-2");

        mockMvc.perform(post("/user/codeReport").header("authToken", token).param("orderId", orderNo))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.dashboardOrder.validScans").value(2))
                .andExpect(jsonPath("$.dashboardOrder.fakeScans").value(1))
                .andExpect(jsonPath("$.codeDetails[0].code").value(code))
                .andExpect(jsonPath("$.codeDetails[0].places[*].fake").value(contains(false, false, true)))
                .andExpect(jsonPath("$.codeDetails[0].places[2].location.latitude").value(19.076));

        // A scan sent with no usable latitude leaves the rest of the report whole.
        scan(Files.readAllLines(Path.of("Codes", orderNo, "30.csv")).get(0), "unknown", "77.5946", "dev-1");
        // The report still succeeds and lists two codes: the first one scanned and the one scanned
        // with the unusable latitude.
        mockMvc.perform(post("/user/codeReport").header("authToken", token).param("orderId", orderNo))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.codeDetails.length()").value(2));
    }

    @Test
    void logout() throws Exception {
        String token = registerAndLogin(newEmail());

        // Logging out deletes the token, so the adapter no longer finds it and the dashboard then
        // refuses it.
        mockMvc.perform(post("/user/logout").header("authToken", token))
                .andExpect(status().isOk());
        assertFalse(mySQLAdapter.checkToken(token).isPresent());
        // The service answers HTTP 500 to a checked exception.
        NestedServletException refused = assertThrows(NestedServletException.class,
                () -> mockMvc.perform(post("/user/dashboard").header("authToken", token)));
        assertTrue(refused.getCause() instanceof TokenExpiredException);
    }

    private static String newEmail() {
        // A random UUID without dashes makes each address unique, so registration never hits the
        // already-registered branch.
        return "acme" + UUID.randomUUID().toString().replace("-", "") + "@mail.example";
    }

    private ResultActions register(String email) throws Exception {
        // No clientID is sent, so the controller substitutes "NA".
        return mockMvc.perform(post("/register").contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"Acme\",\"email\":\"" + email + "\",\"password\":\"secret\"}"));
    }

    private JsonNode login(String email, String password) throws Exception {
        return json(mockMvc.perform(post("/login").contentType(MediaType.APPLICATION_JSON)
                .content("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}")));
    }

    /**
     * The result of register is ignored. "secret" matches the password it sent.
     */
    private String registerAndLogin(String email) throws Exception {
        register(email);
        return login(email, "secret").path("authToken").asText();
    }

    /**
     * Orders 100 codes and waits until the service has written all of them.
     */
    private String placeOrder(String token, String email) throws Exception {
        // Asserts the order was queued, then waits for the background generation.
        mockMvc.perform(post("/user/createOrder").header("authToken", token)
                        .contentType(MediaType.APPLICATION_JSON).content(String.format(ORDER, 100)))
                .andExpect(jsonPath("$.Status").value("Success"));

        String customerId = mySQLAdapter.getUserFromEmail(email).getId();
        try (Connection con = connect()) {
            // Polls up to 100 times at 100 ms intervals, about ten seconds, before failing.
            for (int tries = 0; tries < 100; tries++) {
                PreparedStatement stmt = con.prepareStatement(
                        "SELECT orderno, prodid, prodtype, gendate FROM `orders` WHERE customerid = ?");
                stmt.setInt(1, Integer.parseInt(customerId));
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    // Each order's codes sit in a table named customerId_prodid_prodtype_gendate.
                    // For example, customer 7, prodid 3, prodtype 4 and gendate 5 give 7_3_4_5.
                    String table = customerId + "_" + rs.getInt("prodid") + "_" + rs.getInt("prodtype")
                            + "_" + rs.getLong("gendate");
                    ResultSet count = con.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
                    // Only a count of exactly 100 counts as finished. Until then the loop sleeps
                    // and queries again.
                    if (count.next() && count.getInt(1) == 100) {
                        return rs.getString("orderno");
                    }
                }
                Thread.sleep(100);
            }
        }
        throw new AssertionError("The 100 codes were not generated");
    }

    private JsonNode download(String token, String orderNo) throws Exception {
        return json(mockMvc.perform(post("/user/download").header("authToken", token).param("orderId", orderNo)));
    }

    private ResultActions downloadFile(String token, String orderNo, String fileName) throws Exception {
        return mockMvc.perform(post("/user/downloadFile").header("authToken", token)
                .param("orderId", orderNo).param("fileName", fileName));
    }

    /**
     * Bypasses HTTP and tokens and records each scan under one fixed buyer email.
     */
    private void scan(String code, String latitude, String longitude, String deviceID) {
        SearchRequest searchRequest = new SearchRequest();
        searchRequest.setId(code);
        searchRequest.setLatitude(latitude);
        searchRequest.setLongitude(longitude);
        searchRequest.setDeviceID(deviceID);
        SearchLocationLogic.searchAndUpdateNew(mySQLAdapter, searchRequest, "buyer@mail.example");
    }

    private JsonNode json(ResultActions result) throws Exception {
        // Asserts HTTP 200 before parsing the body as JSON.
        return objectMapper.readTree(result.andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
    }

    private static Connection connect() throws Exception {
        // Opens a direct connection to proddb as produser for checks the HTTP API does not expose.
        return DriverManager.getConnection("jdbc:mysql://localhost:3306/proddb", "produser", "<DB_PASSWORD>");
    }
}
