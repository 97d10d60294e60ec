/*
 * Allows retries while the attempt count is at most five, logging each attempt.
 */
package jp.a.a.web;

public class RetryPolicy {

  // コンストラクタ
  public RetryPolicy(final HttpLoader loader) {

  }

  public boolean shouldRetry(final int retry) {

    System.out.println("Attempt [" + retry + "]");
    return retry <= 5;
  }
}
