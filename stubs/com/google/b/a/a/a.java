package com.google.b.a.a;

import android.app.Activity;

/**
 * STAND-IN for the Play Games sign-in helper and its games client (play-services-games is not
 * served, and Play Games sign-in is a sign-in service). Sign-in succeeds at once on this machine
 * and lasts until sign-out; nothing is sent anywhere.
 */
public class a {
  private final int clients;
  private Activity activity;
  private c listener;
  private boolean signedIn;

  public a(Activity activity, int clients) {
    this.activity = activity;
    this.clients = clients;
  }

  /** Sets the listener that hears of sign-in and sign-out. */
  public void a(c listener) {
    this.listener = listener;
  }

  /** On the activity's start: tells the listener the current state. */
  public void a(Activity activity) {
    this.activity = activity;
    notifyListener();
  }

  /** On the activity's stop. */
  public void c() {
    activity = null;
  }

  /** Activity results; the stand-in starts no resolution screen, so there is none to finish. */
  public void a(int requestCode, int resultCode) {
  }

  /** Whether the player is signed in. */
  public boolean b() {
    return signedIn;
  }

  /** Signs in and tells the listener. */
  public void e() {
    signedIn = true;
    notifyListener();
  }

  /** Signs out. */
  public void d() {
    signedIn = false;
  }

  /** The client handle that Games takes. */
  public a a() {
    return this;
  }

  private void notifyListener() {
    if (listener != null) {
      if (signedIn) {
        listener.b();
      } else {
        listener.a();
      }
    }
  }
}
