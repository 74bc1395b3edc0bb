// Stand-in for Crashlytics Answers (not served here): a kit handed to Fabric.with, doing nothing.
package com.crashlytics.android.answers;

public class Answers {
}
