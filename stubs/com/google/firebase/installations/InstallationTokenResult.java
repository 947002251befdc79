// Stand-in for Firebase Installations (no Firebase project or server exists here).
package com.google.firebase.installations;

public class InstallationTokenResult {
    public final String token;

    public InstallationTokenResult(String token) {
        this.token = token;
    }
}
