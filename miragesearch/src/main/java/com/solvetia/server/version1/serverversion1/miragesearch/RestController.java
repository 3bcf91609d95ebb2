/*
 * Serves the HTTP endpoints for app user registration, re-login, login, search, search reports and
 * logout, and hands all storage and token bookkeeping to the injected MySQLAdapter. The login
 * paths ask the adapter for a new UUID token only when the adapter reports success, and return it
 * in the response. The three /user POST endpoints read an authToken header, resolve it through the
 * adapter to an email, and act on that email, so a client must log in before calling them. Logout
 * deletes the token, after which checkToken stops finding it. Each POST path also has an OPTIONS
 * handler that answers preflight requests with 200.
 */
package com.solvetia.server.version1.serverversion1.miragesearch;

import com.solvetia.server.version1.serverversion1.Exceptions.IDNotFoundException;
import com.solvetia.server.version1.serverversion1.Exceptions.RegisterUserException;
import com.solvetia.server.version1.serverversion1.Models.ErrorCodes;
import com.solvetia.server.version1.serverversion1.Models.LoginResponse;
import com.solvetia.server.version1.serverversion1.Models.RegistrationResponse;
import com.solvetia.server.version1.serverversion1.Models.ReportSearch;
import com.solvetia.server.version1.serverversion1.Models.SearchRequest;
import com.solvetia.server.version1.serverversion1.Models.SearchResponse;
import com.solvetia.server.version1.serverversion1.Models.TokenValidationResult;
import com.solvetia.server.version1.serverversion1.Util.PatternUtil;
import com.solvetia.server.version1.serverversion1.Util.SearchLocationLogic;
import com.solvetia.server.version1.serverversion1.pojo.UserLoginPojo;
import com.solvetia.server.version1.serverversion1.pojo.UserPojo;
import com.solvetia.server.version1.serverversion1.storage.MySQLAdapter;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@CrossOrigin(origins = "*", maxAge = 3000)
@org.springframework.web.bind.annotation.RestController
public class RestController {

    /**
     * Filled by Spring with the mySQLAdapter bean from MirageSearchApplication, which has already
     * run init.
     */
    @Autowired
    MySQLAdapter mySQLAdapter;

    @Autowired
    private ServletContext servletContext;

    ExecutorService executor = Executors.newFixedThreadPool(10);

    public static final String STATUS = "Status";
    public static final String MESSAGE = "Message";

    public static final String TOKEN_EXPIRED = "Token expired, login again!";

    /**
     * Validates the request, lets the adapter try to create the user, then rewrites status,
     * message and error code from the adapter's two flags.
     */
    @RequestMapping(value = "/appregister", method = RequestMethod.POST, produces = "application/json")
    public
    @ResponseBody
    RegistrationResponse appRegister(@Valid @RequestBody UserPojo userPojo) {

        RegistrationResponse response = new RegistrationResponse();

        // The null checks come first so that, through the short-circuit ||, PatternUtil is never
        // handed a null email or name; any failure returns E103 without touching the database.
        if(userPojo.getEmail() == null || userPojo.getName() == null || userPojo.getPassword() ==null
                || !PatternUtil.validate(userPojo.getEmail()) || !PatternUtil.containsOnlyAlphaNumeric(userPojo.getName())){
            response.setStatus(false);
            response.setMessage("Either or all of these Name|Email|Pwd are null or incorrect");
            response.setErrorCode(ErrorCodes.E103.name());
            return response;
        }

        // The adapter's response object replaces the local one, so the message and error code set
        // below are written onto what the adapter returned.
        response = mySQLAdapter.registerNewAppUser(userPojo);

        if(response.isStatus() && !response.isAlreadyRegistered()){
            response.setStatus(true);
            response.setMessage("User " + userPojo.getEmail() + " has been successfully created!");
            response.setErrorCode(ErrorCodes.E000.name());
        }
        // Else if account of this user already exists
        else if(response.isAlreadyRegistered()){
            response.setStatus(false);
            response.setMessage("User " + userPojo.getEmail() + " already exists, try with a different email address.");
            response.setErrorCode(ErrorCodes.E104.name());
        }
        // else registration failed.
        else{
            response.setStatus(false);
            response.setMessage("User creation unsuccessful, please try again.");
            response.setErrorCode(ErrorCodes.E105.name());
        }
        return response;
    }

    @RequestMapping(value = "/appregister", method = RequestMethod.OPTIONS)
    public ResponseEntity optionsAppRegister(HttpServletResponse response) {
        response.setHeader("Allow", "HEAD,GET,POST,OPTIONS");
        return new ResponseEntity(HttpStatus.OK);
    }

    /**
     * Like appRegister but without the name check; a new token is issued only on the success
     * branch.
     */
    @RequestMapping(value = "/apprelogin", method = RequestMethod.POST, produces = "application/json")
    public
    @ResponseBody
    LoginResponse appReLogin(@Valid @RequestBody UserPojo userPojo) {

        LoginResponse response = new LoginResponse();

        if(userPojo.getEmail() == null ||  userPojo.getPassword() ==null
                || !PatternUtil.validate(userPojo.getEmail())){
            response.setStatus(false);
            response.setMessage("Either or all of these Email|Pwd are null or incorrect");
            response.setErrorCode(ErrorCodes.E103.name());
            return response;
        }

        response = mySQLAdapter.reLoginAppUser(userPojo);

        // Success needs status true and alreadyRegistered false; every other combination falls
        // into the else branch with E105 and no token.
        if(response.isStatus() && !response.isAlreadyRegistered()){
            response.setStatus(true);
            response.setMessage("User " + userPojo.getEmail() + " has been successfully Re-Registered!");
            response.setErrorCode(ErrorCodes.E000.name());
            // The adapter creates and stores the UUID for this email, and its string form goes
            // back to the client for use as the authToken header.
            response.setAuthToken(generateAndStoreToken(userPojo.getEmail()).toString());
        }
        // else re-login failed.
        else{
            response.setStatus(false);
            response.setMessage("User creation unsuccessful, please try again.");
            response.setErrorCode(ErrorCodes.E105.name());
        }
        return response;
    }

    @RequestMapping(value = "/apprelogin", method = RequestMethod.OPTIONS)
    public ResponseEntity optionsAppReLogin(HttpServletResponse response) {
        response.setHeader("Allow", "HEAD,GET,POST,OPTIONS");
        return new ResponseEntity(HttpStatus.OK);
    }

    /**
     * Always passes true, so the adapter's app-user authorization with the device ID is the path
     * used here.
     */
    @RequestMapping(value = "/applogin", method = RequestMethod.POST, produces = "application/json")
    public
    @ResponseBody
    LoginResponse applogin(@Valid @RequestBody UserLoginPojo userLoginPojo) throws RegisterUserException {
        return loginCommon(userLoginPojo, true);
    }

    /**
     * Unlike the other OPTIONS handlers, this one sets explicit CORS headers alongside Allow, with
     * a one-hour max age.
     */
    @RequestMapping(value = "/applogin", method = RequestMethod.OPTIONS)
    public ResponseEntity optionsappLogin(HttpServletResponse response) {
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setHeader("Access-Control-Allow-Credentials", "true");
        response.setHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE");
        response.setHeader("Access-Control-Max-Age", "3600");
        response.setHeader("Access-Control-Allow-Headers", "Content-Type, Accept, X-Requested-With, remember-me");
        response.setHeader("Allow", "HEAD,GET,POST,OPTIONS");
        return new ResponseEntity(HttpStatus.OK);
    }

    /**
     * Shared login flow: checks the email format, picks the adapter method from isAppUser, then
     * attaches a fresh token only if the adapter reports success.
     */
    private LoginResponse loginCommon(UserLoginPojo userLoginPojo, boolean isAppUser) throws RegisterUserException {
        LoginResponse authAppUserResult = null;

        String email = userLoginPojo.getEmail();
        String password = userLoginPojo.getPassword();

        // A badly formed email ends the request with an exception instead of a LoginResponse with
        // status false.
        if(!PatternUtil.validate(email)){
            throw new RegisterUserException("Incorrect email: " + email + "!");
        }
        if(isAppUser)
            authAppUserResult = mySQLAdapter.authorizeAppUser(email, password, userLoginPojo.getDeviceID());
        else
            authAppUserResult = mySQLAdapter.authorizeUser(email, password);

        // On failure the adapter's response is returned unchanged, so this method sets no
        // authToken on it.
        if(authAppUserResult.isStatus()){
            authAppUserResult.setAuthToken(generateAndStoreToken(email).toString());
        }
        return authAppUserResult;
    }

    /**
     * authToken is a required header by Spring's default, so a request without it is rejected
     * before this method runs.
     */
    @RequestMapping(value = "/user/search", method = RequestMethod.POST)
    public
    @ResponseBody
    SearchResponse search(@RequestHeader String authToken, @Valid @RequestBody SearchRequest searchRequest)
            throws IDNotFoundException, RegisterUserException {

        TokenValidationResult tokenValidationResult = checkToken(authToken);
        if(tokenValidationResult.isPresent()){
            // The email comes from the token lookup, not the request body, so a search always runs
            // for the logged-in user.
            return SearchLocationLogic.searchAndUpdateNew(mySQLAdapter, searchRequest, tokenValidationResult.getEmail());
        }
        else
            throw new RegisterUserException("Unregistered user ! Register the user first.");
    }

    @RequestMapping(value = "/user/search", method = RequestMethod.OPTIONS)
    public ResponseEntity optionssearch(HttpServletResponse response) {
        response.setHeader("Allow", "HEAD,GET,POST,OPTIONS");
        return new ResponseEntity(HttpStatus.OK);
    }

    @RequestMapping(value = "/user/reportSearch", method = RequestMethod.POST)
    public
    @ResponseBody
    String reportSearch(@RequestHeader String authToken, @Valid @RequestBody ReportSearch reportSearchBody)
            throws RegisterUserException {

        // An unknown token throws RegisterUserException, the same as in search and applogout.
        TokenValidationResult tokenValidationResult = checkToken(authToken);
        if(tokenValidationResult.isPresent()){
            // Overwrites any client-supplied email with the token's email before the report is
            // stored.
            reportSearchBody.setEmail(tokenValidationResult.getEmail());
            mySQLAdapter.insertReportFake(reportSearchBody);
            return "Thank you for submitting the report!";
        }
        else
            throw new RegisterUserException("Unregistered user ! Register the user first.");
    }

    @RequestMapping(value = "/user/reportSearch", method = RequestMethod.OPTIONS)
    public ResponseEntity optionsreportSearch(HttpServletResponse response) {
        response.setHeader("Allow", "HEAD,GET,POST,OPTIONS");
        return new ResponseEntity(HttpStatus.OK);
    }

    @RequestMapping(value = "/user/applogout", method = RequestMethod.POST)
    public
    @ResponseBody
    String applogout(@RequestHeader String authToken) throws RegisterUserException {

        TokenValidationResult tokenValidationResult = checkToken(authToken);
        if(tokenValidationResult.isPresent()){
            // The user is logged off by email first and the token removed second; both use the
            // token resolved by the check above.
            mySQLAdapter.logOffAppUser(tokenValidationResult.getEmail());
            removeToken(authToken);
            return "Successfully logged out.";
        }
        else
            throw new RegisterUserException("Unregistered user ! Register the user first.");
    }

    @RequestMapping(value = "/user/applogout", method = RequestMethod.OPTIONS)
    public ResponseEntity optionslogout(HttpServletResponse response) {
        response.setHeader("Allow", "HEAD,GET,POST,OPTIONS");
        return new ResponseEntity(HttpStatus.OK);
    }

    /************************************************ Util *************************************************************/

    private UUID generateAndStoreToken(String email){
        return mySQLAdapter.getNewUUID(email);
    }

    /**
     * Delegates to the adapter; callers use isPresent to decide validity and getEmail to find the
     * user.
     */
    private TokenValidationResult checkToken(String token){
        return mySQLAdapter.checkToken(token);
    }

    /**
     * Deletes the given token through the adapter, so later checkToken calls with it no longer
     * resolve to a user.
     */
    private void removeToken(String token){
        mySQLAdapter.deleteTokens(token);
    }

}
