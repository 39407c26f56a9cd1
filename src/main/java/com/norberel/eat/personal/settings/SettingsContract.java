/*
 * Pairs the settings screen's view callbacks (loading, upgrade dialog, logout finished) with the
 * presenter's two actions, upgrade check and logout.
 */
package com.norberel.eat.personal.settings;

import com.norberel.common.mvp.ResultCallback;
import com.norberel.eat.home.domain.OutUpgradeInfo;

public interface SettingsContract {

    interface SettingsView extends ResultCallback<Presenter> {
        void showUpgradeDialog(OutUpgradeInfo upgradeInfo);
        void showLoading();

        void hideLoading();

        void onLogoutSucceeded();
    }

    interface Presenter extends com.norberel.common.mvp.Presenter<SettingsView> {
        void checkUpgrade();

        void logout();
    }
}
