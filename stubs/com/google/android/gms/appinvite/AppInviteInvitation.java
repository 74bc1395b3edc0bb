// Stand-in for App Invites (not served here): the invite is an Intent carrying its fields, and
// the ids of the sent invitations come back in the result Intent.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppInviteInvitation {
    public static final String ACTION_INVITE = "com.google.android.gms.appinvite.ACTION_APP_INVITE";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_DEEP_LINK = "deep_link";
    public static final String EXTRA_CALL_TO_ACTION = "call_to_action";
    public static final String EXTRA_INVITATION_IDS = "invitation_ids";

    /**
     * The ids of the invitations sent, or none when the invite did not succeed.
     */
    public static String[] getInvitationIds(int resultCode, Intent result) {
        String[] ids = result == null ? null : result.getStringArrayExtra(EXTRA_INVITATION_IDS);
        return resultCode != Activity.RESULT_OK || ids == null ? new String[0] : ids;
    }

    public static class IntentBuilder {
        private final Intent mIntent = new Intent(ACTION_INVITE);

        public IntentBuilder(CharSequence title) {
            mIntent.putExtra(EXTRA_TITLE, title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            mIntent.putExtra(EXTRA_MESSAGE, message);
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            mIntent.putExtra(EXTRA_DEEP_LINK, deepLink);
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence text) {
            mIntent.putExtra(EXTRA_CALL_TO_ACTION, text);
            return this;
        }

        public Intent build() {
            return new Intent(mIntent);
        }
    }
}
