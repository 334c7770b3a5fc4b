// Stand-in for the game's Cocos activity (part of the game, not of this SDK): the Cocos2dxActivity the game
// hands to AppSdk.init, with nothing of its own.
package com.belrelix.android.javascript;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
}
