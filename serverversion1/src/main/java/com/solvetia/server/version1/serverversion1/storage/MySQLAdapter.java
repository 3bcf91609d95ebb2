/*
 * Implements a MySQL storage layer over one JDBC connection, which init() opens and destroy()
 * closes. Every query method shares that connection, and so do the file-writing worker threads and
 * the keep-alive thread. It stores admin users and app users with encrypted passwords, session
 * tokens, orders, one codes table per order, and per-code scan records. An order is recorded by
 * insertNewOrder, gets its own codes table and codes, and is later split by readAndGenerateFiles
 * into ten CSV files before its table is dropped. Scan methods append "lat,long:flag" entries
 * joined by "|", which getOrderCoordinates parses back into places.
 */
package com.solvetia.server.version1.serverversion1.storage;

import com.solvetia.server.version1.serverversion1.Exceptions.OrderNotFoundException;
import com.solvetia.server.version1.serverversion1.Exceptions.ValueNotFoundException;
import com.solvetia.server.version1.serverversion1.Models.CodeDetail;
import com.solvetia.server.version1.serverversion1.Models.DashboardOrder;
import com.solvetia.server.version1.serverversion1.Models.ErrorCodes;
import com.solvetia.server.version1.serverversion1.Models.FindResult;
import com.solvetia.server.version1.serverversion1.Models.Location;
import com.solvetia.server.version1.serverversion1.Models.LoginResponse;
import com.solvetia.server.version1.serverversion1.Models.OrderDetail;
import com.solvetia.server.version1.serverversion1.Models.Place;
import com.solvetia.server.version1.serverversion1.Models.RegistrationResponse;
import com.solvetia.server.version1.serverversion1.Models.ReportSearch;
import com.solvetia.server.version1.serverversion1.Models.SearchCodeDetail;
import com.solvetia.server.version1.serverversion1.Models.SearchRequest;
import com.solvetia.server.version1.serverversion1.Models.TokenValidationResult;
import com.solvetia.server.version1.serverversion1.Util.CryptoUtil;
import com.solvetia.server.version1.serverversion1.Util.PatternUtil;
import com.solvetia.server.version1.serverversion1.pojo.CodePojo;
import com.solvetia.server.version1.serverversion1.pojo.CodeRequestPojo;
import com.solvetia.server.version1.serverversion1.pojo.UserPojo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MySQLAdapter {

	private String hostName;
	private int port;
	private String DBName;
	private String username;
	private String pwd;
	/**
	 * The single connection used by every method and background thread; it stays null until init()
	 * succeeds.
	 */
	private Connection con;
	/**
	 * Passwords are never decrypted here: login methods encrypt the incoming password with this
	 * key and compare the result with the stored string.
	 */
	private String secretPwdKey;
	private CryptoUtil cryptoUtil;
	Logger logger = LogManager.getLogger(MySQLAdapter.class);

	/**
	 * Prefixed, with a "|" separator, to the extras of orders flagged 2SV when they are inserted.
	 */
	private static final String TwoSVString = "2SV: Double verification enabled";

	/**
	 * Only sets the connection settings and the crypto helper; no connection exists until init()
	 * is called.
	 */
	public MySQLAdapter() {
		this.hostName = "localhost";
		this.port = 3306;
		this.username = "produser";
		this.pwd = "<DB_PASSWORD>";
		this.DBName = "proddb";

		secretPwdKey = "<SECRET_PWD_KEY>";
		cryptoUtil = new CryptoUtil();
	}

	/**
	 * Takes connection settings from the caller but keeps the same password key as the default
	 * constructor, so passwords stored through either instance compare the same way.
	 */
	public MySQLAdapter(String hostName, int port, String username, String pwd, String DBName, String vendor) {
		this.hostName = hostName;
		this.port = port;
		this.username = username;
		this.pwd = pwd;
		this.DBName = DBName;

		secretPwdKey = "<SECRET_PWD_KEY>";
		cryptoUtil = new CryptoUtil();

	}

	/**
	 * Loads the MySQL driver, connects with UTC server time and autoReconnect, then starts the
	 * keep-alive thread. Any failure is only logged, so con stays null and later calls fail inside
	 * their own handlers.
	 */
	public void init() {
		try {
			Class.forName("com.mysql.cj.jdbc.Driver");
			System.out.println("Connecting with : jdbc:mysql://" + hostName + ":" + port + "/" + DBName + " Username: "
					+ username + " & Password"
					+ "/useUnicode=true&useJDBCCompliantTimezoneShift=true&useLegacyDatetimeCode=false&serverTimezone=PDT");
			con = DriverManager
					.getConnection(
							"jdbc:mysql://" + hostName + ":" + port + "/" + DBName
									+ "?useUnicode=true&useJDBCCompliantTimezoneShift=true&useLegacyDatetimeCode=false&serverTimezone=UTC&autoReconnect=true",
							username, pwd);
			logger.info(
					"Initialized MySQL connection to the server: Host:" + hostName + ", Port:" + port
							+ ", DB: " + DBName + ", User:" + username);
			// Started only after the connection exists, because the thread queries con straight
			// away.
			keepConAlive();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
	}

	/**
	 * Inserts one code into the order's codes table through a bound parameter. The table's id
	 * column is a primary key, so a duplicate code fails, and that failure is only logged.
	 */
	public void insertCustomerUniqueCodes(CodePojo codePojo, String values) {
		try {

			// codesTableName also checks that customer, product and type are numeric; a
			// non-numeric value throws before any SQL runs and is swallowed here.
			String query = "insert into " + codesTableName(codePojo.getCustomerID(), codePojo.getProductID(),
					codePojo.getProductType(), codePojo.getDate()) + " values (?)";
			PreparedStatement stmt = con.prepareStatement(query);
			stmt.setString(1, values);
			stmt.execute();
			stmt.close();

		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * The values string is placed after VALUES as it stands, so it must already be a complete SQL
	 * row list. For example, "('c1'),('c2')" gives "insert into 1009_16_20_20190314201353 values
	 * ('c1'),('c2');". Errors are logged and rethrown to the caller.
	 */
	public void insertCustomerUniqueCodesBulk(CodePojo codePojo, String values) throws SQLException {
		try {

			Statement stmt = con.createStatement();
			String query = "insert into " + codesTableName(codePojo.getCustomerID(), codePojo.getProductID(),
					codePojo.getProductType(), codePojo.getDate()) + " values " + values + ";";
			stmt.execute(query);
			stmt.close();
			logger.info("Inserted Bulk codes for the user: " + codePojo);

		} catch (Exception e) {
			logger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns true only when a users row has this numeric id. A non-numeric custId throws
	 * NumberFormatException, which is caught, so the method returns false.
	 */
	public boolean checkIfCustomerExists(String custId) {
		boolean isPresent = false;
		try {

			String query = "select id from `users` where id = ? ";
			PreparedStatement stmt = con.prepareStatement(query);

			stmt.setInt(1, Integer.valueOf(custId));

			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				isPresent = true;
				logger.info("Customer ID:" + custId + " exists!");
			}
			rs.close();
			stmt.close();

		} catch (Exception e) {
			logger.error("Customer not found: " + custId);
			logger.error(e.getMessage());
			System.out.println(e);

		}
		return isPresent;
	}

	/**
	 * Finds the order by product id, product type, generation date and customer, and reads only
	 * the first row. When no row matches, it returns an empty CodePojo rather than throwing.
	 * ValueNotFoundException comes only from errors such as non-numeric ids, an orderno that is
	 * not a UUID, or a SQL failure.
	 */
	public CodePojo searchAndRetrieveCustomerCodeCount(CodePojo codePojo) throws ValueNotFoundException {
		CodePojo codePojoResult = new CodePojo();
		try {

			String query = "select codemaxvalue, extras, name, orderno from `orders`  where prodid=? and prodtype=? and gendate=? AND customerid = ? ";
			PreparedStatement stmt = con.prepareStatement(query);

			stmt.setInt(1, Integer.valueOf(codePojo.getProductID()));
			stmt.setInt(2, Integer.valueOf(codePojo.getProductType()));
			stmt.setLong(3, codePojo.getDate());
			stmt.setInt(4, Integer.valueOf(codePojo.getCustomerID()));
			System.out.println(stmt.toString());

			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				// codemaxvalue is the stored amount, which insertNewOrder has already doubled for
				// 2SV orders.
				codePojoResult.setRequestedAmount(rs.getInt("codemaxvalue"));
				codePojoResult.setExtras(rs.getString("extras"));
				codePojoResult.setOrderNo(UUID.fromString(rs.getString("orderno")));
				codePojoResult.setName(rs.getString("name"));
				logger.info("Customer code count for customer : " + codePojo + " SearchDBResult: " + codePojoResult);
			}

			rs.close();
			stmt.close();
			return codePojoResult;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Customer not found: " + codePojo);
			logger.error(e.getMessage());
			throw new ValueNotFoundException(1, "Customer not found");

		}
	}

	/**
	 * Creates the per-order codes table with one varchar id column as primary key. If the table
	 * already exists, CREATE fails and the error is only logged, so calling this twice is harmless
	 * apart from the log entry.
	 */
	public void createCustomerUniqueCodesTable(CodeRequestPojo codeRequestPojo) {
		try {

			String createIDsTable = "CREATE TABLE `" + codesTableName(codeRequestPojo.getCustomerID(),
					codeRequestPojo.getProductID(), codeRequestPojo.getProductType(),
					codeRequestPojo.getDate()) + "` (`id` varchar(100), PRIMARY KEY (`id`))";
			PreparedStatement stmt = con.prepareStatement(createIDsTable);
			stmt.executeUpdate();
			stmt.close();

			logger.info("Successfully created unique codes table for: " + codeRequestPojo);

		} catch (Exception e) {
			logger.error("Error creating unique codes table:" + codeRequestPojo);
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Parameters are bound out of order: the amount (5) and extras (7) are set last because the
	 * 2SV rule changes them first. Returns true only after executeUpdate succeeds. Any failure,
	 * including a null requested amount that throws when unboxed at setLong, returns false.
	 */
	public boolean insertNewOrder(CodeRequestPojo codeRequestPojo) {

		try {

			String insertQuery = "INSERT INTO `orders` (`customerid`,`prodid`, `prodtype`, `gendate`,`codemaxvalue`, `orderno`,`extras`,`name`,`isBoxOrder`, `is2SV`, `extProdid`, `extProdType`, `extSKUID`, `extExtras`)VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ?);";
			PreparedStatement stmt = con.prepareStatement(insertQuery);

			stmt.setInt(1, Integer.valueOf(codeRequestPojo.getCustomerID()));
			stmt.setInt(2, Integer.valueOf(codeRequestPojo.getProductID()));
			stmt.setInt(3, Integer.valueOf(codeRequestPojo.getProductType()));
			stmt.setLong(4, codeRequestPojo.getDate());

			Long requestedAmount = codeRequestPojo.getRequestedAmount();
			String extras = codeRequestPojo.getExtras();
			boolean is2SV = codeRequestPojo.is2SV();

			stmt.setString(6, codeRequestPojo.getOrderNo().toString());
			stmt.setString(8, codeRequestPojo.getName());
			stmt.setInt(9, PatternUtil.getIntForBool(codeRequestPojo.isBoxOrder()));
			stmt.setInt(10, PatternUtil.getIntForBool(codeRequestPojo.is2SV()));
			stmt.setString(11, codeRequestPojo.getExtProductID());
			stmt.setString(12, codeRequestPojo.getExtProductType());
			stmt.setString(13, codeRequestPojo.getExtSKUID());
			stmt.setString(14, codeRequestPojo.getExtExtras());

			if (is2SV) {
				// 2 unique IDs per code, extras get the 2SV prefix
				requestedAmount = requestedAmount * 2;
				extras = TwoSVString + "|" + extras;
			}
			stmt.setLong(5, requestedAmount);
			stmt.setString(7, extras);

			stmt.executeUpdate();
			stmt.close();

			logger.info("Successfully inserted new Order :" + codeRequestPojo);
			return true;
		} catch (Exception e) {
			logger.error("Error inserting Order:" + codeRequestPojo);
			logger.error(e.getMessage());
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Raises the order's downloadedCount to the number before the first dot of fileName. The WHERE
	 * clause allows the update only while the stored count is below it, so the count never goes
	 * down. Example: stored 200, "300.csv" gives count 300; one row is updated and the method
	 * returns false. A second "300.csv" matches no row (300 < 300 fails) and returns true. A name
	 * whose part before the dot is not an integer throws, which is logged and returns true.
	 */
	public boolean updateCustomerDownloadCount(String userId, String orderId, String fileName) {
		boolean alreadyDownloaded = true;

		try {
			int count = Integer.valueOf(fileName.split("\\.")[0]);
			String updateQuery = "UPDATE `orders` SET `downloadedCount`=? where `orderno`=? AND `customerid` = ? AND downloadedCount < ?";
			PreparedStatement stmt = con.prepareStatement(updateQuery);

			stmt.setInt(1, count);
			stmt.setString(2, orderId);
			stmt.setInt(3, Integer.valueOf(userId));
			stmt.setInt(4, count);

			// executeUpdate returns the number of changed rows, so zero means the order was
			// missing or already at or above this count.
			if (stmt.executeUpdate() != 0) {
				alreadyDownloaded = false;
			}

			stmt.close();
			logger.info("Successfully updated the download count for customer, orderID, filename, finalcount :"
					+ userId + "," + orderId + "," + fileName + "," + count);

		} catch (Exception e) {
			logger.error(
					"Error updating customer download count: customer, orderID, filename :" + userId + "," + orderId + "," + fileName);
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		return alreadyDownloaded;

	}

	/**
	 * When a real client id is given (not null, empty or "NA"), it must already appear in
	 * users.clientid; otherwise the result is status false and alreadyRegistered false. Next, an
	 * existing app_users email gives alreadyRegistered true. Only a successful insert of the new
	 * row gives status true. Exceptions give false for both flags.
	 */
	public RegistrationResponse registerNewAppUser(UserPojo userPojo) {
		RegistrationResponse registerUserResult = new RegistrationResponse();
		try {

			if(userPojo.getClientID() != null && !userPojo.getClientID().isEmpty() && !userPojo.getClientID().equalsIgnoreCase("NA")){
				// Do not check user ID if client ID it is empty
				String checkCustomerExists = "SELECT * FROM `users` where `clientid`=?";

				PreparedStatement stmt = con.prepareStatement(checkCustomerExists);
				stmt.setString(1, userPojo.getClientID());

				ResultSet customerCheckRs = stmt.executeQuery();

				if (!customerCheckRs.next()) {
					stmt.close();
					registerUserResult.setAlreadyRegistered(false);
					registerUserResult.setStatus(false);
					return registerUserResult;
				}
				stmt.close();
			}
			String checkUserExists = "SELECT * FROM `app_users` where `email`=?";
			PreparedStatement stmt = con.prepareStatement(checkUserExists);
			stmt.setString(1, userPojo.getEmail());

			ResultSet userCheckRs = stmt.executeQuery();
			if (userCheckRs.next()) {
				stmt.close();
				registerUserResult.setAlreadyRegistered(true);
				registerUserResult.setStatus(false);
				return registerUserResult;
			}
			stmt.close();

			String insertNewRegisteredCust = "INSERT INTO `app_users` (`name`, `email`, `password`,`clientid`, `device_id`) VALUES (?, ?, ?, ?, ?);";
			stmt = con.prepareStatement(insertNewRegisteredCust);
			stmt.setString(1, userPojo.getName());
			stmt.setString(2, userPojo.getEmail());
			// Stored encrypted with secretPwdKey so that authorizeAppUser and reLoginAppUser can
			// compare ciphertexts.
			stmt.setString(3, cryptoUtil.encrypt(secretPwdKey, userPojo.getPassword()));
			stmt.setString(4, userPojo.getClientID());
			stmt.setString(5, userPojo.getDeviceID());
			System.out.println(insertNewRegisteredCust);

			stmt.executeUpdate();
			registerUserResult.setAlreadyRegistered(false);
			registerUserResult.setStatus(true);
			stmt.close();
			logger.info("Registered App User :" + userPojo.getName() + " , email: " + userPojo.getEmail());
		} catch (Exception e) {
			e.printStackTrace();
			registerUserResult.setAlreadyRegistered(false);
			registerUserResult.setStatus(false);
			logger.error("Error while registering new App user: " + userPojo);
			logger.error(e.getMessage());
		}
		return registerUserResult;
	}

	/**
	 * On a matching email and password, it overwrites device_id with the caller's device, moving
	 * the login to it whatever device was bound before. It then returns status true with the
	 * stored client id and email. A wrong password or unknown email leaves the response as the
	 * LoginResponse constructor built it.
	 */
	public LoginResponse reLoginAppUser(UserPojo userPojo) {
		String newPwd;
		String oldPwd = "";
		LoginResponse reLoginResult = new LoginResponse();
		try {
			String checkUserExists = "SELECT email, password,device_id,clientId, password FROM `app_users` where `email`=?";
			PreparedStatement stmt = con.prepareStatement(checkUserExists);
			stmt.setString(1, userPojo.getEmail());

			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				oldPwd = rs.getString("password");
				newPwd = cryptoUtil.encrypt(secretPwdKey, userPojo.getPassword());
				// Both sides are ciphertexts made with the same key; a null stored password never
				// matches.
				if (oldPwd != null && oldPwd.equals(newPwd)) {
					String clientID = rs.getString("clientId");
					String email = rs.getString("email");
					String updateDeviceId = "Update `app_users` SET `device_id`=? where `email` = ?";
					stmt = con.prepareStatement(updateDeviceId);
					stmt.setString(1, userPojo.getDeviceID());
					stmt.setString(2, userPojo.getEmail());

					stmt.executeUpdate();
					stmt.close();

					reLoginResult.setAlreadyRegistered(false);
					reLoginResult.setStatus(true);
					reLoginResult.setClientID(clientID);
					reLoginResult.setEmail(email);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			reLoginResult.setAlreadyRegistered(false);
			reLoginResult.setStatus(false);
			logger.error("Error while registering new App user: " + userPojo);
			logger.error(e.getMessage());
		}
		return reLoginResult;
	}

	/**
	 * Registers an admin-side user in users. Unlike registerNewAppUser, it does not check that the
	 * client id exists. An existing email gives alreadyRegistered true and status false; only a
	 * completed insert sets status true.
	 */
	public RegistrationResponse registerNewUser(UserPojo userPojo) {

		RegistrationResponse registerUserResult = new RegistrationResponse();
		try {

			String checkUserExists = "SELECT * FROM `users` where `email`=?";
			PreparedStatement stmt = con.prepareStatement(checkUserExists);
			stmt.setString(1, userPojo.getEmail());

			ResultSet userCheckRs = stmt.executeQuery();
			if (userCheckRs.next()) {
				registerUserResult.setAlreadyRegistered(true);
				registerUserResult.setStatus(false);
				logger.info("Already registered User:" + userPojo.getEmail());
				return registerUserResult;
			}

			String insertNewRegisteredCust = "INSERT INTO `users` (`name`, `email`, `password`,`clientid`) VALUES ( ?, ?, ?, ?);";
			stmt = con.prepareStatement(insertNewRegisteredCust);
			stmt.setString(1, userPojo.getName());
			stmt.setString(2, userPojo.getEmail());
			stmt.setString(3, cryptoUtil.encrypt(secretPwdKey, userPojo.getPassword()));
			stmt.setString(4, userPojo.getClientID());

			logger.debug("Statement = " + insertNewRegisteredCust);

			stmt.executeUpdate();
			stmt.close();
			registerUserResult.setStatus(true);
			registerUserResult.setAlreadyRegistered(false);
			logger.info("Registered User :" + userPojo.getName() + " , email: " + userPojo.getEmail());

		} catch (Exception e) {
			e.printStackTrace();
			registerUserResult.setStatus(false);
			registerUserResult.setAlreadyRegistered(false);
			logger.error("Error while registering new Admin user: " + userPojo);
			logger.error(e.getMessage());
		}
		return registerUserResult;
	}

	/**
	 * Stores a random token with the email in live_tokens and returns it. The UUID is returned
	 * even when the insert fails and is only logged, and in that case checkToken will not find it.
	 */
	public UUID getNewUUID(String email) {
		UUID uuid = UUID.randomUUID();
		try {
			String insertQuery = "INSERT INTO `live_tokens` (`token`, `email`) VALUES (?, ?)";
			PreparedStatement stmt = con.prepareStatement(insertQuery);

			stmt.setString(1, uuid.toString());
			stmt.setString(2, email);

			stmt.executeUpdate();
			stmt.close();

		} catch (Exception e) {
			logger.error("Error while generating new UUID");
			logger.error("Failed", e);
		}

		return uuid;

	}

	/**
	 * Reads the token's age in whole hours, as computed by MySQL's TIMESTAMPDIFF, together with
	 * its email. An unknown token leaves the result as constructed. The email is filled in even
	 * when the token has expired.
	 */
	public TokenValidationResult checkToken(String uuid) {
		TokenValidationResult tokenValidationResult = new TokenValidationResult();

		try {

			String selectQuery = "select TIMESTAMPDIFF(HOUR, createdDate, CURRENT_TIMESTAMP), `email` from live_tokens where token = ?";
			PreparedStatement stmt = con.prepareStatement(selectQuery);

			stmt.setString(1, uuid);
			ResultSet rs = stmt.executeQuery();

			if (rs.next()) {

				int hours = rs.getInt(1);
				tokenValidationResult.setEmail(rs.getString(2));

				// TIMESTAMPDIFF truncates, so a token 6h59m old gives 6 and is still valid, while
				// one 7h old gives 7 and is deleted and reported absent.
				if (hours > 6) {
					tokenValidationResult.setPresent(false);
					deleteTokens(uuid);
				} else {
					tokenValidationResult.setPresent(true);
				}

			}
			stmt.close();

		} catch (Exception e) {
			logger.error("Error while checking token: " + uuid);
			logger.error("Failed", e);
		}

		return tokenValidationResult;
	}

	/**
	 * Returns an empty UserPojo when the email is unknown or the query fails. The id is set to ""
	 * because app_users rows are looked up by email, not id.
	 */
	public UserPojo getAppUserFromEmail(String email) {
		UserPojo userPojo = new UserPojo();

		try {

			String selectQuery = "select `name`,`email`, `clientid`,`device_id` from `app_users` where email = ?";
			PreparedStatement stmt = con.prepareStatement(selectQuery);

			stmt.setString(1, email);

			ResultSet rs = stmt.executeQuery();

			if (rs.next()) {
				userPojo.setName(rs.getString("name"));
				userPojo.setClientID(rs.getString("clientid"));
				userPojo.setDeviceID(rs.getString("device_id"));
				userPojo.setEmail(rs.getString("email"));
				userPojo.setId("");

			}

			stmt.close();

		} catch (Exception e) {
			logger.error("Error while getting App user info: " + email);
			logger.error("Failed", e);
		}

		return userPojo;
	}

	/**
	 * Same lookup against users, which has a numeric id but no device; the device id is set to ""
	 * so the returned object has no null there.
	 */
	public UserPojo getUserFromEmail(String email) {
		UserPojo userPojo = new UserPojo();

		try {

			String selectQuery = "select `name`,`email`, `clientid`,`id` from `users` where email = ?";
			PreparedStatement stmt = con.prepareStatement(selectQuery);

			stmt.setString(1, email);

			ResultSet rs = stmt.executeQuery();

			if (rs.next()) {
				userPojo.setName(rs.getString("name"));
				userPojo.setClientID(rs.getString("clientid"));
				userPojo.setId(rs.getString("id"));
				userPojo.setEmail(rs.getString("email"));
				userPojo.setDeviceID("");
			}

			stmt.close();

		} catch (Exception e) {
			logger.error("Error while getting App user info: " + email);
			logger.error("Failed", e);
		}

		return userPojo;
	}

	/**
	 * Removes the token row. checkToken calls this for expired tokens; a missing token simply
	 * deletes nothing.
	 */
	public void deleteTokens(String uuid) {
		try {
			String deleteQuery = "DELETE FROM `live_tokens` WHERE token=?";
			PreparedStatement stmt = con.prepareStatement(deleteQuery);

			stmt.setString(1, uuid);

			stmt.executeUpdate();
			stmt.close();
			logger.debug("Deleted token: " + uuid);
		} catch (Exception e) {
			logger.error("Error while deleting token: " + uuid);
			logger.error(e.getMessage());
		}
	}

	/**
	 * Only unblocked users (blocked = 0) are considered. An unknown email, a wrong password and an
	 * exception all end in the same E106 response, so a caller cannot tell them apart. Ciphertexts
	 * are compared ignoring case.
	 */
	public LoginResponse authorizeUser(String username, String password) {
		try {
			String userSearchQuery = "SELECT id, email, password, clientid from `users` where email=? AND blocked = 0";
			PreparedStatement stmt = con.prepareStatement(userSearchQuery);
			stmt.setString(1, username);

			System.out.println(userSearchQuery);
			ResultSet rs = stmt.executeQuery();

			if (!rs.next()) {
				rs.close();
				stmt.close();
				logger.debug("Failed to log in app-user: Username/Password incorrect:" + username);
				return new LoginResponse(false, null, null, null, "Username/Password incorrect",
						ErrorCodes.E106.name());
			} else {

				String retrievedPwd = rs.getString("password");
				String clientID = rs.getString("clientid");
				String email = rs.getString("email");

				logger.debug("Authorized user: " + username);

				String encryptedIncomingPwd = cryptoUtil.encrypt(secretPwdKey, password);

				// A wrong password skips this block and falls through to the final E106 return
				// below the try.
				if (encryptedIncomingPwd.equalsIgnoreCase(retrievedPwd)) {
					rs.close();
					stmt.close();
					logger.info("Successfully logged in App-user:" + username);
					return new LoginResponse(true, email, null, clientID, "Successfully logged in!",
							ErrorCodes.E000.name());
				}
			}

		} catch (Exception e) {
			logger.error("Error while authorizing new Admin user: " + username);
			logger.error(e.getMessage());
		}

		logger.debug("Failed to log in app-user: Username/Password incorrect:" + username);
		return new LoginResponse(false, null, null, null, "Username/Password incorrect", ErrorCodes.E106.name());

	}

	/**
	 * Checks the app user's password and then binds the login to one device. If no device is
	 * stored, the caller's device is saved and the login succeeds. If the same device is stored
	 * (ignoring case), the login succeeds. If a different device is stored, the result is E102,
	 * carrying the email and client id so the caller can offer to re-register. clientID is
	 * declared outside the try so that a wrong password still returns it in the final response.
	 */
	public LoginResponse authorizeAppUser(String email, String password, String deviceId) {
		String clientID = null;
		try {
			String userSearchQuery = "SELECT email,password,device_id,clientId from `app_users` where email=? AND blocked = 0";
			PreparedStatement stmt = con.prepareStatement(userSearchQuery);
			stmt.setString(1, email);

			System.out.println(userSearchQuery);

			ResultSet rs = stmt.executeQuery();

			if (!rs.next()) {
				rs.close();
				stmt.close();
				logger.debug("Failed to log in app-user: Username/Password incorrect:" + email);
				return new LoginResponse(false, null, null, clientID, "Username/Password incorrect",
						ErrorCodes.E106.name());
			} else {

				String retrievedPwd = rs.getString("password");
				email = rs.getString("email");
				String fetchedDeviceId = rs.getString("device_id");
				clientID = rs.getString("clientId");

				String encryptedIncomingPwd = cryptoUtil.encrypt(secretPwdKey, password);

				if (encryptedIncomingPwd.equalsIgnoreCase(retrievedPwd)) {
					rs.close();
					stmt.close();
					logger.info("Successfully logged in App-user:" + email);
					// A null device_id is what logOffAppUser leaves behind, so the first login
					// after logging off claims the account for this device.
					if (fetchedDeviceId == null) {
						// Update ID
						String updateAppUser = "update app_users SET device_id= ? where email=?";
						stmt = con.prepareStatement(updateAppUser);
						stmt.setString(1, deviceId);
						stmt.setString(2, email);

						stmt.executeUpdate();

					} else {
						if (!fetchedDeviceId.equalsIgnoreCase(deviceId)) {
							// Return that user is logged in on another device, please de-register there to
							// login here
							rs.close();
							stmt.close();
							logger.debug(
									"Failed to log in app-user: You are logged in on another device!:" + email);
							return new LoginResponse(false, email, null, clientID,
									"You are logged in on another device! Do you want to de-register the old device and register with the new device",
									ErrorCodes.E102.name());
						}
					}

					logger.debug("Authorized App user: " + email);

					return new LoginResponse(true, email, null, clientID, "Successfully logged in!",
							ErrorCodes.E000.name());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error while authorizing app-user: " + email);
			logger.error(e.getMessage());
		}
		logger.debug("Failed to log in user: Username/Password incorrect:" + email);
		return new LoginResponse(false, null, null, clientID, "Username/Password incorrect", ErrorCodes.E106.name());

	}

	/**
	 * Clears device_id so that the next authorizeAppUser call binds whichever device logs in.
	 */
	public void logOffAppUser(String email) {
		try {

			String logOffQuery = "update app_users SET device_id=null where email=?";
			PreparedStatement stmt;
			stmt = con.prepareStatement(logOffQuery);
			stmt.setString(1, email);

			stmt.executeUpdate();
			stmt.close();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error while logging off user:" + email);
			logger.error("Failed", e);
		}
		logger.debug("Success: logging off user:" + email);
	}

	/**
	 * Returns the customer's orders, newest first by gendate. Integer flag columns are turned into
	 * booleans through PatternUtil, and displayDate is returned as a timestamp string. Only
	 * SQLException is caught; in that case the orders read so far are returned.
	 */
	public List<CodePojo> getAllOrders(String userId) {
		List<CodePojo> orders = new ArrayList<>();
		try {
			String orderSearchQuery = "SELECT prodid, prodtype, gendate, codemaxvalue, orderno, extras, name, displayDate, isBoxOrder, is2SV, extProdid, extProdType, extSKUID, extExtras from `orders` WHERE customerid = ? "
					+ " ORDER BY `gendate` DESC";

			PreparedStatement stmt;

			stmt = con.prepareStatement(orderSearchQuery);
			stmt.setInt(1, Integer.valueOf(userId));

			System.out.println(orderSearchQuery);

			ResultSet rs = stmt.executeQuery();

			while (rs.next()) {
				CodePojo order = new CodePojo();
				order.setProductID(rs.getString("prodid"));
				order.setProductType(rs.getString("prodtype"));
				order.setDate(rs.getLong("gendate"));
				order.setExtProductID(rs.getString("extProdid"));
				order.setExtProductType(rs.getString("extProdType"));
				order.setExtSKUID(rs.getString("extSKUID"));
				order.setExtExtras(rs.getString("extExtras"));
				order.setRequestedAmount(rs.getLong("codemaxvalue"));
				order.setOrderNo(UUID.fromString(rs.getString("orderno")));
				order.setExtras(rs.getString("extras"));
				order.setName(rs.getString("name"));
				order.setBoxOrder(PatternUtil.isY_or_YES_or_1_or_TRUE_INT(rs.getInt("isBoxOrder")));
				order.set2SV(PatternUtil.isY_or_YES_or_1_or_TRUE_INT(rs.getInt("is2SV")));
				order.setDisplayDate(rs.getTimestamp("displayDate").toString());

				logger.debug(order);
				orders.add(order);
			}
			stmt.close();

		} catch (SQLException e) {
			e.printStackTrace();
			logger.error("Error while getting orders, user: " + userId);
			logger.error(e.getMessage());
		}
		logger.debug("Successfully fetched all orders for user: " + userId);
		return orders;
	}

	/**
	 * The customer id is part of the WHERE clause, so an order owned by someone else is reported
	 * exactly like a missing one. The OrderNotFoundException thrown when no row matches is not a
	 * SQLException, so it passes straight out of the catch below. A SQL error is converted into
	 * the same exception.
	 */
	public CodePojo getOrder(String userId, String orderId) throws OrderNotFoundException {
		CodePojo order = new CodePojo();
		try {
			String orderSearchQuery = "SELECT prodid, prodtype, gendate, codemaxvalue, orderno ,extras, name, displayDate, isBoxOrder, is2SV "
					+ ", extProdid, extProdType, extSKUID, extExtras from `orders` where orderno =? AND customerid = ? ";

			PreparedStatement stmt;

			stmt = con.prepareStatement(orderSearchQuery);
			stmt.setString(1, orderId);
			stmt.setInt(2, Integer.valueOf(userId));

			System.out.println(orderSearchQuery);

			ResultSet rs = stmt.executeQuery();

			if (!rs.next()) {
				throw new OrderNotFoundException("Order ID: " + orderId + " is not available");
			} else {
				order.setProductID(rs.getString("prodid"));
				order.setProductType(rs.getString("prodtype"));
				order.setDate(rs.getLong("gendate"));
				order.setExtProductID(rs.getString("extProdid"));
				order.setExtProductType(rs.getString("extProdType"));
				order.setExtSKUID(rs.getString("extSKUID"));
				order.setExtExtras(rs.getString("extExtras"));
				order.setRequestedAmount(rs.getLong("codemaxvalue"));
				order.setOrderNo(UUID.fromString(rs.getString("orderno")));
				order.setExtras(rs.getString("extras"));
				order.setName(rs.getString("name"));
				order.setBoxOrder(PatternUtil.isY_or_YES_or_1_or_TRUE_INT(rs.getInt("isBoxOrder")));
				order.set2SV(PatternUtil.isY_or_YES_or_1_or_TRUE_INT(rs.getInt("is2SV")));
				order.setDisplayDate(rs.getTimestamp("displayDate").toString());
			}

			logger.debug(order);

		} catch (SQLException e) {
			e.printStackTrace();
			logger.error("Error while getting order, user: " + userId);
			logger.error(e.getMessage());
			throw new OrderNotFoundException("Order ID: " + orderId + " is not available");
		}
		logger.debug("Successfully fetched order: " + orderId + " for user: " + userId);
		return order;
	}

	/**
	 * Builds one CodeDetail per scans row of the order. Each "|"-separated coord entry becomes a
	 * Place named Place1, Place2 and so on, with its fake flag taken from the part after ":".
	 * Example: "12.2,17.3:0|0.0,0.0:1" gives Place1 at (12.2, 17.3) not fake and Place2 at (0.0,
	 * 0.0) fake. A null or empty coord column gives a code with no places.
	 */
	public OrderDetail getOrderCoordinates(String orderNo) {
		OrderDetail orderDetail = new OrderDetail();
		List<CodeDetail> codeDetails = new ArrayList<>();
		String locName = "Place";
		try {
			String codeScanQuery = "SELECT `code`,`coord` from `scans` where orderno = ?";

			PreparedStatement stmt;

			stmt = con.prepareStatement(codeScanQuery);
			stmt.setString(1, orderNo);

			System.out.println(codeScanQuery);

			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				// Declared inside the loop, so place numbering restarts at 1 for each code.
				int i = 1;
				CodeDetail codeDetail = new CodeDetail();
				List<Place> places = new ArrayList<>();
				String code = rs.getString("code");
				String coords = rs.getString("coord");
				codeDetail.setCode(code);

				// Entries look like "lat,long:fakeFlag" separated by "|"
				if (coords != null && !coords.isEmpty()) {
					String[] coordsArray = coords.split("\\|");

					for (int j = 0; j < coordsArray.length; j++) {
						Place place = new Place();
						String[] scanType = coordsArray[j].split(":");
						String[] latlong = scanType[0].split(",");
						try {
							place.setLocation(new Location(Double.valueOf(latlong[0]), Double.valueOf(latlong[1])));
						} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
							// A scan sent with a latitude or longitude that is not a number has no place
							logger.error("Skipping malformed coordinates of code " + code + ": " + coordsArray[j]);
							// Skipping before the name is assigned means skipped entries use up no
							// number, so names stay consecutive.
							continue;
						}
						place.setName(locName + (i++));
						place.setFake(scanType[1].equalsIgnoreCase("1"));
						places.add(place);

					}
				}


				codeDetail.setPlaces(places);
				codeDetails.add(codeDetail);

			}

			orderDetail.setCodeDetails(codeDetails);

		} catch (SQLException e) {
			e.printStackTrace();
			logger.error("Error while getting Codes: " + orderNo);
			logger.error(e.getMessage());
		}

		return orderDetail;

	}

	/**
	 * Returns true when the company table has a row with this client id; a SQL error returns
	 * false.
	 */
	public boolean checkClientID(String clientID) {


		boolean isPresent = false;
		try {
			String clientIDQuery = "SELECT `code` from `company` where clientid = ?";

			PreparedStatement stmt;

			stmt = con.prepareStatement(clientIDQuery);
			stmt.setString(1, clientID);

			System.out.println(clientIDQuery);

			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				isPresent = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			logger.error("Error while getting code from company using client ID: " + clientID);
			logger.error(e.getMessage());
		}
		return isPresent;
	}

	/**
	 * Fetches the scans row for this code within the order carried by findResult. The coord and
	 * email columns are returned as the raw "|"-joined strings. No row leaves an empty
	 * SearchCodeDetail.
	 */
	public SearchCodeDetail getSearchedCodeDetails(String code, FindResult findResult) {
		SearchCodeDetail searchCodeDetail = new SearchCodeDetail();
		try {
			String getCodeScanDetails = "Select `code`,`coord` , `owner_coord` , `emails` , `owner_email`  ,`scancount` , `deviceID` , `valid_scans` , `fake_scans`  from `scans` where code=? AND orderno = ?";
			PreparedStatement stmt = con.prepareStatement(getCodeScanDetails);

			stmt.setString(1, code);
			stmt.setString(2, findResult.getCodeRequestPojo().getOrderNo().toString());

			System.out.println(getCodeScanDetails);

			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				searchCodeDetail.setCode(rs.getString("code"));
				searchCodeDetail.setListOfCoords(rs.getString("coord"));
				searchCodeDetail.setOwnerCoords(rs.getString("owner_coord"));
				searchCodeDetail.setListOfEmails(rs.getString("emails"));
				searchCodeDetail.setOwnerEmail(rs.getString("owner_email"));
				searchCodeDetail.setScanCount(rs.getString("scancount"));
				searchCodeDetail.setOwnerDeviceID(rs.getString("deviceID"));
				searchCodeDetail.setValidScans(rs.getString("valid_scans"));
				searchCodeDetail.setFakeScans(rs.getString("fake_scans"));

				logger.debug("Printing searched code details: " + searchCodeDetail);
			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error while fetching ID scan count: " + code);
			logger.error(e.getMessage());
		}
		return searchCodeDetail;
	}

	/**
	 * Runs one SUM query per order through getValidAndInvalidScans, so the number of queries grows
	 * with the number of orders.
	 */
	public List<DashboardOrder> fillUpWebDashboardOrderList(List<CodePojo> orders){
		List<DashboardOrder> dashboardOrders = new ArrayList<>();

		for(CodePojo order:orders){
			DashboardOrder dashboardOrder = new DashboardOrder(order);
			dashboardOrder = getValidAndInvalidScans(dashboardOrder);
			dashboardOrders.add(dashboardOrder);

		}
		return  dashboardOrders;
	}

	/**
	 * Totals valid_scans and fake_scans over every scanned code of the order. With no scans rows,
	 * SUM yields SQL NULL, which getInt reads as 0. A failure also leaves both counts at 0, so
	 * errors look like an order with no scans.
	 */
	public DashboardOrder getValidAndInvalidScans(DashboardOrder dashboardOrder) {
		int validScans = 0;
		int fakeScans = 0;
		try {

			String getValidScanCount = "Select SUM(valid_scans) as valid_sum, SUM(fake_scans) as fake_sum from `scans` WHERE orderno = ?";
			PreparedStatement stmt = con.prepareStatement(getValidScanCount);
			stmt.setString(1, dashboardOrder.getOrderNo().toString());
			System.out.println(getValidScanCount);
			logger.debug(getValidScanCount);

			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				validScans = rs.getInt("valid_sum");
				fakeScans = rs.getInt("fake_sum");
			}
			stmt.close();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error while fetching valid and fake scans: " + dashboardOrder.getOrderNo());
			logger.error(e.getMessage());
		}

		dashboardOrder.setValidScans(validScans);
		dashboardOrder.setFakeScans(fakeScans);

		return dashboardOrder;
	}

	/**
	 * Records a valid scan as an upsert into scans. The first insert sets coord to "lat,long:0",
	 * owner_coord to "lat,long", emails to the scanner's email and both counts to 1. When the
	 * insert hits an existing key, coord and emails get "|"-prefixed entries appended, both counts
	 * go up by one, and owner_coord stays unchanged. Example: scans at 12.2,17.3 and then
	 * 13.0,18.0 leave coord "12.2,17.3:0|13.0,18.0:0".
	 */
	public void updateCodeScanCoord(SearchRequest searchRequest, FindResult findResult, String email) {

		try {
			String coords;
			if (searchRequest.getLatitude() != null && searchRequest.getLongitude() != null
					&& !searchRequest.getLatitude().isEmpty() && !searchRequest.getLongitude().isEmpty()) {
				coords = searchRequest.getLatitude() + "," + searchRequest.getLongitude();			
			} else {
				// A scan without both coordinates is stored at 0.0,0.0, so getOrderCoordinates
				// still finds a parseable entry.
				coords = "0.0,0.0";
			}
			String insertCodeScanCoord = "INSERT INTO `scans` (`customerid`, `orderno`,`code`,`coord`, `owner_coord`, `emails` , `scancount`,  `valid_scans`) values (?,?,?,?,?,?,1,1) on duplicate key  update `coord` = CONCAT(`coord`,?) "
					+ " ,  emails = CONCAT(`emails`,?) ,`scancount` = `scancount` + 1 ,`valid_scans` = `valid_scans` + 1 ";
			
			String coordsWithFakeInfo = coords + ":0";

			PreparedStatement stmt = con.prepareStatement(insertCodeScanCoord);

			stmt.setInt(1, Integer.valueOf(findResult.getCodeRequestPojo().getCustomerID()));
			stmt.setString(2, findResult.getCodeRequestPojo().getOrderNo().toString());
			stmt.setString(3, searchRequest.getId());
			stmt.setString(4, coordsWithFakeInfo);
			stmt.setString(5, coords);
			stmt.setString(6, email);
			stmt.setString(7, "|" + coordsWithFakeInfo);
			stmt.setString(8, "|" + email);

			System.out.println(stmt.toString());

			logger.info(stmt.toString());

			stmt.executeUpdate();
			stmt.close();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error updating count of the code search:" + searchRequest.getId());
			logger.error(e.getMessage());
		}
	}

	/**
	 * Runs the same upsert with the same bindings as updateCodeScanCoord.
	 */
	public void updateCodeScanCoordInv(SearchRequest searchRequest, FindResult findResult, String email) {
		try {
			String coords;
			if (searchRequest.getLatitude() != null && searchRequest.getLongitude() != null
					&& !searchRequest.getLatitude().isEmpty() && !searchRequest.getLongitude().isEmpty()) {
				coords = searchRequest.getLatitude() + "," + searchRequest.getLongitude();
			} else {
				coords = "0.0,0.0";
			}
			String insertCodeScanCoord = "INSERT INTO `scans` (`customerid`, `orderno`, `code`,`coord`,`owner_coord`, `emails` , `scancount`,  `valid_scans`) values (?,?,?,?,?,?,1,1) on duplicate key  update `coord` = CONCAT(`coord`,?) "
					+ " ,  emails = CONCAT(`emails`,?) ,`scancount` = `scancount` + 1 ,`valid_scans` = `valid_scans` + 1 ";
			
			String coordsWithFakeInfo = coords + ":0";

			PreparedStatement stmt = con.prepareStatement(insertCodeScanCoord);

			stmt.setInt(1, Integer.valueOf(findResult.getCodeRequestPojo().getCustomerID()));
			stmt.setString(2, findResult.getCodeRequestPojo().getOrderNo().toString());
			stmt.setString(3, searchRequest.getId());
			stmt.setString(4, coordsWithFakeInfo);
			stmt.setString(5, coords);
			stmt.setString(6, email);
			stmt.setString(7, "|" + coordsWithFakeInfo);
			stmt.setString(8, "|" + email);

			System.out.println(stmt.toString());

			logger.info(stmt.toString());

			stmt.executeUpdate();
			stmt.close();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error updating count of the code search:" + searchRequest.getId());
			logger.error(e.getMessage());
		}
	}

	/**
	 * Like updateCodeScanCoord, but it also records the scanner as owner. The insert sets
	 * owner_email and deviceID, and the duplicate-key branch overwrites owner_coord, owner_email
	 * and deviceID with the current scan. The latest locking scan therefore becomes the owner.
	 * Parameters 9 to 13 fill the ON DUPLICATE KEY clause in its column order.
	 */
	public void updateCodeScanCoordLockCode(SearchRequest searchRequest, FindResult findResult, String email) {
		try {
			String coords;
			if (searchRequest.getLatitude() != null && searchRequest.getLongitude() != null
					&& !searchRequest.getLatitude().isEmpty() && !searchRequest.getLongitude().isEmpty()) {
				coords = searchRequest.getLatitude() + "," + searchRequest.getLongitude();
			} else {
				coords = "0.0,0.0";
			}
			String coordsWithFakeInfo = coords + ":0";
			String insertCodeScanCoord = "INSERT INTO `scans` (`customerid`, `orderno`, `code`,`coord`, `owner_coord`, `emails` ,`owner_email`, `deviceID`, `scancount`, `valid_scans`) values (?,?,?,?,?,?,?,?,1,1) on duplicate key  update `coord` = CONCAT(`coord`,?) "
					+ ", `owner_coord` = ? , "
					+ " emails = CONCAT(`emails`,?) , `owner_email` = ?,`scancount` = `scancount` + 1 ,`deviceID` = ? ,`valid_scans` = `valid_scans` + 1 ";

			PreparedStatement stmt = con.prepareStatement(insertCodeScanCoord);

			stmt.setInt(1, Integer.valueOf(findResult.getCodeRequestPojo().getCustomerID()));
			stmt.setString(2, findResult.getCodeRequestPojo().getOrderNo().toString());
			stmt.setString(3, searchRequest.getId());
			stmt.setString(4, coordsWithFakeInfo);
			stmt.setString(5, coords);
			stmt.setString(6, email);
			stmt.setString(7, email);
			stmt.setString(8, searchRequest.getDeviceID());
			stmt.setString(9, "|" + coordsWithFakeInfo);
			stmt.setString(10, coords);
			stmt.setString(11, "|" + email);
			stmt.setString(12, email);
			stmt.setString(13, searchRequest.getDeviceID());

			System.out.println(stmt.toString());

			logger.info(stmt.toString());

			stmt.executeUpdate();
			stmt.close();

		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error updating count of the code search:" + searchRequest.getId());
			logger.error(e.getMessage());
		}

	}

	/**
	 * Records a scan judged fake. The entry carries flag ":1", so getOrderCoordinates marks it as
	 * fake, and fake_scans goes up instead of valid_scans. This is a plain UPDATE, so nothing is
	 * recorded when no scans row exists yet for this code and order.
	 */
	public void updateCodeScanCoordFakeScan(SearchRequest searchRequest, FindResult findResult, String email) {
		try {
			String coords;
			if (searchRequest.getLatitude() != null && searchRequest.getLongitude() != null
					&& !searchRequest.getLatitude().isEmpty() && !searchRequest.getLongitude().isEmpty()) {
				coords = searchRequest.getLatitude() + "," + searchRequest.getLongitude();
			} else {
				coords = "0.0,0.0";
			}
			String coordsWithFakeInfo = coords + ":1";

			String updateFakeScanQuery = "UPDATE  `scans` SET `coord` = CONCAT(`coord`,?) "
					+ ",  emails = CONCAT(`emails`,?), `scancount` = `scancount` + 1 ,`fake_scans` = `fake_scans` + 1  where `code` = ?  AND orderno = ? ";
			PreparedStatement stmt = con.prepareStatement(updateFakeScanQuery);

			stmt.setString(1, "|" + coordsWithFakeInfo);
			stmt.setString(2, "|" + email);
			stmt.setString(3, searchRequest.getId());
			stmt.setString(4, findResult.getCodeRequestPojo().getOrderNo().toString());


			System.out.println(stmt.toString());

			logger.info(stmt.toString());

			stmt.executeUpdate();
			stmt.close();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error updating count of the code search:" + searchRequest.getId());
			logger.error(e.getMessage());
		}
	}

	/**
	 * Stores a user's fake-product report; latitude and longitude are kept as the strings the
	 * client sent.
	 */
	public void insertReportFake(ReportSearch reportSearch) {
		try {
			String insertReportFakeQuery = "INSERT INTO `reportfake` (`code`, `device_id`, `name`, `shopname`, `landmark`, `comments`, `latitude`, `longitude`, `email`)"
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

			PreparedStatement stmt = con.prepareStatement(insertReportFakeQuery);

			stmt.setString(1, reportSearch.getId());
			stmt.setString(2, reportSearch.getDeviceID());
			stmt.setString(3, reportSearch.getProductName());
			stmt.setString(4, reportSearch.getShopName());
			stmt.setString(5, reportSearch.getLandmark());
			stmt.setString(6, reportSearch.getComments());
			stmt.setString(7, reportSearch.getLatitude());
			stmt.setString(8, reportSearch.getLongitude());
			stmt.setString(9, reportSearch.getEmail());

			System.out.println(stmt.toString());

			logger.info(stmt.toString());

			stmt.executeUpdate();
			stmt.close();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error inserting reportfake record:" + reportSearch.toString());
			logger.error(e.getMessage());
		}
	}


	/**
	 * Returns the order's CSV file links keyed 0 to 9. If the order is already marked as
	 * generated, the stored "|"-joined list is split and returned. Otherwise the codes table is
	 * split into ten files on a thread pool, the list is stored on the order, and the table is
	 * dropped. An error during the first check only falls through to generation.
	 */
	public Map<Integer, String> readAndGenerateFiles(String userId, String orderId) throws OrderNotFoundException {

		// HashMap with Integers and corresponding file paths
		Map<Integer, String> mapOfFileLinks = new HashMap<>();

		try {
			// Check if file has already been generated, if it has, don't regen. Else,
			// generate

			String getMapOfFiles = "Select `mapoffiles` from `orders` where orderno=? AND customerid = ? AND isfilegenerated = 1";

			PreparedStatement checkStmt = con.prepareStatement(getMapOfFiles);
			checkStmt.setString(1, orderId);
			checkStmt.setInt(2, Integer.valueOf(userId));

			System.out.println(getMapOfFiles);

			ResultSet checkRs = checkStmt.executeQuery();

			if (checkRs.next()) {
				String mapOfFiles = checkRs.getString(1);
				// The stored list ends with "|"; String.split drops trailing empty strings, so no
				// empty link is added.
				String[] listOflinks = mapOfFiles.split("\\|");

				int i = 0;
				for (String link : listOflinks)
					mapOfFileLinks.put(i++, link);
				checkRs.close();
				checkStmt.close();

				return mapOfFileLinks;
			}

		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		// If file has not been generated, generate it

		CodePojo order = getOrder(userId, orderId);

		int countOfIds = 0;
		// Used both as the number of files and as the pool size, so each file gets its own thread.
		int divisor = 10;


		ExecutorService executor = Executors.newFixedThreadPool(divisor);
		AtomicBoolean failed = new AtomicBoolean();
		String dirPath = "";
		String tableName = codesTableName(userId, order.getProductID(), order.getProductType(), order.getDate());

		try {
			PreparedStatement stmt = con.prepareStatement("SELECT COUNT(*) FROM " + tableName);
			ResultSet rs = stmt.executeQuery();

			if (rs.next()) {
				countOfIds = rs.getInt(1);
			}

			// The codes are split into divisor files of equal size, one thread per file; the last
			// file also takes the remainder
			int dividedAmount = countOfIds / divisor;
			dirPath = "./Codes/" + orderId;
			File writeFile = new File(dirPath);
			writeFile.mkdirs();

			for (int i = 0; i < divisor; i++) {
				// Example with 1005 codes: dividedAmount is 100, files 0 to 8 take 100 rows at
				// offsets 0 to 800, and file 9 takes 1005 - 900 = 105 rows from offset 900.
				int limit = (i == divisor - 1) ? countOfIds - i * dividedAmount : dividedAmount;

				executor.execute(new GenerateFileFromTable(limit, i * dividedAmount, tableName, orderId, failed));
				// The link uses offset + limit, the same value GenerateFileFromTable uses as the
				// file name, so in the example above the links run "/100.csv" to "/900.csv" and
				// end with "/1005.csv".
				mapOfFileLinks.put(i, "/" + ((i * dividedAmount) + limit) + ".csv");
			}

			// shutdown() followed by an unbounded wait makes every file finish before the order is
			// marked generated and the table is dropped. An interrupt is only printed, and the
			// steps continue.
			executor.shutdown();
			try {
				executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Keep the codes table when a file could not be written
			if (failed.get()) {
				// Caught by the handler below and rethrown as OrderNotFoundException.
				// isfilegenerated stays 0, so the next call regenerates the files from the table
				// that was kept.
				throw new Exception("Could not write the files of order: " + orderId);
			}

			// Update Map to Order
			String updateOrderDownloadInfo = "UPDATE `orders` SET isfilegenerated=1, mapoffiles=? WHERE orderno=? AND customerid = ? ";
			stmt = con.prepareStatement(updateOrderDownloadInfo);

			// Builds a string in which every link is followed by "|", for example
			// "/100.csv|/200.csv|...|/1005.csv|"; the cached branch above splits it back into
			// links.
			StringBuilder listOfFiles = new StringBuilder();
			for (Integer key : mapOfFileLinks.keySet()) {
				listOfFiles.append(mapOfFileLinks.get(key));
				listOfFiles.append("|");

			}

			stmt.setString(1, listOfFiles.toString());
			stmt.setString(2, orderId);
			stmt.setInt(3, Integer.valueOf(userId));

			System.out.println(stmt.toString());

			stmt.executeUpdate();
			stmt.close();

			// Delete table after generating all the files

			String deleteCodesTable = "DROP TABLE IF EXISTS " + tableName;

			stmt = con.prepareStatement(deleteCodesTable);

			System.out.println(deleteCodesTable);

			stmt.executeUpdate();
			stmt.close();

			logger.debug(" Deleted table of codes for user: " + userId);

			return mapOfFileLinks;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			throw new OrderNotFoundException("Order ID: " + orderId + " is not available");
		}

	}

	/**
	 * Worker that copies one LIMIT/OFFSET slice of the codes table into a CSV file, one code per
	 * line. It runs on the pool in readAndGenerateFiles and uses the outer class's shared
	 * connection. Any failure sets the shared flag, which stops the order from being marked
	 * generated.
	 */
	private class GenerateFileFromTable implements Runnable {

		long limit;
		long offset;
		String tableName;
		String orderId;
		AtomicBoolean failed;

		public GenerateFileFromTable(long limit, long offset, String tableName, String orderId, AtomicBoolean failed) {

			this.limit = limit;
			this.offset = offset;
			this.tableName = tableName;
			this.orderId = orderId;
			this.failed = failed;

		}

		@Override
		public void run() {
			try {
				Statement stmt = con.createStatement();
				String query = "SELECT id FROM " + tableName + " LIMIT " + limit + " OFFSET " + offset;
				System.out.println(query);
				logger.debug(query);
				ResultSet rs = stmt.executeQuery(query);
				StringBuilder codeBuilder = new StringBuilder();

				while (rs.next()) {
					codeBuilder.append(rs.getString(1));
					codeBuilder.append("\n");
				}

				// Named by the end index of its slice, for example 900 + 105 gives "1005",
				// matching the link built in readAndGenerateFiles.
				String filename = String.valueOf(offset + limit);
				logger.debug("Filename: " + filename);

				writeCSV(orderId, codeBuilder.toString(), filename);
			} catch (Exception e) {
				failed.set(true);
				logger.error(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the per-order table name, for example ("1009", "16", "20", 20190314201353) gives
	 * "1009_16_20_20190314201353". The parseInt results are discarded; the calls only make any
	 * non-numeric id throw NumberFormatException before the name reaches SQL text.
	 */
	private String codesTableName(String customerID, String productID, String productType, long date) {
		Integer.parseInt(customerID);
		Integer.parseInt(productID);
		Integer.parseInt(productType);
		return customerID + "_" + productID + "_" + productType + "_" + date;
	}

	/**
	 * Writes to ./Codes/<orderId>/<filename>.csv relative to the working directory. The directory
	 * must already exist, and readAndGenerateFiles creates it. PrintWriter replaces any existing
	 * file with that name. Errors are rethrown so the calling worker sets its failure flag.
	 */
	private void writeCSV(String orderId, String content, String filename) throws FileNotFoundException {

		try {
			PrintWriter pw = new PrintWriter("./Codes/" + orderId + "/" + filename + ".csv");
			pw.write(content);
			pw.close();
			System.out.println("Done writing file: " + orderId + "/" + filename + ".csv");
			logger.info("Done writing file: " + orderId + "/" + filename + ".csv");

		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Closes the shared connection if init() opened one. Queries from other methods or threads
	 * after this point fail.
	 */
	public void destroy() {

		try {
			if (con != null)
				con.close();
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Starts a thread that runs a cheap count on users every two hours on the shared connection.
	 * The loop has no exit; the first exception, such as a closed connection, ends the thread for
	 * good after being logged.
	 */
	public void keepConAlive() {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					setName("DB connection keep alive Thread");
					while (true) {

						Statement stmt = con.createStatement();
						String query = "SELECT count(*) from `users`";

						logger.info("Keep Alive query running: " + query);
						stmt.executeQuery(query);

						// 2 hours
						Thread.sleep(7200000);

					}
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
			}
		};
		t.start();
	}

	/**
	 * Manual run: connects with the default settings, builds sample objects, and prints the valid
	 * and fake scan totals for one fixed order number through getValidAndInvalidScans.
	 */
	public static void main(String[] argv) {

		MySQLAdapter mySQLAdapter = new MySQLAdapter();
		mySQLAdapter.init();

		CodeRequestPojo codePojo = new CodeRequestPojo();
		codePojo.setClusterID("002");
		codePojo.setCustomerID("1009");
		codePojo.setProductID("16");
		codePojo.setProductType("20");
		codePojo.setDate(20190314201353L);
		codePojo.setOrderNo(UUID.fromString("0958eadf-2799-4aea-9cbf-46f6cc68c953"));

		new UserPojo("Alex", "alex@mail.example", "<USER_PASSWORD>", "NA",
				UUID.randomUUID().toString());

		SearchRequest searchRequest = new SearchRequest();
		searchRequest.setId("WhJF4dDxh39XQjG6WUjj+6DAeDL7Dxpn5wHrZizqy6Q");
		searchRequest.setLatitude("12.24344254");
		searchRequest.setLongitude("17.3432523");
		searchRequest.setDeviceID("e41d7d37-82f7-4e51-9ed5-8528bcb06254");

		FindResult findResult = new FindResult();
		findResult.setCodeRequestPojo(codePojo);

		ReportSearch reportSearch = new ReportSearch();
		reportSearch.setId(UUID.randomUUID().toString());
		reportSearch.setDeviceID(UUID.randomUUID().toString());
		reportSearch.setEmail("alex4@mail.example");
		reportSearch.setProductName("Colgate 400 gm");
		reportSearch.setShopName("Hacksaw traders");
		reportSearch.setComments("Bought tooth paste here");
		reportSearch.setLatitude("12.344636");
		reportSearch.setLongitude("14.326536");
		reportSearch.setLandmark("Near Banaswadi");

		CodePojo order = new CodePojo(20190202223508L, 1000L, null, "extras", "name", new Date().toString(), false,
				false,
				"GET101", "GET10001", "SKU121", "extabc|extdef");

		DashboardOrder dashboardOrder = new DashboardOrder(order);
		dashboardOrder.setOrderNo(UUID.fromString("0958eadf-2799-4aea-9cbf-46f6cc68c953"));

		try {
			mySQLAdapter.getValidAndInvalidScans(dashboardOrder);
			System.out.println(dashboardOrder);
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

}
