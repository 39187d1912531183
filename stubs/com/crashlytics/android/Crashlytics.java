// Stand-in for Crashlytics' kit (com.crashlytics.android.Crashlytics): what Fabric is started with; reports go to the log, not to a server.
package com.crashlytics.android;

public class Crashlytics {
}
