/*
 * Drives the REST endpoints through MockMvc against a running Spring context and the live
 * database, covering app registration, login on one device at a time, re-login onto a new device,
 * product search, fake reports and logout. Each test registers a fresh email from newEmail, so no
 * test shares user state with another. The helpers chain together: appRegister and call post JSON
 * bodies through json, which requires HTTP 200 and parses the reply, and appToken registers and
 * then logs in to get the authToken header that the /user endpoints need. The search test first
 * has Generate write a real order, then reads one code back from its file.
 */
package com.solvetia.server.version1.serverversion1.miragesearch;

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
import com.solvetia.server.version1.serverversion1.Exceptions.RegisterUserException;
import com.solvetia.server.version1.serverversion1.UniqueCodes.Generate;
import com.solvetia.server.version1.serverversion1.pojo.CodeRequestPojo;
import com.solvetia.server.version1.serverversion1.pojo.UserPojo;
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
import org.springframework.web.util.NestedServletException;

/**
 * Needs the MariaDB that setup-db.sh starts; each test registers an app user of its own.
 */
@SpringBootTest
@AutoConfigureMockMvc
class RestControllerTest {

    /**
     * Sends requests to the controllers in-process, with no server port.
     */
    @Autowired
    MockMvc mockMvc;

    /**
     * The same adapter bean the application uses; generatedCode calls it directly to create a
     * company user and its order files.
     */
    @Autowired
    MySQLAdapter mySQLAdapter;

    private final ObjectMapper objectMapper = new ObjectMapper();

    @Test
    void appRegister() throws Exception {
        // A new email each time, so registration succeeds instead of finding an existing user.
        JsonNode registered = appRegister(newEmail());
        assertTrue(registered.path("status").asBoolean());
        assertEquals("E000", registered.path("errorCode").asText());
    }

    @Test
    void appLogin() throws Exception {
        String email = newEmail();
        appRegister(email);

        // The first login binds the account to dev-1 and returns a non-empty token.
        JsonNode loggedIn = call("/applogin", email, "dev-1");
        assertTrue(loggedIn.path("status").asBoolean());
        assertFalse(loggedIn.path("authToken").asText().isEmpty());

        // A second login from another device is refused in the body with status false and E102,
        // while HTTP still answers 200, since json insists on 200.
        JsonNode otherDevice = call("/applogin", email, "dev-2");
        assertFalse(otherDevice.path("status").asBoolean());
        assertEquals("E102", otherDevice.path("errorCode").asText());
        assertTrue(otherDevice.path("authToken").isNull());
    }

    @Test
    void appReLogin() throws Exception {
        String email = newEmail();
        appRegister(email);
        call("/applogin", email, "dev-1");

        // Re-login from dev-2 succeeds while dev-1 holds the session, and a plain login from dev-2
        // succeeds afterwards, so re-login moves the account to the new device.
        JsonNode reLoggedIn = call("/apprelogin", email, "dev-2");
        assertTrue(reLoggedIn.path("status").asBoolean());
        assertFalse(reLoggedIn.path("authToken").asText().isEmpty());
        assertTrue(call("/applogin", email, "dev-2").path("status").asBoolean());
    }

    @Test
    void search() throws Exception {
        // The token comes from a login on dev-1, the same deviceID that the search body sends.
        String token = appToken(newEmail(), "dev-1");

        // The id is a code read from a file Generate wrote, so the search finds a real order; name
        // and prodDetails.1 echo "Paste 100g" and the second part of "Made in X|Batch 7" given to
        // Generate.
        mockMvc.perform(post("/user/search").header("authToken", token).contentType(MediaType.APPLICATION_JSON)
                        .content("{\"id\":\"" + generatedCode() + "\",\"latitude\":\"12.9716\","
                                + "\"longitude\":\"77.5946\",\"deviceID\":\"dev-1\"}"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.status").value(true))
                .andExpect(jsonPath("$.message").value("This is an Authentic product! "))
                .andExpect(jsonPath("$.name").value("Paste 100g"))
                .andExpect(jsonPath("$.prodDetails.1").value("Batch 7"));
    }

    @Test
    void reportSearch() throws Exception {
        String email = newEmail();
        String token = appToken(email, "dev-1");
        // A random code that matches no order, used only as the key for finding the stored report
        // row.
        String code = UUID.randomUUID().toString();

        // The body carries an email different from the logged-in user's.
        mockMvc.perform(post("/user/reportSearch").header("authToken", token).contentType(MediaType.APPLICATION_JSON)
                        .content("{\"id\":\"" + code + "\",\"deviceID\":\"dev-1\",\"productName\":\"Paste\","
                                + "\"shopName\":\"Corner shop\",\"latitude\":\"19.0760\",\"longitude\":\"72.8777\","
                                + "\"email\":\"someone@mail.example\"}"))
                .andExpect(status().isOk())
                .andExpect(content().string("Thank you for submitting the report!"));

        // Reads the report back with plain JDBC, outside the application's adapter.
        try (Connection con = DriverManager.getConnection("jdbc:mysql://localhost:3306/proddb", "produser",
                "<DB_PASSWORD>");
             PreparedStatement stmt = con.prepareStatement("SELECT shopname, email FROM `reportfake` WHERE code = ?")) {
            stmt.setString(1, code);
            ResultSet rs = stmt.executeQuery();
            assertTrue(rs.next());
            assertEquals("Corner shop", rs.getString("shopname"));
            // The stored email is the token owner's, not the one sent in the body.
            assertEquals(email, rs.getString("email"));
        }
    }

    @Test
    void appLogout() throws Exception {
        String email = newEmail();
        String token = appToken(email, "dev-1");

        // The first logout answers with a plain text message.
        mockMvc.perform(post("/user/applogout").header("authToken", token))
                .andExpect(content().string("Successfully logged out."));

        // The service answers HTTP 500 to a checked exception.
        NestedServletException refused = assertThrows(NestedServletException.class,
                () -> mockMvc.perform(post("/user/applogout").header("authToken", token)));
        // Logging out again with the same token fails with RegisterUserException, which MockMvc
        // wraps.
        assertTrue(refused.getCause() instanceof RegisterUserException);
        // Logout releases the device binding, so a login from dev-2 now succeeds where appLogin
        // shows it would otherwise get E102.
        assertTrue(call("/applogin", email, "dev-2").path("status").asBoolean());
    }

    private static String newEmail() {
        // A UUID's 32 hex digits with the dashes removed give an address that differs on each
        // call.
        return "app" + UUID.randomUUID().toString().replace("-", "") + "@mail.example";
    }

    private JsonNode appRegister(String email) throws Exception {
        // Every app user gets the name Bob and the password secret, which call later logs in with.
        return json("/appregister", "{\"name\":\"Bob\",\"email\":\"" + email + "\",\"password\":\"secret\"}");
    }

    private JsonNode call(String path, String email, String deviceID) throws Exception {
        // Serves both /applogin and /apprelogin; the values are spliced into the JSON unescaped,
        // so they must not contain quotes.
        return json(path, "{\"email\":\"" + email + "\",\"password\":\"secret\",\"deviceID\":\"" + deviceID + "\"}");
    }

    private String appToken(String email, String deviceID) throws Exception {
        appRegister(email);
        // Returns the authToken text of a login on the given device; callers rely on that login
        // succeeding.
        return call("/applogin", email, deviceID).path("authToken").asText();
    }

    private JsonNode json(String path, String body) throws Exception {
        // Fails the test on any status but 200, then parses the body as a JSON tree, so refusals
        // have to be read from its status field.
        return objectMapper.readTree(mockMvc.perform(post(path).contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
    }

    /**
     * A code of an order of 10 that Generate makes for a company user of its own.
     */
    private String generatedCode() throws Exception {
        // A separate company user owns the order, apart from the app user who searches.
        String email = "acme" + UUID.randomUUID().toString().replace("-", "") + "@mail.example";
        mySQLAdapter.registerNewUser(new UserPojo("Acme", email, "secret", "NA", null));
        String customerId = mySQLAdapter.getUserFromEmail(email).getId();

        // Asks for ten codes for this customer in the current cluster, with the name and details
        // that the search test expects back.
        Generate generate = new Generate(new CodeRequestPojo(CodeRequestPojo.getCurrentClusterID(), customerId,
                "Made in X|Batch 7", "Paste 100g", 10, null, false, false, "P1", "T1", "SKU1", null));
        // init, generate and destroy run in this order, as in GenerateTest, so the generator is
        // set up before use and released after it.
        generate.init();
        generate.generate();
        generate.destroy();

        // The customer is new, so its first and only order is the one just generated.
        String orderNo = mySQLAdapter.getAllOrders(customerId).get(0).getOrderNo().toString();
        mySQLAdapter.readAndGenerateFiles(customerId, orderNo);
        return Files.readAllLines(Path.of("Codes", orderNo, "1.csv")).get(0);
    }
}
