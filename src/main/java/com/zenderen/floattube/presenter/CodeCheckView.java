/*
 * Receives the boolean from CodeCheckPresenter, false when the check fails.
 */
package com.zenderen.floattube.presenter;

public interface CodeCheckView extends BaseView{
    void showCodeCheck(Boolean disallow);
}
