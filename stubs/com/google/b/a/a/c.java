package com.google.b.a.a;

/**
 * STAND-IN for the Play Games sign-in helper's listener (play-services-games is not served).
 * a() is called when signed out or sign-in failed, b() when signed in.
 */
public interface c {
  void a();

  void b();
}
