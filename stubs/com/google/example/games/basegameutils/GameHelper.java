package com.google.example.games.basegameutils;

import android.app.Activity;

/**
 * STAND-IN for the Play Games sign-in helper and its games client (play-services-games is not
 * served, and Play Games sign-in is a sign-in service). Sign-in succeeds at once on this machine
 * and lasts until sign-out; nothing is sent anywhere.
 */
public class GameHelper {
  private final int clients;
  private Activity activity;
  private GameHelperListener listener;
  private boolean signedIn;

  public GameHelper(Activity activity, int clients) {
    this.activity = activity;
    this.clients = clients;
  }

  /** Sets the listener that hears of sign-in and sign-out. */
  public void setup(GameHelperListener listener) {
    this.listener = listener;
  }

  /** On the activity's start: tells the listener the current state. */
  public void onStart(Activity activity) {
    this.activity = activity;
    notifyListener();
  }

  /** On the activity's stop. */
  public void onStop() {
    activity = null;
  }

  /** Activity results; the stand-in starts no resolution screen, so there is none to finish. */
  public void onActivityResult(int requestCode, int resultCode) {
  }

  /** Whether the player is signed in. */
  public boolean isSignedIn() {
    return signedIn;
  }

  /** Signs in and tells the listener. */
  public void beginUserInitiatedSignIn() {
    signedIn = true;
    notifyListener();
  }

  /** Signs out. */
  public void signOut() {
    signedIn = false;
  }

  /** The client handle that Games takes. */
  public GameHelper getApiClient() {
    return this;
  }

  private void notifyListener() {
    if (listener != null) {
      if (signedIn) {
        listener.onSignInSucceeded();
      } else {
        listener.onSignInFailed();
      }
    }
  }

  /**
   * STAND-IN for the Play Games sign-in helper's listener (play-services-games is not served).
   * onSignInFailed() is called when signed out or sign-in failed, onSignInSucceeded() when signed
   * in.
   */
  public interface GameHelperListener {
    void onSignInFailed();

    void onSignInSucceeded();
  }
}
