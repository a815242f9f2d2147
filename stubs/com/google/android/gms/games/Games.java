package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Play Games: logs scores and unlocked achievements, and gives the intents of its screens. */
public final class Games {
	public static final String API = "games";
	public static final String SCOPE_GAMES = "games";

	public static class Leaderboards {
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			if (!client.isConnected()) {
				throw new IllegalStateException("GoogleApiClient is not connected");
			}
			// Only logs; Play Games' submitScore sends the score to the leaderboard service.
			Log.i("Games", "score " + score + " submitted to " + leaderboardId);
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("id", leaderboardId);
		}
	}

	public static class Achievements {
		public static void unlock(GoogleApiClient client, String id) {
			Log.i("Games", "achievement unlocked: " + id);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}
	}
}
