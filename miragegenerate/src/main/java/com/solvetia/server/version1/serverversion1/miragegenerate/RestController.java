/*
 * Serves the web-facing HTTP API for user registration, login and order handling. Login issues a
 * token that every /user handler later resolves through MySQLAdapter.checkToken to an email, then
 * to a user row, and then to that user's id for order queries. createOrder validates the request
 * and hands code generation to a shared 10-thread pool, so it answers before any codes exist.
 * download, downloadFile and codeReport then read what generation stored, and logout deletes the
 * token so later lookups fail. Each OPTIONS handler only advertises the allowed methods.
 */
package com.solvetia.server.version1.serverversion1.miragegenerate;

import com.solvetia.server.version1.serverversion1.Exceptions.IDNotFoundException;
import com.solvetia.server.version1.serverversion1.Exceptions.OrderNotFoundException;
import com.solvetia.server.version1.serverversion1.Exceptions.RegisterUserException;
import com.solvetia.server.version1.serverversion1.Exceptions.TokenExpiredException;
import com.solvetia.server.version1.serverversion1.Models.DashboardOrder;
import com.solvetia.server.version1.serverversion1.Models.DashboardResponse;
import com.solvetia.server.version1.serverversion1.Models.ErrorCodes;
import com.solvetia.server.version1.serverversion1.Models.LoginResponse;
import com.solvetia.server.version1.serverversion1.Models.OrderDetail;
import com.solvetia.server.version1.serverversion1.Models.RegistrationResponse;
import com.solvetia.server.version1.serverversion1.Models.TokenValidationResult;
import com.solvetia.server.version1.serverversion1.UniqueCodes.Generate;
import com.solvetia.server.version1.serverversion1.Util.PatternUtil;
import com.solvetia.server.version1.serverversion1.miragegenerate.Util.MediaTypeUtils;
import com.solvetia.server.version1.serverversion1.pojo.CodePojo;
import com.solvetia.server.version1.serverversion1.pojo.CodeRequestPojo;
import com.solvetia.server.version1.serverversion1.pojo.UserLoginPojo;
import com.solvetia.server.version1.serverversion1.pojo.UserPojo;
import com.solvetia.server.version1.serverversion1.storage.MySQLAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Applies to every handler in the class, with any origin allowed and preflight results cacheable
 * for 3000 seconds.
 */
@CrossOrigin(origins = "*", maxAge = 3000L)
@org.springframework.web.bind.annotation.RestController
public class RestController {

    /**
     * Holds all persistent state, including users, orders and tokens, so the controller itself
     * keeps no session data between requests.
     */
    @Autowired
    MySQLAdapter mySQLAdapter;

    @Autowired
    private ServletContext servletContext;

    /**
     * One pool serves all createOrder calls, so at most ten orders generate at once and any
     * further orders wait in the pool's queue.
     */
    ExecutorService executor = Executors.newFixedThreadPool(10);

    /**
     * These two strings are the keys of the Map that createOrder returns, and the test reads them
     * back as $.Status.
     */
    public static final String STATUS = "Status";
    public static final String MESSAGE = "Message";
    /**
     * Used as the message of every TokenExpiredException thrown here.
     */
    public static final String TOKEN_EXPIRED = "Token expired, login again!";

    @RequestMapping(value = "/register", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public RegistrationResponse register(@Valid @RequestBody UserPojo userPojo) {

        RegistrationResponse response = new RegistrationResponse();

        // A missing client ID becomes "NA", which passes the alphanumeric check below and is then
        // looked up by checkClientID like any other ID.
        if(userPojo.getClientID() == null) userPojo.setClientID("NA");
        // The null checks come first, so short-circuiting keeps PatternUtil from ever receiving a
        // null. The name and client ID must be purely alphanumeric. Any rejection returns E103
        // without touching the database.
        if (userPojo.getClientID() == null || userPojo.getEmail() == null || userPojo.getName() == null || userPojo.getPassword() == null
                || !PatternUtil.validate(userPojo.getEmail()) || !PatternUtil.containsOnlyAlphaNumeric(userPojo.getName())
                || !PatternUtil.containsOnlyAlphaNumeric(userPojo.getClientID())) {
            response.setStatus(false);
            response.setMessage("Either or all of these Name|Email|Pwd|ClienID are null or incorrect");
            response.setErrorCode(ErrorCodes.E103.name());

            return response;
        }

        // An empty client ID leaves the default response untouched
        if (!userPojo.getClientID().isEmpty()) {
            // An unknown client ID returns E105 before any user row is written.
            boolean checkClientID = mySQLAdapter.checkClientID(userPojo.getClientID());

            if (!checkClientID) {
                response.setStatus(false);
                response.setMessage("User creation unsuccessful, please try again.");
                response.setErrorCode(ErrorCodes.E105.name());

                return response;
            }

            // The adapter's response replaces the local one, and its two flags pick the outcome.
            // Status true with alreadyRegistered false gives E000. alreadyRegistered true gives
            // E104 whatever the status is. Every other combination gives E105.
            response = mySQLAdapter.registerNewUser(userPojo);

            if (response.isStatus() && !response.isAlreadyRegistered()) {
                response.setStatus(true);
                response.setMessage("User " + userPojo.getEmail() + " has been successfully created!");
                response.setErrorCode(ErrorCodes.E000.name());
            } else if (response.isAlreadyRegistered()) {
                response.setStatus(false);
                response.setMessage("User " + userPojo.getEmail() + " already exists, try with a different email address.");
                response.setErrorCode(ErrorCodes.E104.name());
            } else {
                response.setStatus(false);
                response.setMessage("User creation unsuccessful, please try again.");
                response.setErrorCode(ErrorCodes.E105.name());
            }
        }

        return response;
    }

    /**
     * Answers an OPTIONS request with an empty 200 and an Allow header listing the methods.
     */
    @RequestMapping(value = "/register", method = RequestMethod.OPTIONS)
    public ResponseEntity optionsRegister(final HttpServletResponse response) {
        response.setHeader("Allow", "HEAD,GET,POST,OPTIONS");
        return new ResponseEntity(HttpStatus.OK);
    }

    @RequestMapping(value = "/login", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public LoginResponse login(@Valid @RequestBody UserLoginPojo userLoginPojo) throws RegisterUserException {

        // Passing false sends the login through authorizeUser, which takes no device ID.
        return loginCommon(userLoginPojo, false);
    }

    /**
     * This handler sets the CORS headers itself, and its max-age of 3600 differs from the 3000
     * declared on the class.
     */
    @RequestMapping(value = "/login", method = RequestMethod.OPTIONS)
    public ResponseEntity optionsLogin(final HttpServletResponse response) {
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setHeader("Access-Control-Allow-Credentials", "true");
        response.setHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE");
        response.setHeader("Access-Control-Max-Age", "3600");
        response.setHeader("Access-Control-Allow-Headers", "Content-Type, Accept, X-Requested-With, remember-me");

        response.setHeader("Allow", "HEAD,GET,POST,OPTIONS");
        return new ResponseEntity(HttpStatus.OK);
    }

    /**
     * Validates the email, authorizes through the adapter, and attaches a token only when the
     * returned status is true.
     */
    private LoginResponse loginCommon(UserLoginPojo userLoginPojo, boolean isAppUser) throws RegisterUserException {
        String email = userLoginPojo.getEmail();
        String password = userLoginPojo.getPassword();

        // A malformed email is thrown as an exception instead of being returned as a failed
        // LoginResponse, and the message repeats the submitted email.
        if (!PatternUtil.validate(email)) throw new RegisterUserException("Incorrect email: " + email + "!");

        LoginResponse authAppUserResult;

        if (isAppUser) {
            authAppUserResult = mySQLAdapter.authorizeAppUser(email, password, userLoginPojo.getDeviceID());
        } else {
            authAppUserResult = mySQLAdapter.authorizeUser(email, password);
        }

        // A failed authorization is returned as the adapter built it, with no token. The login
        // test expects authToken to be null in that case.
        if (authAppUserResult.isStatus())
            authAppUserResult.setAuthToken(generateAndStoreToken(email).toString());

        return authAppUserResult;
    }

    @RequestMapping(value = "/user/dashboard", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public DashboardResponse dashboard(@Valid @RequestHeader String authToken) throws TokenExpiredException, OrderNotFoundException {
        // The token yields an email, the email yields a user, and that user's id selects every
        // order, which fillUpWebDashboardOrderList converts into dashboard rows.
        TokenValidationResult tokenValidationResult = checkToken(authToken);

        //Got User
        if (tokenValidationResult.isPresent()) {
            // The user always comes from the token's email, never from request data.
            UserPojo userPojo = mySQLAdapter.getUserFromEmail(tokenValidationResult.getEmail());

            DashboardResponse dashboardResponse = new DashboardResponse();
            dashboardResponse.setDashboardOrders(mySQLAdapter.fillUpWebDashboardOrderList(mySQLAdapter.getAllOrders(userPojo.getId())));

            return dashboardResponse;
        } else {
            // An unknown or deleted token raises the checked exception. Under MockMvc it surfaces
            // wrapped in a NestedServletException, as the logout test shows.
            throw new TokenExpiredException(TOKEN_EXPIRED);
        }
    }

    @RequestMapping(value = "/user/dashboard", method = RequestMethod.OPTIONS)
    public ResponseEntity optionsdashboard(final HttpServletResponse response) {
        response.setHeader("Allow", "HEAD,GET,POST,OPTIONS");
        return new ResponseEntity(HttpStatus.OK);
    }

    @RequestMapping(value = "/user/createOrder", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public Map createOrder(@RequestHeader String authToken, @Valid @RequestBody CodeRequestPojo codeRequestPojo) throws TokenExpiredException, IDNotFoundException {

        Map<String, String> response = new HashMap<>();

        // Both fields need at least two characters. For example, "P1" and "T1" pass and "P" fails.
        if(!(PatternUtil.isStrLengthAtLeast2(codeRequestPojo.getExtProductID())
                && PatternUtil.isStrLengthAtLeast2(codeRequestPojo.getExtProductType()))){

            response.put(STATUS, "Failure");
            response.put(MESSAGE, "Product ID and Product Type should of minimum length 2!");

            return response;
        }

        TokenValidationResult tokenValidationResult = checkToken(authToken);

        //Got User
        if (tokenValidationResult.isPresent()) {
            UserPojo userPojo = mySQLAdapter.getUserFromEmail(tokenValidationResult.getEmail());

            // The amount must be nonzero and divisible by 10. For example, 100 passes, while 15
            // fails because 15 % 10 is 5, and 0 fails. This check runs only after a valid token.
            if (codeRequestPojo.getRequestedAmount() == 0 || codeRequestPojo.getRequestedAmount() % 10 != 0) {

                response.put(STATUS, "Failure");
                response.put(MESSAGE, "Either the requested count is 0 OR Please enter the count in multiples of 10!");

                return response;
            }

            //Set the customer ID...
            codeRequestPojo.setCustomerID(userPojo.getId());

            //Hand over to Executor here... and return with a success

            executor.execute(() -> {
                // Runs on a pool thread, possibly after the response is sent, and uses the request
                // object whose customer ID was set just before the hand-off. init, generate and
                // destroy are called in that order on one Generate instance. Any exception here
                // never reaches the client, which has already been told Success.
                Generate generate = new Generate(codeRequestPojo);
                generate.init();
                generate.generate();
                generate.destroy();
            });

            // "Success" means only that the task was queued. Callers must poll for the result, as
            // the test's placeOrder does.
            response.put(STATUS, "Success");
            response.put(MESSAGE, "Successfully placed an order for " + codeRequestPojo.getRequestedAmount()
                    + ". Please allow few minutes for the download to be ready... Check back later in your orders");

            return response;

        } else {
            throw new TokenExpiredException(TOKEN_EXPIRED);
        }
    }

    @RequestMapping(value = "/user/createOrder", method = RequestMethod.OPTIONS)
    public ResponseEntity optionsCreateOrder(final HttpServletResponse response) {
        response.setHeader("Allow", "HEAD,GET,POST,OPTIONS");
        return new ResponseEntity(HttpStatus.OK);
    }

    @RequestMapping(value = "/user/download", method = RequestMethod.POST)
    @ResponseBody
    public Map download(@RequestHeader String authToken, @RequestParam String orderId) throws TokenExpiredException, OrderNotFoundException, IDNotFoundException {

        // Same token-to-user resolution as dashboard, and an unknown token throws
        // TokenExpiredException.
        TokenValidationResult tokenValidationResult = checkToken(authToken);

        //Got User
        if (tokenValidationResult.isPresent()) {
            UserPojo userPojo = mySQLAdapter.getUserFromEmail(tokenValidationResult.getEmail());

            // The token owner's id goes to the adapter together with the order ID. The test shows
            // the returned map with keys "0" to "9" and values such as "/10.csv".
            return mySQLAdapter.readAndGenerateFiles(userPojo.getId(), orderId);
        } else {
            throw new TokenExpiredException(TOKEN_EXPIRED);
        }
    }

    @RequestMapping(value = "/user/download", method = RequestMethod.OPTIONS)
    public ResponseEntity optionsdownload(final HttpServletResponse response) {
        response.setHeader("Allow", "HEAD,GET,POST,OPTIONS");
        return new ResponseEntity(HttpStatus.OK);
    }

    @RequestMapping(value = "/user/downloadFile", method = RequestMethod.POST)
    @ResponseBody
    public ResponseEntity<?> downloadFile(@RequestHeader String authToken, @RequestParam String orderId, @RequestParam String fileName) throws FileNotFoundException, IDNotFoundException {
        // Every failure inside, including the FileNotFoundException thrown below, is turned into a
        // 500 whose body is "Exception! " plus the message.
        try {
            TokenValidationResult tokenValidationResult = checkToken(authToken);

            //Got User
            if (tokenValidationResult.isPresent()) {
                UserPojo userPojo = mySQLAdapter.getUserFromEmail(tokenValidationResult.getEmail());

                // A true result is treated as "already downloaded". In the test the first request
                // for a file succeeds and the second gets this message.
                if (mySQLAdapter.updateCustomerDownloadCount(userPojo.getId(), orderId, fileName)) {
                    throw new FileNotFoundException("File already downloaded!");
                }

                // Uses the servlet context's MIME type for the file name, or
                // application/octet-stream when it has none.
                MediaType mediaType = MediaTypeUtils.getMediaTypeForFileName(this.servletContext, fileName);
                System.out.println("fileName: " + fileName);
                System.out.println("mediaType: " + mediaType);

                // Resolves against the process's working directory. Canonical forms remove "." and
                // ".." segments so the containment test below compares real paths.
                File baseDir = new File("./Codes").getCanonicalFile();
                File file = new File(baseDir, orderId + "/" + fileName).getCanonicalFile();

                // Rejects any resolved path outside ./Codes or equal to it. For example, with base
                // /srv/Codes, orderId ".." and fileName "x" resolve to /srv/x, which fails
                // startsWith and returns "File not found!".
                if (!file.toPath().startsWith(baseDir.toPath()) || file.equals(baseDir)) {
                    throw new FileNotFoundException("File not found!");
                }

                // The open stream is handed to Spring, which reads it into the response body.
                InputStreamResource resource = new InputStreamResource(new FileInputStream(file));

                // The attachment name comes from the canonical file, and the length is the file's
                // size on disk.
                return ResponseEntity.ok()//
                        // Content-Disposition
                        .header(HttpHeaders.CONTENT_DISPOSITION, "attachment;filename=" + file.getName())//
                        // Content-Type
                        .contentType(mediaType)//
                        // Content-Length
                        .contentLength(file.length())//
                        .body(resource);
            } else {
                // Unlike the other handlers, a bad token here becomes a 500 with a text body
                // instead of an exception.
                return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body("Token expired!");
            }
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body("Exception! " + e.getMessage());
        }
    }

    @RequestMapping(value = "/user/downloadFile", method = RequestMethod.OPTIONS)
    public ResponseEntity optionsdownloadFile(final HttpServletResponse response) {
        response.setHeader("Allow", "HEAD,GET,POST,OPTIONS");
        return new ResponseEntity(HttpStatus.OK);
    }

    @RequestMapping(value = "/user/codeReport", method = RequestMethod.POST)
    @ResponseBody
    public OrderDetail codeReport(@RequestHeader String authToken, @RequestParam String orderId) throws RegisterUserException, OrderNotFoundException {

        // Loads the single order for this user, wraps it in a one-element list for
        // fillUpWebDashboardOrderList, then fetches the scan coordinates for the order ID and
        // attaches the first dashboard row.
        TokenValidationResult tokenValidationResult = checkToken(authToken);

        //Got User
        if (tokenValidationResult.isPresent()) {
            UserPojo userPojo = mySQLAdapter.getUserFromEmail(tokenValidationResult.getEmail());

            CodePojo order = mySQLAdapter.getOrder(userPojo.getId(), orderId);

            List<DashboardOrder> dashboardOrder = mySQLAdapter.fillUpWebDashboardOrderList(Collections.singletonList(order));

            // Looked up by order ID alone. The test shows it holding codeDetails, each with places
            // and a fake flag per scan.
            OrderDetail orderDetail = mySQLAdapter.getOrderCoordinates(orderId);

            // A null list becomes OrderNotFoundException. Otherwise element 0 is the only order
            // requested.
            if (dashboardOrder == null) {
                throw new OrderNotFoundException("Order not found");
            } else {
                orderDetail.setDashboardOrder(dashboardOrder.get(0));
            }

            return orderDetail;

        } else {
            // Here a bad token raises RegisterUserException rather than TokenExpiredException.
            throw new RegisterUserException("Unregistered user ! Register the user first.");
        }
    }

    @RequestMapping(value = "/user/codeReport", method = RequestMethod.OPTIONS)
    public ResponseEntity optionscodeReport(final HttpServletResponse response) {
        response.setHeader("Allow", "HEAD,GET,POST,OPTIONS");
        return new ResponseEntity(HttpStatus.OK);
    }

    @RequestMapping(value = "/user/logout", method = RequestMethod.POST)
    @ResponseBody
    public String logout(@RequestHeader String authToken) throws RegisterUserException {

        TokenValidationResult tokenValidationResult = checkToken(authToken);

        //Got User
        if (tokenValidationResult.isPresent()) {
            // After deletion checkToken no longer finds the token, so every /user handler rejects
            // it, as the logout test asserts.
            removeToken(authToken);
            return "Successfully logged out.";
        } else {
            throw new RegisterUserException("Unregistered user ! Register the user first.");
        }
    }

    /**
     * These three wrappers delegate all token storage, lookup and deletion to the adapter.
     */
    private UUID generateAndStoreToken(String email) {
        return mySQLAdapter.getNewUUID(email);
    }

    private TokenValidationResult checkToken(String token) {
        return mySQLAdapter.checkToken(token);
    }

    private void removeToken(String token) {
        mySQLAdapter.deleteTokens(token);
    }
}
