/*
 * Async callback for fetching a Firebase messaging token: success delivers the token, failure an
 * error string.
 */
package com.valmelor.global.gamesdk;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public interface FirebaseMessageTokenListener {

    void onSuccess(@NonNull String token);

    void onError(String error);
}
