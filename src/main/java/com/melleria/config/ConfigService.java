/*
 * Shared access point for configuration: getConfigInfo asks BaseManager for the IConfig view, and
 * getGameInfo caches the game config fetched from ConfigRequest.
 */
package com.melleria.config;

import com.melleria.base.BaseManager;
import com.melleria.config.entity.GameConfig;
import com.melleria.config.task.ConfigRequest;
import com.pellarix.framework.base.Singleton;

public class ConfigService 
{
	private static final Singleton<ConfigService> ConfigServiceSingleton = new Singleton<ConfigService>() {
		@Override
		public ConfigService create() {
			return new ConfigService();
		}
	};
	
	private GameConfig mGameInfo;

	private ConfigService() {}
	
	public static ConfigService getService() {
		return ConfigServiceSingleton.get();
	}
	
	public IConfig getConfigInfo() {
		return BaseManager.getInstance().getConfigInfo(IConfig.class);
	}
	


	public GameConfig getGameInfo(){
		// The cache is refreshed while it is null or has an empty game or channel, so after the
		// placeholder below is stored, each call asks ConfigRequest again.
		if (null == mGameInfo || mGameInfo.getGame().isEmpty() || mGameInfo.getChannel().isEmpty()) {
			mGameInfo = ConfigRequest.getInstance().getGameInfo();
			//防止空指针
			if (null == mGameInfo){
				// Placeholder with empty game and channel and orientation "0", so callers never
				// receive null.
				mGameInfo = new GameConfig();
				mGameInfo.setGame("");
				mGameInfo.setChannel("");
				mGameInfo.setScreenOrientation("0");
			}
		}
		return mGameInfo;
	}

}
