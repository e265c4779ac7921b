// Stand-in for Google Play services (sign-in and multiplayer service, not rebuilt): hears of invitations.
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {
    void onInvitationReceived(Invitation invitation);

    void onInvitationRemoved(String invitationId);
}
