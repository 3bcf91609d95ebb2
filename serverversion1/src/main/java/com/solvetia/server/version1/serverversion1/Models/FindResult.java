/*
 * Result of a code search, filled in by Search.find: the encrypted code as submitted, a found
 * flag, and the decoded request details.
 */
package com.solvetia.server.version1.serverversion1.Models;

import com.solvetia.server.version1.serverversion1.pojo.CodeRequestPojo;

public class FindResult {
  /**
   * Search.find sets this to true only when the customer check, the order lookup and the count
   * check all pass.
   */
  private boolean status;
  /**
   * Search.find leaves this null whenever status is false.
   */
  private CodeRequestPojo codeRequestPojo;
  private String encryptedCode;

  public FindResult() {}

  public FindResult(boolean status,
                    CodeRequestPojo codeRequestPojo, String encryptedCode) {
    this.status = status;
    this.codeRequestPojo = codeRequestPojo;
    this.encryptedCode = encryptedCode;
  }

  public String getEncryptedCode() {
    return encryptedCode;
  }

  public void setEncryptedCode(String encryptedCode) {
    this.encryptedCode = encryptedCode;
  }

  public void setStatus(boolean status) {
    this.status = status;
  }

  public void setCodeRequestPojo(CodeRequestPojo codeRequestPojo) {
    this.codeRequestPojo = codeRequestPojo;
  }

  public boolean isStatus() {
    return status;
  }

  public CodeRequestPojo getCodeRequestPojo() {
    return codeRequestPojo;
  }
}
