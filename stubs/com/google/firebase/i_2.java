// Stand-in for the game's base activity, which the game build places between MainActivity and
// Unity's player activity.
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

public class i_2 extends UnityPlayerActivity {
}
