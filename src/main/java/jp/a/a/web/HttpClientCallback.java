/*
 * Cookie hooks that fetch calls before a request and after a successful response.
 */
package jp.a.a.web;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public interface HttpClientCallback {

  void applyCookies(HttpClient client);

  void saveCookies(DefaultHttpClient client);
}
