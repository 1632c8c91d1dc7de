package com.telrevel.kad.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telrevel.kad.data.model.Chatter;

/**
 * The saved session: the backend token, the signed-in member and the device's FCM token.
 * Written in Java so that Kotlin callers can use both getToken() and .token (and the like).
 */
public final class SessionManager {

  private static final String PREFS = "kad_session";
  private static final String KEY_TOKEN = "token";
  private static final String KEY_CHATTER_ID = "chatter_id";
  private static final String KEY_USERNAME = "username";
  private static final String KEY_EMAIL = "email";
  private static final String KEY_AVATAR_URL = "avatar_url";
  private static final String KEY_FCM_TOKEN = "fcm_token";

  private final SharedPreferences prefs;

  public SessionManager(@NonNull Context context) {
    prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  /** A session exists while a non-blank token is saved. */
  public boolean isLoggedIn() {
    String token = getToken();
    return token != null && !token.trim().isEmpty();
  }

  @Nullable
  public String getToken() {
    return prefs.getString(KEY_TOKEN, null);
  }

  /** The signed-in member's id, or -1 when none is saved. */
  public int getChatterId() {
    return prefs.getInt(KEY_CHATTER_ID, -1);
  }

  @Nullable
  public String getUsername() {
    return prefs.getString(KEY_USERNAME, null);
  }

  @Nullable
  public String getEmail() {
    return prefs.getString(KEY_EMAIL, null);
  }

  @Nullable
  public String getAvatarUrl() {
    return prefs.getString(KEY_AVATAR_URL, null);
  }

  @Nullable
  public String getFcmToken() {
    return prefs.getString(KEY_FCM_TOKEN, null);
  }

  public void saveToken(@NonNull String token) {
    prefs.edit().putString(KEY_TOKEN, token).apply();
  }

  public void saveChatter(@NonNull Chatter chatter) {
    prefs.edit()
        .putInt(KEY_CHATTER_ID, chatter.getId())
        .putString(KEY_USERNAME, chatter.getUsername())
        .putString(KEY_EMAIL, chatter.getEmail())
        .putString(KEY_AVATAR_URL, chatter.getAvatarUrl())
        .apply();
  }

  public void saveFcmToken(@NonNull String token) {
    prefs.edit().putString(KEY_FCM_TOKEN, token).apply();
  }

  /** Forgets the token and the member; the device's FCM token stays for the next sign-in. */
  public void clearSession() {
    prefs.edit()
        .remove(KEY_TOKEN)
        .remove(KEY_CHATTER_ID)
        .remove(KEY_USERNAME)
        .remove(KEY_EMAIL)
        .remove(KEY_AVATAR_URL)
        .apply();
  }

  public void logout() {
    clearSession();
  }
}
