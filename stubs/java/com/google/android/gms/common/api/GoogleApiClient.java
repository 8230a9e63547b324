// Stand-in for Google Play Games services' GoogleApiClient, which no registry here serves.
// It only keeps what the Games stand-in records for one signed-in client: the best score per leaderboard.
package com.google.android.gms.common.api;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

    public final Map<String, Long> bestScores = new HashMap<>();
}
