package com.google.android.gms.games;

import android.content.Intent;

import com.google.example.games.basegameutils.GameHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the Play Games leaderboards (play-services-games is not served). Each board keeps
 * its best score in memory while the client is signed in.
 */
public final class Games {
  private Games() {
  }

  public static final class Leaderboards {
    /** Best score per leaderboard id. */
    public static final Map<String, Long> best = new HashMap<String, Long>();

    private Leaderboards() {
    }

    public static void submitScore(GameHelper client, String leaderboardId, long score) {
      if (!client.isSignedIn()) {
        throw new IllegalStateException("not signed in");
      }
      Long old = best.get(leaderboardId);
      if (old == null || score > old) {
        best.put(leaderboardId, score);
      }
    }

    public static Intent getAllLeaderboardsIntent(GameHelper client) {
      return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
    }
  }
}
