/*
 * getData returns the Bundle from which the presenter reads the credentials.
 */
package login.contract;

import android.os.Bundle;

/** A screen that hands its presenter an account and password to log in with (its intent's extras). */
public interface LoginView {
    Bundle getData();
}
