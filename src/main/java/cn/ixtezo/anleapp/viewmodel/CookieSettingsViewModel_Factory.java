/*
 * Creates CookieSettingsViewModel objects from a single TokenManager taken from the stored
 * provider. get() and the static newInstance both end in a direct constructor call.
 */
package cn.ixtezo.anleapp.viewmodel;

import cn.ixtezo.anleapp.data.local.TokenManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CookieSettingsViewModel_Factory implements Factory<CookieSettingsViewModel> {
  private final Provider<TokenManager> tokenManagerProvider;

  public CookieSettingsViewModel_Factory(Provider<TokenManager> tokenManagerProvider) {
    this.tokenManagerProvider = tokenManagerProvider;
  }

  @Override
  public CookieSettingsViewModel get() {
    // Each call builds a new view model. The TokenManager it receives is whatever the provider
    // returns, which may be one shared instance if that provider is scoped.
    return newInstance(tokenManagerProvider.get());
  }

  public static CookieSettingsViewModel_Factory create(
      Provider<TokenManager> tokenManagerProvider) {
    return new CookieSettingsViewModel_Factory(tokenManagerProvider);
  }

  public static CookieSettingsViewModel newInstance(TokenManager tokenManager) {
    return new CookieSettingsViewModel(tokenManager);
  }
}
