/*
 * Generates a batch of codes for an order. Each number from 1 to the requested amount is appended
 * to the request's unique string, encrypted, and bulk-inserted through the database adapter. Calls
 * must run init, then generate, then destroy, because the adapter exists only after init. generate
 * first calls insertOrder, then splits the number range across ten pool threads that share the
 * adapter and a volatile failure flag.
 */
package com.solvetia.server.version1.serverversion1.UniqueCodes;

import com.solvetia.server.version1.serverversion1.Util.CryptoUtil;
import com.solvetia.server.version1.serverversion1.pojo.CodeRequestPojo;
import com.solvetia.server.version1.serverversion1.storage.MySQLAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class called to generate a set of unique codes based
 * on the requestUniqueStr of the request
 */
public class Generate {
  private CodeRequestPojo codeRequestPojo;
  private MySQLAdapter mySQLAdapter;
  /**
   * Any worker whose batch throws sets this; it is volatile so the thread in generate reads the
   * workers' writes.
   */
  private volatile boolean failed;
  private static Logger logger = LogManager.getLogger();

  public Generate(final CodeRequestPojo codeRequestPojo) {
    this.codeRequestPojo = new CodeRequestPojo(codeRequestPojo);
    logger.info("New Code Generation request:" + codeRequestPojo.toString());
  }

  /**
   * Must run before generate, insertOrder or destroy, because all of them use the adapter created
   * here.
   */
  public void init() {
    mySQLAdapter = new MySQLAdapter();
    mySQLAdapter.init();
  }

  /**
   * Method to generate unique codes based on unique string.
   */
  public boolean generate() {
    final int noOfThreads = 10;
    final long startMillis = System.currentTimeMillis();
    long[] minArray = new long[noOfThreads];
    long[] maxArray = new long[noOfThreads];

    // A failed order insert stops here, before any worker thread starts.
    if (!insertOrder()) {
      return false;
    }

    ExecutorService executor = Executors.newFixedThreadPool(noOfThreads);
    // Example: 100 requested gives 10 per worker, so ranges 1–10, 11–20, up to 91–100; the last
    // worker also takes the remainder, so 105 gives 91–105.
    long dividedAmount = codeRequestPojo.getRequestedAmount() / noOfThreads;
    // Example with 5 requested: dividedAmount is 0, so workers 0 to 8 get empty ranges of 1 to 0
    // and worker 9 gets 1 to 5. With 0 requested, every range is empty.
    for (int i = 0; i < noOfThreads; ++i) {
      if (i == 0) {
        minArray[i] = 1l;
        maxArray[i] = dividedAmount;
      } else {
        minArray[i] = maxArray[i - 1] + 1;
        maxArray[i] = (i == noOfThreads - 1) ? codeRequestPojo.getRequestedAmount()
            : dividedAmount * (i + 1);
      }
    }

    for (int i = 0; i < noOfThreads; ++i) {
      executor.execute(new CodeGenRunnable(minArray[i], maxArray[i]));
    }
    // No new tasks are accepted after this, but the ten queued workers still run to completion.
    executor.shutdown();

    logger.info("Generated codes for: " + codeRequestPojo.toString());

    try {
      // Waits until every worker ends; false when a worker failed to encrypt or store its codes.
      executor
          .awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
      System.out.println(System.currentTimeMillis() - startMillis);
      return !failed;
    } catch (InterruptedException e) {
      e.printStackTrace();
      return false;
    }
  }

  public void destroy() {
    mySQLAdapter.destroy();
  }

  /**
   * Runs the table setup for the request before the order insert, and the insert's result decides
   * the return value.
   */
  public boolean insertOrder() {
    mySQLAdapter.createCustomerUniqueCodesTable(codeRequestPojo);
    return mySQLAdapter.insertNewOrder(codeRequestPojo);
  }

  /**
   * Worker that encrypts each number in its inclusive range and inserts the results as
   * comma-separated ('code') tuples, holding at most a million in memory.
   */
  private class CodeGenRunnable implements Runnable {

    long minValue;
    long maxValue;
    private CryptoUtil cryptoUtil;
    private String secretKey;

    CodeGenRunnable(long minValue, long maxValue) {
      this.minValue = minValue;
      this.maxValue = maxValue;
      this.secretKey = "SECRET_KEY_PLACEHOLDER";
      this.cryptoUtil = new CryptoUtil();
    }

    @Override
    public void run() {
      StringBuilder stringBuilder = new StringBuilder();
      int count = 0;

      try {

        for (long i = minValue; i <= maxValue; ++i) {
          String code = cryptoUtil.encrypt(secretKey, codeRequestPojo.getRequestUniqueStr() + i);
          stringBuilder.append("('");
          stringBuilder.append(code);
          stringBuilder.append("'),");

          ++count;

          // Flush every million codes in one bulk insert
          if (count == 1000000) {
            System.out.println("Crossed 1M, firing the query");
            // Cutting at the last comma drops the trailing one, so ('a'),('b'), becomes
            // ('a'),('b').
            String codeSet = stringBuilder.substring(0,
                stringBuilder.lastIndexOf(","));
            mySQLAdapter.insertCustomerUniqueCodesBulk(codeRequestPojo, codeSet);

            count = 0;
            stringBuilder = new StringBuilder();
          }
        }

        // Sends whatever remains below a million; this is skipped when the range was empty or
        // ended exactly on a flush.
        if (stringBuilder.length() != 0) {
          String codeSet = stringBuilder.substring(0,
              stringBuilder.lastIndexOf(","));
          mySQLAdapter.insertCustomerUniqueCodesBulk(codeRequestPojo, codeSet);
        }
      } catch (Exception e) {
        // Any exception ends this worker's remaining numbers, while batches already inserted stay;
        // the flag then makes generate return false.
        failed = true;
        e.printStackTrace();
      }
    }
  }

  /**
   * Sample run of the init, generate and destroy sequence on a fixed request.
   */
  public static void main(String argv[]) {
    CodeRequestPojo codeRequestPojo =
        new CodeRequestPojo("001", "2002", "123|456",
            "Pepsodent 100 gm", 100l, "Sat 23 2018",
            false, false, "12", "14", "SKU112",
            "extabc|extdef");

    Generate generate = new Generate(codeRequestPojo);
    generate.init();
    generate.generate();
    generate.destroy();
  }
}
