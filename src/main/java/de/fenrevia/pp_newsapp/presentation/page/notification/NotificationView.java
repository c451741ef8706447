/*
 * Contract the presenter drives: onboarding-dependent setup, rendering and row refresh,
 * permission-gated confirmation, closing, and reporting data-module initialization.
 */
package de.fenrevia.pp_newsapp.presentation.page.notification;

import de.fenrevia.pp_newsapp.presentation.page.notification.model.NotificationViewModel;

public interface NotificationView {
	// Verhalten abhängig von Onboarding
	void initUI(boolean isOnboarding);

	void close();
	void confirm();
	void doConfirmBtnClick(Runnable executionCallback);

	void draw(NotificationViewModel pushSettings);
	void itemAtPositionChanged(int position, boolean isChecked);

	void onDataModuleInitialized(boolean success);
}
