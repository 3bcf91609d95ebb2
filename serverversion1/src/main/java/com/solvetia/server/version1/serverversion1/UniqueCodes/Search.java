/*
 * Checks whether an encrypted code belongs to a known order. It decrypts the code, slices the
 * plain text into fixed-width fields, and compares the trailing count with the order's requested
 * amount from the database. The constructor opens the adapter and find destroys it at the end, so
 * each instance serves a single find. Any failure along the way yields a not-found result instead
 * of an exception.
 */
package com.solvetia.server.version1.serverversion1.UniqueCodes;

import com.solvetia.server.version1.serverversion1.Exceptions.ValueNotFoundException;
import com.solvetia.server.version1.serverversion1.Models.FindResult;
import com.solvetia.server.version1.serverversion1.Util.CryptoUtil;
import com.solvetia.server.version1.serverversion1.pojo.CodePojo;
import com.solvetia.server.version1.serverversion1.pojo.CodeRequestPojo;
import com.solvetia.server.version1.serverversion1.storage.MySQLAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to search for the queryCode in the database
 */
public class Search {

  private CodeRequestPojo codePojo;
  private String decryptedCode;

  private MySQLAdapter mySQLAdapter;
  private CryptoUtil cryptoUtil;
  private String encryptedCode;
  private String secretKey;
  private static Logger logger;

  private CodePojo searchDBResult;


  public Search(String encryptedCode) {
    this.mySQLAdapter = new MySQLAdapter();
    mySQLAdapter.init();

    this.codePojo = new CodeRequestPojo();
    this.cryptoUtil = new CryptoUtil();
    this.encryptedCode = encryptedCode;
    this.secretKey = "SECRET_KEY_PLACEHOLDER";

    logger = LogManager.getLogger();
  }


  /**
   * Used to find the existence of the queryCode in the specific orderNo
   */
  public FindResult find() {
    boolean isPresent = false;

    FindResult findResult = new FindResult();
    findResult.setEncryptedCode(encryptedCode);

    logger.info("Searching for the ID = " + encryptedCode);

    try {
      decryptCode();
      processQueryCode();

      // Only the customer characters, positions 3 to 6, are checked here; an unknown customer
      // leaves status false.
      boolean customerExists = mySQLAdapter.checkIfCustomerExists(codePojo.getCustomerID());

      if (customerExists) {
        searchDBResult =
            mySQLAdapter.searchAndRetrieveCustomerCodeCount(codePojo);

        // Example: for an order of 100 codes, a count of 57 is found and 101 is not; a requested
        // amount of 0 always fails.
        if (searchDBResult.getRequestedAmount() != 0
            && codePojo.getLastCount() <= searchDBResult.getRequestedAmount()) {

          isPresent = true;
          logger.info("Search=" + encryptedCode + ". Found = true");

          // Copies the stored order's number, extras, name, and box and 2SV flags into the
          // returned details.
          codePojo.setOrderNo(searchDBResult.getOrderNo());
          codePojo.setExtras(searchDBResult.getExtras());
          codePojo.setName(searchDBResult.getName());
          codePojo.setBoxOrder(searchDBResult.isBoxOrder());
          codePojo.set2SV(searchDBResult.is2SV());

          findResult.setCodeRequestPojo(codePojo);
        }
      }
    } catch (ValueNotFoundException e) {
      isPresent = false;
      logger.debug("Search=" + encryptedCode + ". Found = false");
      logger.debug("Failed", e);
    } catch (Exception e) {
      isPresent = false;
      logger.info("Search=" + encryptedCode + ". Found = false");
      logger.debug("Failed", e);
    } finally {
      mySQLAdapter.destroy();
    }

    findResult.setStatus(isPresent);

    return findResult;
  }

  /**
   * It decrypts the query code entered by the user
   *
   * @throws Exception
   */
  private void decryptCode() throws Exception {
    decryptedCode = cryptoUtil.decrypt(secretKey, encryptedCode);
  }

  /**
   * The query code is split into variables for logging
   * and further processing.
   */
  private void processQueryCode() {
    // Layout of the decrypted text: 3 cluster characters, 4 customer, 2 product ID, 2 product
    // type, then 14 date characters and a count filling the rest. The text needs at least 26
    // characters, since an empty count fails to parse.
    char[] queryCodeArray = decryptedCode.toCharArray();

    codePojo.setClusterID(String.valueOf(queryCodeArray, 0, 3));
    codePojo.setCustomerID(String.valueOf(queryCodeArray, 3, 4));
    codePojo.setProductID(String.valueOf(queryCodeArray, 7, 2));
    codePojo.setProductType(String.valueOf(queryCodeArray, 9, 2));
    // The 14 date characters must parse as a long and the count as an int, or a
    // NumberFormatException is thrown.
    codePojo.setDate(Long.valueOf(String.valueOf(queryCodeArray, 11, 14)));
    codePojo.setLastCount(Integer.valueOf(String.valueOf(queryCodeArray, 25,
        queryCodeArray.length - 25)));

    System.out.println(codePojo.toString());
  }

  /**
   * Sample lookup of one fixed encrypted code, printing the FindResult through Object's default
   * toString.
   */
  public static void main(String argv[]) {
    String code = "0022002121320180422005404975";
    String encryptedCode = "ZvleIUNkpSCbvZa1RRjoTzLxhfG3q5sU++ffKY8dQdf44";

    Search search = new Search(encryptedCode);
    try {
      System.out.println("Is the code:" + encryptedCode + " present: " + search.find());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
