/*
 * Declares the configuration sections as typed getters, each method pairing an entity class with
 * the string key given in its @config annotation. ConfigService.getConfigInfo obtains an instance
 * through BaseManager.getConfigInfo(IConfig.class). Within these declarations, each getter is
 * linked to its section only by that key.
 */
package com.melleria.config;

import com.melleria.config.entity.AccountConfig;
import com.melleria.config.entity.AihelpConfig;
import com.melleria.config.entity.AppsflyerConfig;
import com.melleria.config.entity.BirthyearConfig;
import com.melleria.config.entity.CloudTranslateConfig;
import com.melleria.config.entity.CommunityConfig;
import com.melleria.config.entity.CustomerServiceConfig;
import com.melleria.config.entity.FlyingAdLogConfig;
import com.melleria.config.entity.GameShuShuConfig;
import com.melleria.config.entity.GooglePlayPayConfig;
import com.melleria.config.entity.IPResolutionConfig;
import com.melleria.config.entity.LocalizationConfig;
import com.melleria.config.entity.MainlandInterceptConfig;
import com.melleria.config.entity.OfficialAdConfig;
import com.melleria.config.entity.PrivacyConfig;
import com.melleria.config.entity.QiyuHelperConfig;
import com.melleria.config.entity.SdkDomainConfig;
import com.melleria.config.entity.SdkShuShuConfig;
import com.melleria.config.entity.SilentLoginConfig;
import com.pellarix.framework.config.annotation.config;

public interface IConfig {

	/**
	 * Keys do not follow the method names: this one ends in Plug, and "IPResolution" below starts
	 * with capitals unlike the rest, so copy the key text exactly as written.
	 */
	@config("aiHelpPlug")
	AihelpConfig getAihelpConfig();

	@config("qiyuHelperPlug")
	QiyuHelperConfig getQiyuHelperConfig();

	@config("sdkShuShu")
	SdkShuShuConfig getSdkShuShuConfig();

	@config("gameShuShu")
	GameShuShuConfig getGameShuShuConfig();

	@config("account")
	AccountConfig getAccountConfig();

	@config("appsflyer")
	AppsflyerConfig getAppsflyerConfig();
	
	@config("googlePlayPay")
	GooglePlayPayConfig getGooglePlayPayConfig();

	@config("sdkDomain")
	SdkDomainConfig getSdkDomainConfig();

	@config("IPResolution")
	IPResolutionConfig getIPResolutionConfig();

	@config("customerService")
	CustomerServiceConfig getCustomerServiceConfig();

	@config("mainlandIntercept")
	MainlandInterceptConfig getMainlandInterceptConfig();

	/**
	 * The key "flying" differs from the FlyingAdLog type and method names.
	 */
	@config("flying")
	FlyingAdLogConfig getFlyingAdLogConfig();

	/**
	 * The method is named getOfficialSeaAdConfig, while the key is "officialAd" and the type is
	 * OfficialAdConfig.
	 */
	@config("officialAd")
	OfficialAdConfig getOfficialSeaAdConfig();

	@config("privacy")
	PrivacyConfig getPrivacyConfig();

	@config("silentLogin")
	SilentLoginConfig getSilentLoginConfig();

	@config("cloudTranslate")
	CloudTranslateConfig getCloudTranslateConfig();

	@config("community")
	CommunityConfig getCommunityConfig();

	@config("localization")
	LocalizationConfig getLocalizationConfig();

	@config("birthyear")
	BirthyearConfig getBirthyearConfig();
}
