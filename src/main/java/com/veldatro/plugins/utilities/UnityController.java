package com.veldatro.plugins.utilities;

import com.unity3d.player.UnityPlayer;

/**
 * The one way the plugins answer the game's scripts.
 */
public final class UnityController {
    public static void sendMessageToUnity(String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }
}
